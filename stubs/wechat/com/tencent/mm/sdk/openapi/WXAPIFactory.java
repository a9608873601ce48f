// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): only the members this app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Makes the link to WeChat. There is no WeChat here: see {@link WXPayStandIn} for what a request
 * does. {@link #lastRequest()} is the last request any link accepted.
 */
public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * The context is ignored here.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXPayStandIn.Api(appId);
    }

    /** The last request passed to {@code sendReq} and accepted, or null. */
    public static BaseReq lastRequest() {
        return WXPayStandIn.lastRequest();
    }
}
