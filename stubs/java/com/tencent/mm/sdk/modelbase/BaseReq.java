// Stand-in for the WeChat SDK's request base (no registry serves that SDK; WeChat sign-in and share are
// outside services): what the app hands to IWXAPI.sendReq. getType(): 1 SendAuth, 2 SendMessageToWX.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
