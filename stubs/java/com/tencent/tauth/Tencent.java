// Stand-in for the Tencent QQ open SDK's entry class (no registry serves that SDK; QQ sign-in and share
// are outside services). login() signs in the one local test identity (QQTestUser) at once: the
// listener's onComplete gets a JSONObject with ret, openid, access_token (newly issued) and expires_in.
// The session (setAccessToken/setOpenId) is what the app sets from that answer. shareToQQ completes
// (onComplete with {"ret":0}).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) { return new Tencent(); }

    public void login(Activity activity, String scope, IUiListener listener) {
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", QQTestUser.OPENID)
                    .put("access_token", QQTestUser.issueToken()).put("expires_in", QQTestUser.EXPIRES_IN));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), e.toString()));
        }
    }

    public void setAccessToken(String accessToken, String expiresIn) { token.setAccessToken(accessToken, expiresIn); }

    public void setOpenId(String openId) { token.setOpenId(openId); }

    public boolean isSessionValid() { return token.isSessionValid(); }

    public String getOpenId() { return token.getOpenId(); }

    public QQToken getQQToken() { return token; }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), e.toString()));
        }
    }
}
