/*
 * Reads and writes strings in private SharedPreferences files. Whole objects are stored as Gson
 * JSON under their class name.
 */
package com.runner.org.util.mine;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * SharedPreferences 读写，fileName 为存储文件名
 */
public class CcPreferenceUtil {

    public static String readString(Context context, String fileName, String key) {
        // A missing key reads as "", the same as a stored empty string.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void write(Context context, String fileName, String key, String value) {
        // commit writes synchronously before returning.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** 读出整个对象（以类名为key的JSON），没有时返回传入的对象 */
    public static Object getObject(Context context, String fileName, Object object) {
        // The key is the fully qualified class name, so each file holds one object per class and
        // setObject overwrites it.
        String json = readString(context, fileName, object.getClass().getName());
        if (json.length() == 0)
            return object;
        try {
            // Returns a new instance and leaves the passed object untouched. When nothing is
            // stored or the JSON is malformed, the passed object itself is returned.
            return new Gson().fromJson(json, object.getClass());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return object;
        }
    }

    /** 保存整个对象 */
    public static void setObject(Context context, String fileName, Object object) {
        write(context, fileName, object.getClass().getName(), new Gson().toJson(object));
    }
}
