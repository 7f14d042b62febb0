// Stand-in for the Tencent QQ open SDK's UserInfo call (no registry serves that SDK; the profile came
// from QQ's server): for a valid session of the local test identity (QQTestUser) with a token the
// stand-in issued, onComplete gets a JSONObject with ret, nickname, gender and figureurl_qq_2;
// otherwise onError (code 100030).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQTestUser;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) { this.token = token; }

    public void getUserInfo(IUiListener listener) {
        if (token == null || !token.isSessionValid() || !QQTestUser.OPENID.equals(token.getOpenId())
                || !QQTestUser.isIssued(token.getAccessToken())) {
            listener.onError(new UiError(100030, "invalid session", "no valid access_token for this openid"));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("nickname", QQTestUser.NICKNAME)
                    .put("gender", QQTestUser.GENDER).put("figureurl_qq_2", QQTestUser.FIGURE_URL));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), e.toString()));
        }
    }
}
