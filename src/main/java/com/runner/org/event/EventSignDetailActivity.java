/*
 * Shows one event's detail page. It loads the event by id from the server, fills in the header
 * image, name and start time and an embedded web page, then sets the sign-up button from the
 * event's flags. Tapping the button on a free event (real price "0") opens a phone-number dialog
 * that signs the user up directly. On a paid event it starts EventSignPayActivity and waits for
 * its result. Both paths end in initBtnByCode, which turns a result code held in responseResult
 * into a toast and a final button state. A share button fetches share data once and reuses it, and
 * the back icon broadcasts "onResume" before closing.
 */
package com.runner.org.event;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.popup.PopShare;

public class EventSignDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView event_img;
    private TextView event_time, event_name;
    /**
     * Copied from the loaded Event in initEventData; they stay null until that reply arrives.
     * initByData and onClick read them.
     */
    private String img_text, web_url, time, name, realPrice;
    private WebView event_webView;

    // 分享需要的变量
    PopShare popShare;
    Dialog dialogShare;
    ShareModel shareModel;

    private Button btnEvent;
    Dialog dgEvent;
    // 活动详情里面后台加载用的变量-->活动
    private Event event;
    private String eventId;

    // 用于保存从后台加载过来的数据
    private String id, state, isOver, applyAble;

    // 用于保存返回后的数据
    private String responseResult = "";
    private Button mine_share;
    private ImageView mine_back;
    private Intent intent = null;
    /**
     * Any message it receives dismisses the dg loading dialog, which signThread sets.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            dg.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_sign_detail);
        // getBundle runs first so initEventData has eventId. initView must also run before it,
        // because the reply handler writes to the views that initView looks up.
        getBundle();
        initView();
        initEventData();
    }

    private void getBundle() {
        eventId = getIntent().getStringExtra("eventId");
    }

    private void initView() {
        btnEvent = (Button) findViewById(R.id.btnEvent);
        mine_share = (Button) findViewById(R.id.mine_share);
        mine_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The popup is created once and kept. shareModel is cached after a successful
                // fetch, so only the first tap, or a tap after a failed fetch, goes to the server.
                if (popShare == null) {
                    popShare = new PopShare(EventSignDetailActivity.this);
                }
                if (shareModel == null) {
                    getShareModel();
                } else {
                    popShare.setShareModel(shareModel);
                    popShare.show(mine_share);
                }
            }
        });
        event_img = (ImageView) findViewById(R.id.event_img);
        event_time = (TextView) findViewById(R.id.event_time);
        event_name = (TextView) findViewById(R.id.event_name);
        event_webView = (WebView) findViewById(R.id.event_webView);
        mine_back = (ImageView) findViewById(R.id.mine_back);
        mine_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Broadcasts an "onResume" action before closing, so any receiver registered for
                // that action is told this screen has been left.
                intent = new Intent("onResume");
                sendBroadcast(intent);
                finish();
            }// end onClick
        });
    }

    /***
     * loading分享数据
     */
    private void getShareModel() {
        dialogShare = BaseMethodUtil.showDialogLoad(this);
        String params = "<opType>getShareActivity</opType>"
                + "<eventId>" + eventId + "</eventId>";
        // The loading dialog is handed to CcHandler. The reply is parsed into the new ShareModel
        // and arrives in dealMessage.
        baseInterface.getCcObjectInfo("", params, new ShareModel(), new CcHandler(dialogShare) {

            @Override
            public void hasNoNet() {

            }

            @Override
            public void dealMessage(Message msg) {
                shareModel = (ShareModel) msg.obj;
                // A reply is used only when it exists and its rt is "0". Otherwise the cache is
                // cleared so the next tap tries again.
                if (shareModel != null && shareModel.getRt().equals("0")) {
                    popShare.setShareModel(shareModel);
                    popShare.show(mine_share);
                } else {
                    shareModel = null;
                    showToastShort("获取分享信息失败,请稍后再试");
                }
            }
        });
    }

    private void initEventData() {
        dgEvent = BaseMethodUtil.showDialogLoad(this);
        // The eventId from the intent is sent as runId, together with the userId held by the base
        // class.
        String params = "<opType>getActivityById</opType>"
                + "<runId>" + eventId + "</runId>"
                + "<userId>" + userId + "</userId>";
        baseInterface.getCcObjectInfo("", params, new Event(), new CcHandler(dgEvent) {

            @Override
            public void hasNoNet() {

            }

            @Override
            public void dealMessage(Message msg) {
                event = (Event) msg.obj;
                // A null reply shows a toast and closes the screen, since nothing on it can be
                // shown without the event.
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
                    // initByData ends by setting up the button, so the button state is decided
                    // only after the event data has arrived.
                    initByData();
                } else {
                    showToastShort("获取活动详情失败,请重试");
                    finish();
                }
            }
        });
    }

    private void initBtn() {
        // 初始化按钮
        if ("0".equals(applyAble)) {// 是否可以参加活动
            btnEvent.setVisibility(View.GONE);
        } else {
            btnEvent.setVisibility(View.VISIBLE);

            if ("0".equals(isOver)) {// 是否已经结束
                if ("0".equals(state)) {// 是否参加
                    btnEvent.setOnClickListener(this);
                    btnEvent.setText("参加活动");
                } else {
                    // Removing the listener is what disables the button; the grey C05 background
                    // only marks it.
                    btnEvent.setOnClickListener(null);
                    btnEvent.setBackgroundColor(getResources().getColor(R.color.C05));
                    btnEvent.setText("已经参加");
                }
            } else {
                btnEvent.setOnClickListener(null);
                btnEvent.setBackgroundColor(getResources().getColor(R.color.C05));
                btnEvent.setText("活动已经结束");
            }
        }
    }

    private void initByData() {
        // 展示赋值
        ImageLoaderApp.getIns(R.mipmap.default_bg).display(img_text, event_img, 0);
        event_name.setText(name);
        event_time.setText(time);

        // 加载显示web
        event_webView.loadUrl(web_url);
        // Returning false makes the WebView load clicked links itself instead of passing them to
        // another app.
        event_webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String urls) {
                // 超链接在当前WebView中打开
                return false;
            }
        });
        WebSettings webSettings = event_webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every visit fetch the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不加载缓存内容

        event_webView.setWebChromeClient(new WebChromeClient() {//扩展浏览器的功能
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        // 加载结束，初始化按钮
        initBtn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEvent:
                // 是否有价格
                if ("0".equals(realPrice)) {
                    showPay();
                } else {
                    // 填报活动信息页面
                    intent = new Intent(EventSignDetailActivity.this,
                            EventSignPayActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("realPrice", realPrice);
                    intent.putExtra("event_time", event_time.getText().toString());
                    intent.putExtra("event_id", id);
                    intent.putExtra("state", state);
                    // Request code 0 is never checked; onActivityResult looks only at the result
                    // code.
                    startActivityForResult(intent, 0);
                }
                break;
            default:
                break;
        }
    }

    private void showPay() {
        // 免费活动：输入手机号后报名
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create(); // 创建对话框
        mAlertDialog.setCancelable(false);
        try {
            // The window is customised and given its content only after show(). Any exception
            // thrown by show() is caught and ignored.
            mAlertDialog.show();
        } catch (Exception e) {
        }
        Window window = mAlertDialog.getWindow(); // 得到对话框
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the text field inside
        // this AlertDialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams wl = window.getAttributes();
        // The division runs first, so the width is three quarters of w1 rounded down. For example,
        // w1 = 1080 gives 1080 / 4 * 3 = 810 px.
        wl.width = w1 / 4 * 3;
        window.setAttributes(wl);
        window.setContentView(R.layout.show_dialog_event_pay); // 设置显示的内容
        final TextView dialog_msg = (TextView) window.findViewById(R.id.dialog_msg);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(1, getResources().getColor(R.color.C05));
        dialog_msg.setBackground(drawable);

        Button dialog_ok = (Button) window.findViewById(R.id.dialog_ok);
        Button dialog_cancle = (Button) window.findViewById(R.id.dialog_cancle);
        dialog_ok.setOnClickListener(new View.OnClickListener() {// 确认
            @Override
            public void onClick(View v) {
                String phoneNum = dialog_msg.getText().toString();
                // Only emptiness is checked here. A wrong number comes back from the server as
                // code 5.
                if (phoneNum.length() == 0) {
                    showToastShort("请输入手机号码");
                } else {
                    mAlertDialog.dismiss();
                    signThread(phoneNum);
                }
            }
        });
        dialog_cancle.setOnClickListener(new View.OnClickListener() {// 取消
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
    }

    private void signThread(String phoneNum) {
        dg = BaseMethodUtil.showDialogLoad(this);
        // The phone number is HTML-escaped for the XML body, while userId and id go in unchanged.
        String params = "<opType>applyFreeActivity</opType>"
                + "<userId>" + userId + "</userId>"
                + "<runActivityId>" + id + "</runActivityId>"
                + "<phone>" + TextUtils.htmlEncode(phoneNum) + "</phone>";
        baseInterface.getCcStringResult("", params, new CcHandler(dg) {

            @Override
            public void hasNoNet() {

            }

            @Override
            public void dealMessage(Message msg) {
                // msg.what is turned into text so it can be compared with the "0" to "5" codes
                // that initBtnByCode checks.
                responseResult = msg.what + "";
                initBtnByCode();
            }
        });
    }

    private void initBtnByCode() {
        // Codes 0 and 4 show "joined" and codes 2 and 3 show "ended", all with the listener
        // removed. Codes 1 and 5 keep the button clickable for another try, and any other code
        // changes nothing.
        if ("0".equals(responseResult)) {
            showToastShort("亲~ 报名成功...");
            btnEvent.setText("已经参加");
            btnEvent.setBackgroundColor(getResources().getColor(R.color.C05));
            btnEvent.setOnClickListener(null);
        } else if ("1".equals(responseResult)) {
            showToastShort("亲~ 报名失败...");
            btnEvent.setOnClickListener(this);
        } else if ("2".equals(responseResult)) {
            showToastShort("亲~ 没有对应活动或用户过期...");
            btnEvent.setText("活动已经结束");
            btnEvent.setBackgroundColor(getResources().getColor(R.color.C05));
            btnEvent.setOnClickListener(null);
        } else if ("3".equals(responseResult)) {
            showToastShort("亲~ 当前活动过期...");
            btnEvent.setText("活动已经结束");
            btnEvent.setBackgroundColor(getResources().getColor(R.color.C05));
            btnEvent.setOnClickListener(null);
        } else if ("4".equals(responseResult)) {
            showToastShort("亲~ 已参加...");
            btnEvent.setText("已经参加");
            btnEvent.setBackgroundColor(getResources().getColor(R.color.C05));
            btnEvent.setOnClickListener(null);
        } else if ("5".equals(responseResult)) {
            showToastShort("手机号码有误，请重试");
            btnEvent.setOnClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // Result code 10 from the pay screen counts as a successful sign-up and reuses the
            // code-0 branch. Any other result leaves the button unchanged.
            case 10:
                responseResult = "0";
                initBtnByCode();
                break;
            default:
                break;
        }
    }
}
