// Stand-in for the WeChat SDK's response base (no registry serves that SDK): what IWXAPI.handleIntent
// hands to IWXAPIEventHandler.onResp. errCode 0 = ok. getType(): 1 SendAuth.Resp, 2 SendMessageToWX.Resp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
