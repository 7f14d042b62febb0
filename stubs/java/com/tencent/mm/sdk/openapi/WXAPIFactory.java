// Stand-in for the WeChat SDK's factory and API (no registry serves that SDK; WeChat sign-in and share
// are outside services). The handle reports WeChat installed, registerApp succeeds, and sendReq answers
// as the WeChat app would: it starts <package>.wxapi.WXEntryActivity (com.runner.org.wxapi.WXEntryActivity)
// through the context given to createWXAPI, with the response in extras "wxstub_*"; for a SendAuth.Req
// the response is a SendAuth.Resp carrying a one-time code (see WXTestUser.forCode) and the request's
// state, for a SendMessageToWX.Req a SendMessageToWX.Resp; errCode 0. handleIntent decodes those extras
// and calls the handler's onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) { return new Api(context); }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) { return new Api(context); }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) { this.context = context; }

        public boolean registerApp(String appId) { return true; }

        public boolean isWXAppInstalled() { return true; }

        public boolean sendReq(BaseReq req) {
            final Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("wxstub_type", req.getType()).putExtra("wxstub_errcode", 0).putExtra("wxstub_transaction", req.transaction);
            if (req instanceof SendAuth.Req) {
                intent.putExtra("wxstub_code", WXTestUser.issueCode()).putExtra("wxstub_state", ((SendAuth.Req) req).state);
            } else if (!(req instanceof SendMessageToWX.Req)) {
                return false;
            }
            Runnable start = new Runnable() { public void run() { context.startActivity(intent); } };
            if (Looper.myLooper() == Looper.getMainLooper()) start.run();
            else new Handler(Looper.getMainLooper()).post(start);
            return true;
        }

        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            int type = intent == null ? 0 : intent.getIntExtra("wxstub_type", 0);
            BaseResp resp;
            if (type == 1) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("wxstub_code");
                auth.state = intent.getStringExtra("wxstub_state");
                resp = auth;
            } else if (type == 2) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra("wxstub_errcode", 0);
            resp.transaction = intent.getStringExtra("wxstub_transaction");
            handler.onResp(resp);
            return true;
        }
    }
}
