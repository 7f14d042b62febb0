// Stand-in for the WeChat SDK's sign-in request/response (no registry serves that SDK; WeChat sign-in
// is an outside service). The response's code is turned into the user's data by WXTestUser.forCode.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        public int getType() { return 1; }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        public int getType() { return 1; }
    }
}
