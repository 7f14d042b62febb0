/*
 * Static string checks and integer parsing that return defaults instead of throwing.
 */
package com.runner.org.util.mine;

public class CcStringUtil {

    /** 不为null且不是空白时为true */
    public static boolean checkNotEmpty(String str) {
        return str != null && str.trim().length() > 0;
    }

    /** 是否整数 */
    public static boolean isNumber(String str) {
        // Optional minus sign then digits after trimming: " 42 " and "-7" pass, "+5" and "4.0" do
        // not.
        return str != null && str.trim().matches("-?\\d+");
    }

    public static int toInt(Object obj) {
        // A Number is truncated, so 3.9 gives 3. Anything else goes through its string form, and
        // null becomes "null", which gives 0.
        return obj instanceof Number ? ((Number) obj).intValue() : toInt(String.valueOf(obj));
    }

    public static int toInt(String str) {
        return toInt(str, 0);
    }

    /** 不是整数时返回 defValue */
    public static int toInt(String str, int defValue) {
        try {
            // A null string throws inside the try, so it returns defValue. So does a value beyond
            // int range.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /** 返回码 rt 是否为 code */
    public static boolean checkRt(String rt, String code) {
        return isSame(rt, code);
    }

    public static boolean isSame(String a, String b) {
        // Two nulls count as equal.
        return a == null ? b == null : a.equals(b);
    }
}
