/*
 * Process-wide helper for toasts, press-state backgrounds, resource lookup by name and a loading
 * dialog. getIns creates the single instance on first use, measuring the screen from that first
 * context, and on every call rebinds it to the given context, so instance methods act on whichever
 * caller used getIns last. The static methods need no instance.
 */
package com.runner.org.util.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.runner.org.BaseInterface;
import com.runner.org.BaseInterfaceImpl;
import com.runner.org.util.dialog.LoadDialog;

/**
 * 常用方法
 */
public class BaseMethodUtil {

    private BaseInterface baseInterface = new BaseInterfaceImpl();

    /** Context */
    private Context context;

    /** 屏幕宽度（像素） */
    public int w1;
    /** 屏幕高度（像素） */
    public int h1;

    /**
     * Built lazily by getIns and kept for the life of the process; w1 and h1 hold the display size
     * measured at creation and are not updated later.
     */
    private static BaseMethodUtil baseMethodUtil;

    /** 获取唯一实例 */
    public static BaseMethodUtil getIns(Context contexts) {
        if (baseMethodUtil == null) {
            baseMethodUtil = new BaseMethodUtil();
            // Only the first call measures the display, and it casts the context to Activity, so a
            // first caller passing another Context type throws ClassCastException.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) contexts).getWindowManager().getDefaultDisplay().getMetrics(dm);
            baseMethodUtil.setWH(dm);
        }
        // Rebinding on every call means toasts use the context of the most recent getIns caller.
        baseMethodUtil.setContext(contexts);
        return baseMethodUtil;
    }

    void setWH(DisplayMetrics dm) {
        w1 = dm.widthPixels;
        h1 = dm.heightPixels;
    }

    void setContext(Context contexts) {
        context = contexts;
    }

    /** 将View的背景设置为按下效果 */
    public static void setButtonFocusChanged(final View inView,
                                             final int bg_pic, final int bg_down_pic) {
        // The normal image is applied immediately, then the listener swaps to the pressed image on
        // down and back on up, returning false so clicks still fire.
        inView.setBackgroundResource(bg_pic);
        inView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(bg_down_pic);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(bg_pic);
                }
                return false;
            }
        });
    }

    /**
     * 弹出Toast框
     * @param str
     * @param timeCode 0(Toast.LENGTH_SHORT) or 1(Toast.LENGTH_LONG)
     */
    public void showToast(String str, int timeCode) {
        // Any timeCode other than 0 gives a long toast, e.g. 1 or 2 both map to LENGTH_LONG.
        Toast.makeText(context, str,
                (timeCode == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG))
                .show();
    }

    /**
     * 弹出Toast框（Toast.LENGTH_SHORT）
     */
    public void showToastShort(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /** 通过id的参数名，获取id的值 */
    public int getId(String packageName, final String idName) {
        return getResourseIdByName(packageName, "id", idName);
    }

    /** 通过string的参数名，获取id的值 */
    public int getStringId(String packageName, final String idName) {
        return getResourseIdByName(packageName, "string", idName);
    }

    /** 通过drawable的参数名，获取id的值 */
    public int getDrawableId(String packageName, final String idName) {
        return getResourseIdByName(packageName, "drawable", idName);
    }

    /** 通过layout的参数名，获取id的值 */
    public int getLayoutId(String packageName, final String idName) {
        return getResourseIdByName(packageName, "layout", idName);
    }

    /** 通过参数名，获取R中对应资源的值 */
    public int getResourseIdByName(String packageName, String className,
                                   String idName) {
        int id = 0;
        Class r = null;
        try {
            // Builds the nested R class name, e.g. package com.runner.org and type layout give
            // com.runner.org.R$layout, then reads the named static int field; any lookup failure
            // is printed and 0 is returned, which is not a valid resource id.
            r = Class.forName(packageName + ".R$" + className);
            if (r != null) {
                id = r.getField(idName).getInt(r);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return id;
    }

    /** 获取加载数据提示窗口 */
    public static Dialog showDialogLoad(Context context) {
        // The dialog is shown at once and returned so the caller can dismiss it when loading ends.
        Dialog dialog = new LoadDialog(context);
        dialog.show();
        return dialog;
    }
}
