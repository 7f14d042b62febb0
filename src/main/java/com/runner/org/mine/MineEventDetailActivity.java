/*
 * Shows one activity's details and lets the user join it. The id comes from the eventId extra. The
 * server reply fills the fields, header, WebView and join button, in that order. A free activity
 * (realPrice "0") asks for a phone number in a dialog and sends a sign-up request. Any other price
 * opens EventSignPayActivity, and result code 10 from it counts as success. Both paths end in
 * initBtnByCode, which turns responseResult into the button's final state. The share button
 * fetches share data once and reuses it.
 */
package com.runner.org.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.Event;
import com.runner.org.entity.ShareModel;
import com.runner.org.event.EventSignPayActivity;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.popup.PopShare;

import java.util.HashMap;
import java.util.Map;

/**
 * @Package com.runner.org.mine
 * @Description: 【我的】-【活动详情】页面
 */

public class MineEventDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebView event_webView;
    private ImageView event_img, mine_back;
    private TextView event_name, event_time;
    private Button btnEvent, mine_share;

    /**
     * These are all filled from the server reply in initEventData, except eventId, which comes
     * from the intent.
     */
    private String id, name, time, realPrice, state, applyAble, isOver, img_text, web_url, eventId;

    private Map<String, String> condition = new HashMap<String, String>();
    /**
     * Holds the sign-up result code as a string so initBtnByCode can compare it with the "0" to
     * "5" literals.
     */
    private String responseResult = "";
    private Event event;
    Dialog dgEvent, dialogShare;
    ShareModel shareModel;
    private Intent intent = null;
    PopShare popShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_sign_detail);

        getBundle();
        initView();
        initEventData();
    }

    /**
     * 获取intent传值
     */
    private void getBundle() {
        //intent传值
        eventId = getIntent().getStringExtra("eventId");
    }

    private void initView() {
        btnEvent = (Button) findViewById(R.id.btnEvent);
        // The button stays hidden until the detail reply arrives, and initBtn then decides whether
        // to show it.
        btnEvent.setVisibility(View.GONE);

        event_img = (ImageView) findViewById(R.id.event_img);
        event_time = (TextView) findViewById(R.id.event_time);
        event_name = (TextView) findViewById(R.id.event_name);
        event_webView = (WebView) findViewById(R.id.event_webView);

        //返回
        mine_back = (ImageView) findViewById(R.id.mine_back);
        mine_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a broadcast with the action string "onResume" before closing the page.
                intent = new Intent("onResume");
                sendBroadcast(intent);
                finish();
            }
        });

        //分享
        mine_share = (Button) findViewById(R.id.mine_share);
        mine_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is created on the first tap and reused after that.
                if (popShare == null) {
                    popShare = new PopShare(MineEventDetailActivity.this);
                }
                // Without cached data, getShareModel fetches it and shows the popup itself on
                // success, so the first tap still opens the share popup once the reply arrives.
                if (shareModel == null) {
                    getShareModel();
                } else {
                    popShare.setShareModel(shareModel);
                    popShare.show(mine_share);
                }
            }
        });
    }

    /**
     * 获取分享数据
     */
    private void getShareModel() {
        dialogShare = BaseMethodUtil.showDialogLoad(this);

        String param = "<opType>getShareActivity</opType>" + "<eventId>" + eventId + "</eventId>";
        baseInterface.getCcObjectInfo("", param, new ShareModel(), new CcHandler(dialogShare) {

            @Override
            public void dealMessage(Message msg) {
                shareModel = (ShareModel) msg.obj;
                // Only an rt of "0" counts as success. In any other case shareModel is reset to
                // null, so the next tap fetches again instead of reusing a failed reply.
                if (shareModel != null && shareModel.getRt().equals("0")) {
                    popShare.setShareModel(shareModel);
                    popShare.show(mine_share);
                } else {
                    shareModel = null;
                    showToastShort("获取分享信息失败,请稍后再试");
                }
            }

            @Override
            public void hasNoNet() {

            }
        });
    }


    /**
     * 获取详情数据
     */
    private void initEventData() {
        dgEvent = BaseMethodUtil.showDialogLoad(this);

        // The event id is sent under the runId tag, together with the current user's id.
        String param = "<opType>getActivityById</opType>" + "<runId>" + eventId + "</runId>" + "<userId>" + userId + "</userId>";
        baseInterface.getCcObjectInfo("", param, new Event(), new CcHandler(dgEvent) {

            @Override
            public void dealMessage(Message msg) {
                event = (Event) msg.obj;
                // A null reply shows a toast and closes the page, because it has nothing to show
                // without the detail.
                if (event != null) {
                    id = event.getActivityId();
                    realPrice = event.getRealPrice();
                    name = event.getActivityName();
                    time = event.getStartTime();
                    img_text = event.getSmallUrl();
                    web_url = event.getUrl();
                    state = event.getState();
                    isOver = event.getIsOver();
                    applyAble = event.getApplyAble();
                    // initByData reads the fields set just above, so it must run after them.
                    initByData();
                } else {
                    showToastShort("获取活动详情失败,请重试");
                    finish();
                }
            }

            @Override
            public void hasNoNet() {
            }

        });
    }

    private void initBtn() {
        // Each check uses "0".equals, so a null or any other value takes the non-"0" branch. For
        // example, applyAble null with isOver "1" gives a visible button labelled as ended, with
        // no listener.
        if ("0".equals(applyAble)) {//不可报名
            btnEvent.setVisibility(View.GONE);
        } else {//可报名
            btnEvent.setVisibility(View.VISIBLE);
            if ("0".equals(isOver)) {//未结束
                if ("0".equals(state)) {// 去报名
                    btnEvent.setOnClickListener(this);
                    btnEvent.setText("参加活动");
                } else {
                    btnEvent.setOnClickListener(null);
                    btnEvent.setBackgroundColor(getResources().getColor(R.color.C05));
                    btnEvent.setText("已经参加");
                }
            } else {//结束
                btnEvent.setOnClickListener(null);
                btnEvent.setBackgroundColor(getResources().getColor(R.color.C05));
                btnEvent.setText("活动已经结束");
            }
        }
    }

    /**
     * 根据数据，初始化界面数据
     */
    private void initByData() {
        //背景图
        ImageLoaderApp.getIns(R.mipmap.default_bg).display(img_text, event_img, 0);
        //名称
        event_name.setText(name);
        //时间
        event_time.setText(time);

        event_webView.loadUrl(web_url);
        // Returning false lets the WebView load clicked links itself instead of handing them to
        // another app.
        event_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urls) {
                return false; // 返回false
            }
        });

        WebSettings webSettings = event_webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load fetch from the network rather than from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        event_webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {
            }

        });
        // initBtn runs last, after the detail fields it checks have been set.
        initBtn();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEvent:
                // Only the exact string "0" takes the free path. Any other price, including null,
                // goes to the payment page, whose result arrives in onActivityResult.
                if ("0".equals(realPrice)) {
                    showPay();
                } else {
                    //跳转报名支付页面
                    intent = new Intent(this, EventSignPayActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("realPrice", realPrice);
                    intent.putExtra("event_time", event_time.getText().toString());
                    intent.putExtra("event_id", id);
                    intent.putExtra("state", state);
                    startActivityForResult(intent, 0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 跳出提示信息
     */
    private void showPay() {
        //弹出自定义布局
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // The dialog is not cancelable, so only the OK and cancel buttons close it.
        dlg.setCancelable(false);
        try {
            // The dialog is shown before its window is changed, because the custom content and
            // width are set on the window of the shown dialog.
            dlg.show();
        } catch (Exception e) {
        }
        Window window = dlg.getWindow();
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it has no text-input child of its own, and
        // that flag blocks the soft keyboard. Clearing it lets the keyboard open for the phone
        // field in the custom layout.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        // The dialog width is three quarters of w1, with integer division first. For example, 1080
        // gives 810.
        p.width = w1 / 4 * 3;    //宽度 根据屏幕大小 设置
        window.setAttributes(p);     //设置生效
        window.setContentView(R.layout.show_dialog_event_pay);

        final TextView dialog_msg = (TextView) window.findViewById(R.id.dialog_msg);

        //----设置边框样式
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(1, getResources().getColor(R.color.C05));
        dialog_msg.setBackground(drawable);

        Button dialog_ok = (Button) window.findViewById(R.id.dialog_ok);
        Button dialog_cancle = (Button) window.findViewById(R.id.dialog_cancle);

        //确定按钮
        dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phoneNum = dialog_msg.getText().toString();
                // Only an empty entry is rejected here, and the dialog stays open. The format of
                // the number is checked by the server, which answers with code 5.
                if (phoneNum.length() == 0) {
                    showToastShort("请输入手机号码");
                } else {
                    dlg.dismiss();
                    signThread(phoneNum);
                }

            }
        });
        //取消按钮
        dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    private void signThread(String phoneNum) {
        // 显示 加载动画
        dg = BaseMethodUtil.showDialogLoad(this);

        // The phone number is typed by the user, so it goes through escapeXml before being placed
        // inside the XML fragment.
        String param = "<opType>applyFreeActivity</opType>"
                + "<userId>" + userId + "</userId>"
                + "<runActivityId>" + id + "</runActivityId>"
                + "<phone>" + escapeXml(phoneNum) + "</phone>";
        baseInterface.getCcStringResult("", param, new CcHandler(dg) {
            @Override
            public void dealMessage(Message msg) {
                // The numeric msg.what becomes a string for initBtnByCode. For example, 4 becomes
                // "4", which marks the user as already joined.
                responseResult = msg.what + "";
                initBtnByCode();
            }

            @Override
            public void hasNoNet() {
            }
        });
    }

    /**
     * 转义用户输入，防止破坏请求的XML结构
     */
    private static String escapeXml(String text) {
        // & must be replaced first, or the entities made by the later replacements would be
        // escaped again. For example, "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 根据返回结果判断，并且显示提示信息
     */
    @SuppressWarnings("deprecation")
    private void initBtnByCode() {
        // Codes 1 and 5 reattach the listener so the user can retry. Codes 0, 2, 3 and 4 disable the
        // button. Any other value leaves the button as it is.
        if ("0".equals(responseResult)) {//0：报名成功

            showToastShort("亲~ 报名成功...");

            btnEvent.setText("已经参加");
            btnEvent.setBackgroundColor(getResources().getColor(R.color.C05));
            btnEvent.setOnClickListener(null);
        } else if ("1".equals(responseResult)) {//1：报名失败

            showToastShort("亲~ 报名失败...");
            // Reattaching this activity as the listener lets the next tap reach onClick again,
            // which reopens the phone dialog.
            btnEvent.setOnClickListener(this);
        } else if ("2".equals(responseResult)) {//2：没有对应活动或用户过期

            showToastShort("亲~ 没有对应活动或用户过期...");

            btnEvent.setText("活动已经结束");
            btnEvent.setBackgroundColor(getResources().getColor(R.color.C05));
            btnEvent.setOnClickListener(null);

        } else if ("3".equals(responseResult)) {//3：当前活动过期

            showToastShort("亲~ 当前活动过期...");

            btnEvent.setText("活动已经结束");
            btnEvent.setBackgroundColor(getResources().getColor(R.color.C05));
            btnEvent.setOnClickListener(null);

        } else if ("4".equals(responseResult)) {//4：已参与

            showToastShort("亲~ 已参加...");

            btnEvent.setText("已经参加");
            btnEvent.setBackgroundColor(getResources().getColor(R.color.C05));
            btnEvent.setOnClickListener(null);
        } else if ("5".equals(responseResult)) {//5：手机号码有误

            showToastShort("手机号码有误，请重试");
            btnEvent.setOnClickListener(this);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. Code 10 from the payment page goes through the same
        // path as a free sign-up success, and any other code leaves the button unchanged.
        switch (resultCode) {
            case 10:
                responseResult = "0";
                initBtnByCode();
                break;
            default:
                break;
        }
    }
}
