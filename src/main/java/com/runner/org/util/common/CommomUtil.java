/*
 * Keeps one shared helper that holds the current Context/Activity, the screen size and a
 * BaseInterfaceImpl, and gives screens loading dialogs, preferences, resource lookup, touch
 * feedback, login checks, exit dialogs and server requests. Preferences work on two levels: a
 * common store keeps the last "userId" and "loginType", and that userId then names a per-user
 * store that holds the UserInfo object and single values. Server calls build a tag-style param
 * string, always end with the current userId or an explicit one, and hand a CcHandler to
 * baseInterface, whose dealMessage receives the parsed object in msg.obj. Confirm dialogs copy
 * their arguments into fields that the button callback reads later, and the request methods clear
 * them once sent.
 */
package com.runner.org.util.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.runner.org.BaseInterface;
import com.runner.org.BaseInterfaceImpl;
import com.runner.org.ContentUtil;
import com.runner.org.R;
import com.runner.org.entity.CheckMessage;
import com.runner.org.entity.UserInfo;
import com.runner.org.sport.service.SportService;
import com.runner.org.userinfo.UserInfoActivity;
import com.runner.org.userinfo.UserLoginActivity;
import com.runner.org.util.dialog.LoadDialog;
import com.runner.org.util.mine.CcActivityStack;
import com.runner.org.util.mine.CcAppUtil;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.mine.CcPreferenceUtil;
import com.runner.org.util.mine.CcStringUtil;
import com.runner.org.util.mine.CcViewInject;
import com.runner.org.util.stepcounter.StepCounterService;
import com.runner.org.util.view.MessageDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

public class CommomUtil {

    /**
     * Single shared instance, created on the first getIns call and returned by every later one.
     */
    static CommomUtil commomUtil;
    /**
     * Context set by setContext; getIns() without an argument keeps whatever was set last, so it
     * is null until getIns(Context) has run.
     */
    public Context context;
    public Activity activity;
    public BaseInterface baseInterface;
    public IWXAPI wxapi;

    public int screenWidth;
    public int screenHeight;
    public Map<String, String> conditionPhotoIds = new HashMap<String, String>();
    public Map<String, String> conditionPhotoUrls = new HashMap<String, String>();

    /**
     * Screen size is read once here, so later rotation or display changes are not reflected in
     * screenWidth and screenHeight.
     */
    public CommomUtil() {
        DisplayMetrics mDisplayMetrics = CcAppUtil.getDisplayMetrics(null);
        screenWidth = mDisplayMetrics.widthPixels;
        screenHeight = mDisplayMetrics.heightPixels;
        baseInterface = new BaseInterfaceImpl();
    }

    public static CommomUtil getIns() {
        if (commomUtil == null) {
            commomUtil = new CommomUtil();
        }
        return commomUtil;
    }

    public static CommomUtil getIns(Context context) {
        if (commomUtil == null) {
            commomUtil = new CommomUtil();
        }
        // Each call replaces the context and activity, so helpers always act on the screen that
        // called getIns most recently.
        commomUtil.setContext(context);
        return commomUtil;
    }

    public void setContext(Context context) {
        this.context = context;
        // The context must be an Activity, because the cast throws ClassCastException for an
        // application or service context.
        this.activity = (Activity) context;
    }


    /**
     * Shows a LoadDialog with a default "loading" text and returns it so the caller or a CcHandler
     * can close it later.
     */
    public Dialog showLoadDialog() {
        LoadDialog dialog = new LoadDialog(context);
        dialog.setLoadingText("正在加载...");
        dialog.show();
        return dialog;
    }

    public Dialog showLoadDialog(String text) {
        LoadDialog dialog = new LoadDialog(context);
        dialog.setLoadingText(text);
        dialog.show();
        return dialog;
    }


    /**
     * Registers for one action string; any exception during registration is caught and dropped, so
     * a failure leaves the receiver silently unregistered.
     */
    public void registerReceiver(BroadcastReceiver broadcastReceiver, String brName) {
        try {
            IntentFilter intentFilter = new IntentFilter(brName);
            context.registerReceiver(broadcastReceiver, intentFilter);
        } catch (Exception e) {

        }
    }

    public void sendBr(Intent intent) {
        context.sendBroadcast(intent);
    }


    /**
     * Reads from the common preference store, not the per-user one, so values stay the same
     * whichever user is logged in.
     */
    public String getDefaultValue(String valueName) {
        return CcPreferenceUtil.readString(context, ContentUtil.SHAREPREFERENCES, valueName);
    }

    public void setDefaultValue(String valueName, String value) {
        CcPreferenceUtil.write(context, ContentUtil.SHAREPREFERENCES, valueName, value);
    }

    /**
     * The last saved userId names the preference store that holds the UserInfo object, so this
     * returns the data of the most recently saved user.
     */
    public UserInfo getUserInfo() {
        String userDir = getDefaultValue("userId");
        return (UserInfo) CcPreferenceUtil.getObject(context, userDir, new UserInfo());
    }

    /**
     * Writing userId first makes this user the current one, so getUserInfo and the per-user value
     * methods then read from this user's store.
     */
    public void setUserInfo(UserInfo userInfo) {
        setDefaultValue("userId", userInfo.getUserId());//记录上次登录的用户
        CcPreferenceUtil.setObject(context, userInfo.getUserId(), userInfo);//记录用户信息
    }


    /**
     * Reads a single value from the per-user store named by the current userId; after logout
     * clears userId, it reads a store named by an empty string.
     */
    public String getUserInfoValue(String valueName) {
        String userDir = getDefaultValue("userId");
        return CcPreferenceUtil.readString(context, userDir, valueName);
    }

    public void setUserInfoValue(String valueName, String value) {
        String userDir = getDefaultValue("userId");
        CcPreferenceUtil.write(context, userDir, valueName, value);
    }


    /**
     * Looks up an id in this package's R.id by field name; 0 means no such field.
     */
    public int getId(String name) {
        return getResourseIdByName("com.runner.org", "id", name);
    }

    public int getStringId(String name) {
        return getResourseIdByName("com.runner.org", "string", name);
    }

    public int getDrawableId(String name) {
        return getResourseIdByName("com.runner.org", "drawable", name);
    }

    public int getLayoutId(String name) {
        return getResourseIdByName("com.runner.org", "layout", name);
    }

    public int getRawId(String name) {
        return getResourseIdByName("com.runner.org", "raw", name);
    }


    /**
     * Loads the nested class PackageName.R$className by reflection and reads the static int field
     * called name. For example, getDrawableId("bg") reads com.runner.org.R$drawable.bg. Each
     * listed exception is printed and the method returns 0.
     */
    public int getResourseIdByName(String PackageName, String className, String name) {
        int id = 0;
        try {
            Class desireClass = Class.forName(PackageName + ".R$" + className);
            if (desireClass != null) {
                // The field is static, so the object passed to getInt is ignored.
                id = desireClass.getField(name).getInt(desireClass);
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

    public void showToast(String text) {
        CcViewInject.toast(text);
    }

    public void showLongToast(String text) {
        CcViewInject.longToast(text);
    }


    /**
     * The (true, false) proxy sets the pull-down header labels and the (false, true) proxy sets
     * the pull-up footer labels; null is passed as the loading drawable of both.
     */
    public void initIndicatorPullToRefresh(PullToRefreshBase pullToRefreshBase) {
        ILoadingLayout onStartLabels = pullToRefreshBase.getLoadingLayoutProxy(true, false);
        onStartLabels.setLoadingDrawable(null);
        onStartLabels.setPullLabel(context.getResources().getString(R.string.head_pull_label));
        onStartLabels.setRefreshingLabel(context.getString(R.string.head_refreshing_label));
        onStartLabels.setReleaseLabel(context.getString(R.string.head_release_label));

        ILoadingLayout onEndLabels = pullToRefreshBase.getLoadingLayoutProxy(false, true);
        onEndLabels.setLoadingDrawable(null);
        onEndLabels.setPullLabel(context.getResources().getString(R.string.foot_pull_label));
        onEndLabels.setRefreshingLabel(context.getResources().getString(R.string.foot_refreshing_label));
        onEndLabels.setReleaseLabel(context.getResources().getString(R.string.foot_release_label));
    }

    /**
     * Swaps the background to bg_down_pic on press and back to bg_pic on release.
     */
    public void setButtonFocusChanged(final View inView, final int bg_pic, final int bg_down_pic) {
        inView.setBackgroundResource(bg_pic);
        inView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(bg_down_pic);//touch down
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(bg_pic);//touch up
                }
                // Returning false leaves the touch unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Same press feedback as setButtonFocusChanged, but it changes the image source instead of the
     * background.
     */
    public void setImageViewSrcFocusChanged(final ImageView inView, final int bg_pic, final int bg_down_pic) {
        inView.setImageResource(bg_pic);
        inView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    inView.setImageResource(bg_down_pic);//touch down
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    inView.setImageResource(bg_pic);//touch up
                }
                return false;
            }
        });
    }

    /**
     * Applies one visibility constant (VISIBLE, INVISIBLE or GONE) to every view in the array.
     */
    public void setVisibleViews(int visible, View[] views) {
        for (View view : views) {
            view.setVisibility(visible);
        }
    }


    /**
     * Copies the text with the legacy android.text.ClipboardManager and confirms with a toast.
     */
    public void clone(String text) {
        ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        c.setText(text);
        showToast("已经将文本复制到剪贴板");
    }

    /**
     * A user counts as logged in only when both userId and loginType in the common store pass
     * CcStringUtil.checkNotEmpty.
     */
    public boolean checkIsLogin() {
        String userId = commomUtil.getDefaultValue("userId");
        String loginType = commomUtil.getDefaultValue("loginType");
        if (!CcStringUtil.checkNotEmpty(userId) || !CcStringUtil.checkNotEmpty(loginType)) {
            return false;
        }
        return true;
    }

    /**
     * Same check as checkIsLogin(), but when it fails it also opens the login screen, first
     * finishing all activities when isFinish is true.
     */
    public boolean checkIsLogin(boolean isFinish) {
        String userId = commomUtil.getDefaultValue("userId");
        String loginType = commomUtil.getDefaultValue("loginType");
        if (!CcStringUtil.checkNotEmpty(userId) || !CcStringUtil.checkNotEmpty(loginType)) {
            goUserLoginUI(isFinish);
            return false;
        }
        return true;
    }

    /**
     * Asks for confirmation; the left button closes every activity in the stack and stops both
     * sport and step-counter services, and the right button does nothing.
     */
    public void exitAPP() {
       MessageDialog messageDialog=new MessageDialog(context).setDialogTitle(context.getResources().getString(R.string.exit_app))
                .setDoubleBtn(null,null,new MessageDialog.OnDoubleBtnClick() {
                    @Override
                    public void onClickLeft(View v) {

                        CcActivityStack.create().appExit();

                        context.stopService(new Intent(context, SportService.class));
                        context.stopService(new Intent(context, StepCounterService.class));
                    }

                    @Override
                    public void onClickRight(View v) {

                    }
                });
       // Made non-cancelable, so the user has to pick one of the two buttons.
       messageDialog.setCancelable(false);
    }

    /**
     * Logs the user out after confirmation, by closing screens, clearing the stored login and
     * opening the login screen.
     */
    public void exitAPPUser() {
      MessageDialog  messageDialog=new MessageDialog(context).setDialogTitle(context.getResources().getString(R.string.exit_app_user))
                .setDoubleBtn(null,null, new MessageDialog.OnDoubleBtnClick() {
                    @Override
                    public void onClickLeft(View v) {

                        // Activities are finished before the login screen starts, so the new login
                        // screen is not finished along with them.
                        CcActivityStack.create().finishAllActivity();
                        // Clearing loginType and userId makes checkIsLogin return false
                        // afterwards.
                        commomUtil.setDefaultValue("loginType", "");
                        commomUtil.setDefaultValue("userId", "");
                        context.startActivity(new Intent(context, UserLoginActivity.class));

                        context.stopService(new Intent(context, SportService.class));
                        context.stopService(new Intent(context, StepCounterService.class));
                    }

                    @Override
                    public void onClickRight(View v) {

                    }
                });

        messageDialog.setCancelable(false);
    }


    /**
     * The varargs flag is optional: with no argument or with true every activity is finished
     * first, and with false the current stack stays.
     */
    public void goUserLoginUI(boolean... isFinish) {
        if (isFinish.length <= 0 || isFinish[0]) {
            CcActivityStack.create().finishAllActivity();
        }
        Intent intent = new Intent(activity, UserLoginActivity.class);
        // Starts from the activity field, so setContext must have been called with an Activity.
        activity.startActivity(intent);
    }


    /**
     * Asks the server for red-point data for the current user; a null reply or any rt other than
     * "0" calls onFail, and only rt "0" calls onResult.
     */
    public void getAllRedPoint(final OnRedPointCallBack onRedPointCallBack) {


        String param = "<opType>getAllRedPoint</opType><userId>" + getDefaultValue("userId") + "</userId>";
        baseInterface.getCcObjectInfo("", param, new CheckMessage(), new CcHandler() {
            @Override
            public void hasNoNet() {
                onRedPointCallBack.onFail("没有网络");
            }

            @Override
            public void dealMessage(Message msg) {
                CheckMessage checkMessage = (CheckMessage) msg.obj;
                if (checkMessage == null || !CcStringUtil.isSame(checkMessage.getRt(), "0")) {
                    onRedPointCallBack.onFail("获取失败");
                    return;
                }
                onRedPointCallBack.onResult(checkMessage);
            }
        });
    }

    /**
     * The handler and the three action fields keep the arguments of actionNeedAsk until its
     * confirm button is pressed.
     */
    CcHandler ccactionHandler;

    String actionOpType = "";
    String actionFiledName = "";
    String actionId = "";

    /**
     * Saves the arguments in fields and shows a confirm dialog whose left button runs actionItem
     * with them. Another call before the click replaces the saved values.
     */
    public void actionNeedAsk(String opType, String filedName, String id, String msgTitle, final CcHandler ccHandler) {
        actionOpType = opType;
        actionFiledName = filedName;
        actionId = id;

        ccactionHandler = ccHandler;

        new MessageDialog(context).setDialogTitle(msgTitle).setDoubleBtn(null, null, new MessageDialog.OnDoubleBtnClick() {
            @Override
            public void onClickLeft(View v) {

                actionItem(actionOpType, actionFiledName, actionId, ccactionHandler);

            }

            @Override
            public void onClickRight(View v) {

            }
        });

    }

    /**
     * Shows a loading dialog, attaches it to the handler, then sends a param such as opType
     * "like", filedName "postId", id "5" as
     * <opType>like</opType><postId>5</postId><userId>…</userId>.
     */
    public void actionItem(String opType, String filedName, String id, final CcHandler ccactionHandler) {
        Dialog dialogDel = commomUtil.showLoadDialog();
        ccactionHandler.setDialog(dialogDel);
        String param = "<opType>" + opType + "</opType><" + filedName + ">" + id + "</" + filedName + "><userId>" + commomUtil.getDefaultValue("userId") + "</userId>";
        baseInterface.getCcStringResult("", param, ccactionHandler);

        // The saved action fields are cleared after sending, so the next confirm dialog starts
        // from new values.
        actionOpType = "";
        actionFiledName = "";
        actionId = "";
    }

    //删除  加提示
    String delOpType = "";
    String delFiledName = "";
    String delId = "";
    CcHandler ccDelHandler;

    /**
     * Works like actionNeedAsk, for deletes. An empty field name falls back to "delId" and an
     * empty title to a default "delete?" prompt.
     */
    public void delItemNeedAsk(String opType, String filedName, String deleteId, String msgTitle, final CcHandler ccHandler) {
        delOpType = opType;
        delFiledName = filedName;
        delId = deleteId;

        ccDelHandler = ccHandler;

        if (!CcStringUtil.checkNotEmpty(filedName)) {
            delFiledName = "delId";
        }
        if (!CcStringUtil.checkNotEmpty(msgTitle)) {
            msgTitle = "确定删除?";
        }
        new MessageDialog(context).setDialogTitle(msgTitle).setDoubleBtn(null, null, new MessageDialog.OnDoubleBtnClick() {
            @Override
            public void onClickLeft(View v) {

                deleteItem(delOpType, delFiledName, delId, ccDelHandler);

            }

            @Override
            public void onClickRight(View v) {

            }
        });

    }

    /**
     * Builds the request the same way as actionItem, with deleteId inside the filedName tag, then
     * clears the saved delete fields.
     */
    public void deleteItem(String opType, String filedName, String deleteId, final CcHandler ccDelHandler) {
        Dialog dialogDel = commomUtil.showLoadDialog();
        ccDelHandler.setDialog(dialogDel);
        String param = "<opType>" + opType + "</opType><" + filedName + ">" + deleteId + "</" + filedName + "><userId>" + commomUtil.getDefaultValue("userId") + "</userId>";
        baseInterface.getCcStringResult("", param, ccDelHandler);

        delOpType = "";
        delFiledName = "";
        delId = "";
    }

    /**
     * Receives the result of getAllRedPoint: onResult for success and onFail with a short message
     * for no network or a failed reply.
     */
    public interface OnRedPointCallBack {
        public void onResult(CheckMessage checkMessage);

        public void onFail(String message);
    }


    /**
     * Loads the friend's details with a loading dialog and opens UserInfoActivity with the
     * UserInfo as the "userInfo" extra. With no network nothing happens, and a null reply or a
     * failed rt shows a toast.
     */
    public void goFriendUserDetail(String friendId) {

        getUserDetail(friendId, new CcHandler() {
            @Override
            public void hasNoNet() {

            }

            @Override
            public void dealMessage(Message msg) {
                UserInfo userInfo = (UserInfo) msg.obj;
                if (userInfo == null || !CcStringUtil.checkRt(userInfo.getRt(), "0")) {
                    showToast("获取用户信息失败,请稍后");
                    return;
                }
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("userInfo", userInfo);
                context.startActivity(intent);
            }
        }, true);

    }

    /**
     * When isShow is true the loading dialog is attached to the caller's handler before the
     * request is sent; the request always carries both the current userId and friendId.
     */
    public void getUserDetail(String friendId, CcHandler ccHandler, boolean isShow) {
        if (isShow) {
            Dialog dialog = showLoadDialog();
            ccHandler.setDialog(dialog);
        }
        String param = "<opType>getAllInformationById</opType><userId>" + getDefaultValue("userId") + "</userId><friendId>" + friendId + "</friendId>";
        baseInterface.getCcObjectInfo("", param, new UserInfo(), ccHandler);
    }


    /**
     * Callback for the latest getUserInfoById call; the single userInfoHandler reports to whatever
     * is stored here when the reply arrives.
     */
    OnFinishGetUserInfo onFinishGetUserInfo;
    CcHandler userInfoHandler = new CcHandler() {
        @Override
        public void hasNoNet() {
            if (onFinishGetUserInfo != null) {
                onFinishGetUserInfo.getNoNet();
            }
        }

        @Override
        public void dealMessage(Message msg) {

            UserInfo userInfo = (UserInfo) msg.obj;
            // msg.what is reused as the result code: it stays 1 for a null reply, otherwise it is
            // rt converted by CcStringUtil.toInt, which is given 1 as its second argument.
            msg.what = 1;
            if (userInfo != null) {
                msg.what = CcStringUtil.toInt(userInfo.getRt(), 1);
            }

            switch (msg.what) {
                case 0:
                    // Only code 0 saves the user through setUserInfo, which also makes this userId
                    // the current one, before getSuccess is called.
                    setUserInfo(userInfo);
                    if (onFinishGetUserInfo != null) {
                        onFinishGetUserInfo.getSuccess(userInfo);
                    }

                    break;
                default:
                    if (onFinishGetUserInfo != null) {
                        // Every non-zero code, including 1 for a null reply, goes to getFail with
                        // that code.
                        onFinishGetUserInfo.getFail(msg.what);
                    }
                    break;
            }

        }
    };


    /**
     * Keeps the callback in a field shared by one handler, so if a second call starts before the
     * first reply arrives, both replies go to the second callback.
     */
    public void getUserInfoById(String userId, OnFinishGetUserInfo onFinishGetUserInfo, boolean isShowDialog) {
        this.onFinishGetUserInfo = onFinishGetUserInfo;
        if (isShowDialog) {
            Dialog dialogUserInfo = showLoadDialog();
            userInfoHandler.setDialog(dialogUserInfo);
        }

        String param = "<opType>getUserInfoById</opType><userId>" + userId + "</userId>";
        baseInterface.getCcObjectInfo("", param, new UserInfo(), userInfoHandler);
    }

    /**
     * Results of getUserInfoById: no network, success with the saved UserInfo, or failure with the
     * numeric rt.
     */
    public interface OnFinishGetUserInfo {
        public void getNoNet();

        public void getSuccess(UserInfo userInfo);

        public void getFail(int rt);
    }


    /**
     * Last loading dialog opened by sendCode; each call replaces it.
     */
    Dialog dialogSendCode;

    /**
     * Sends a code request for a phone number with a loading dialog attached to the caller's
     * handler.
     */
    public void sendCode(String opType, String userPhone, String userId, CcHandler sendCodeHandler) {

        dialogSendCode = commomUtil.showLoadDialog();
        if (!CcStringUtil.checkNotEmpty(userId)) {
            // Without this step a null userId would be joined into the param as the text "null";
            // an empty value sends an empty userId tag instead.
            userId = "";
        }
        String param = "<opType>" + opType + "</opType><userPhone>" + userPhone + "</userPhone><userId>" + userId + "</userId>";
        sendCodeHandler.setDialog(dialogSendCode);
        baseInterface.getCcStringResult("", param, sendCodeHandler);


    }

}
