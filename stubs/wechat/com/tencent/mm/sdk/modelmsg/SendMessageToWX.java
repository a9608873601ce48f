// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): only the members this app calls.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    /** Share a message: scene 0 is a chat with a friend, 1 the timeline (moments). */
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        /**
         * This stub has no WXSceneSession or WXSceneTimeline constants, unlike the SDK, so pass
         * the number itself.
         */
        public int scene;
    }
}
