// Part of the stand-in for the WeChat SDK (no registry serves that SDK; WeChat sign-in is an outside
// service): the ONE local test identity that WeChat sign-in answers for. sendReq(SendAuth.Req) issues
// a one-time code; forCode(code) stands in for the HTTPS exchange with WeChat's server that turns the
// code into a token, the openid and the profile (null for a code never issued or already used).
// sex is WeChat's numbering: 1 male, 2 female.
package com.tencent.mm.sdk.openapi;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WXTestUser {
    public static final String OPENID = "wxtest-openid-0000000000000001";
    public static final String NICKNAME = "微信测试跑友";
    public static final int SEX = 1;
    public static final String HEAD_IMG_URL = "http://runner-app.example:8080/data/temp/wx-test-head.png";
    private static final Set<String> codes = ConcurrentHashMap.newKeySet();

    public final String accessToken, openId, nickname, headImgUrl;
    public final int sex;

    private WXTestUser(String accessToken) {
        this.accessToken = accessToken;
        openId = OPENID;
        nickname = NICKNAME;
        sex = SEX;
        headImgUrl = HEAD_IMG_URL;
    }

    static String issueCode() {
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.add(code);
        return code;
    }

    public static WXTestUser forCode(String code) {
        if (code == null || !codes.remove(code)) return null;
        return new WXTestUser(UUID.randomUUID().toString().replace("-", ""));
    }
}
