/*
 * Thin text helpers: an emptiness test delegated to CcStringUtil, and XML escaping of user text.
 */
package com.runner.org.util;

import com.runner.org.util.mine.CcStringUtil;

public class StringUtil {

    /** 字符串有内容时为true */
    public static boolean checkStrNull(String str) {
        return CcStringUtil.checkNotEmpty(str);
    }

    /** 转义 & < >，用户输入可放进XML元素 */
    public static String getStringByEscapeBrackets(String str) {
        // & is replaced first so that the & inside &lt; and &gt; is not escaped again: a<b&c
        // becomes a&lt;b&amp;c. A null str throws NullPointerException.
        return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
