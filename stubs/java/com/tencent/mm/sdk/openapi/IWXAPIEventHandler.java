// Stand-in for the WeChat SDK's callback interface (no registry serves that SDK): the app's
// wxapi.WXEntryActivity implements it and passes itself to IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
