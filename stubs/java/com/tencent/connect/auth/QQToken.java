// Stand-in for the Tencent QQ open SDK's session token (no registry serves that SDK): the open id,
// access token and its expiry time that the app sets on Tencent.
package com.tencent.connect.auth;

public class QQToken {
    private String openId, accessToken;
    private long expiresAt;

    public String getOpenId() { return openId; }

    public void setOpenId(String openId) { this.openId = openId; }

    public String getAccessToken() { return accessToken; }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }
}
