/*
 * Base handler that closes an optional dialog on every message. It then routes what == -100 to a
 * toast and hasNoNet, and every other message to dealMessage. Extra objects passed at construction
 * can be read back by index.
 */
package com.runner.org.util.mine;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

/**
 * 这个类注意要避免 内存溢出
 */
public abstract class CcHandler extends Handler {

    Object[] object;
    Dialog dialog;
    public int arg1;
    public int arg2;
    public int arg3;
    public int getOutTime = 15000;

    public CcHandler() {
    }

    public CcHandler(Dialog dlog, Object... obj) {
        dialog = dlog;
        // With no extra arguments, object stays null, so getObject needs setObject to be called
        // first.
        if (obj.length > 0)
            this.object = obj;
    }

    public void setObject(Object[] obj) {
        object = obj;
    }

    public <T> T getObject(int ordinal) {
        // An index past the end yields null, and the cast is unchecked, so a wrong type fails at
        // the caller.
        return ordinal < object.length ? (T) object[ordinal] : null;
    }

    public void setDialog(Dialog dlog) {
        dialog = dlog;
    }

    /**
     * 关闭正在显示的dialog
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        dismissDialog();

        // -100 表示无网络
        if(msg.what == -100 ){
            CcViewInject.toast("当前无网络连接,请检查您的网络");
            hasNoNet();
        }else{
            dealMessage(msg);
        }


    }

    /**
     * 刚开始进入无网状态的情况
     */
    public abstract void hasNoNet();


    /**
     * 此类是处理消息自己的方法
     *
     * @param msg
     */
    public abstract void dealMessage(Message msg);

}
