// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): only the members this app calls.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** WeChat's answer to a {@link PayReq}. */
public class PayResp extends BaseResp {
    public String prepayId;
    public String returnKey;
    public String extData;
}
