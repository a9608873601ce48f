// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): only the members this app calls.
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request: errCode 0 is success, -2 means the user cancelled. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
}
