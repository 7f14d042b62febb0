/*
 * Holds one constant and has no behavior.
 */
package com.runner.org;

public class ContentUtil {

    /** 应用默认设置的存储文件名 */
    public static final String SHAREPREFERENCES = "runner";
}
