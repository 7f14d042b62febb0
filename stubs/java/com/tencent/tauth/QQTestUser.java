// Part of the stand-in for the Tencent QQ open SDK (no registry serves that SDK; QQ sign-in is an
// outside service): the ONE local test identity that the stand-in's QQ login signs in, and the access
// tokens it has issued (Tencent.login issues them, UserInfo.getUserInfo accepts only those).
package com.tencent.tauth;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class QQTestUser {
    public static final String OPENID = "QQTESTOPENID00000000000000000001";
    public static final String NICKNAME = "QQ测试跑友";
    public static final String GENDER = "男";
    public static final String FIGURE_URL = "http://runner-app.example:8080/data/temp/qq-test-head.png";
    public static final long EXPIRES_IN = 7776000;
    private static final Set<String> issued = ConcurrentHashMap.newKeySet();

    public static String issueToken() {
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        issued.add(token);
        return token;
    }

    public static boolean isIssued(String token) { return token != null && issued.contains(token); }
}
