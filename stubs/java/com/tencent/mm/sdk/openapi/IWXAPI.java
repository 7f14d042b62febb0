// Stand-in for the WeChat SDK's API handle (no registry serves that SDK; WeChat sign-in and share are
// outside services). See WXAPIFactory for what the stand-in does.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
