// Stand-in for the WeChat SDK's share request/response (no registry serves that SDK; WeChat share is
// an outside service).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public WXMediaMessage message;
        public int scene;

        public int getType() { return 2; }
    }

    public static class Resp extends BaseResp {
        public int getType() { return 2; }
    }
}
