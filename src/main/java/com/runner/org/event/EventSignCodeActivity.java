/*
 * Lets the user type one value for an event sign-up and sends it back to the screen that opened it
 * as a broadcast. The launch extras decide the prompt: "type" picks the label and, for phone
 * entries, a digits-only key listener, "value" pre-fills the field and "id" names the activity.
 * When the user confirms, a coupon (type "0") is first checked on the server with checkCoupon and
 * is sent back only if the result code is 0. Every other type is sent back straight away. The
 * return path sends a "getPayValue" broadcast with the text, the type and the coupon value and
 * description from the last server reply, then closes the screen.
 */
package com.runner.org.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.entity.Code;
import com.runner.org.util.StringUtil;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.mine.CcHandler;

import java.util.Map;

public class EventSignCodeActivity extends BaseActivity implements View.OnClickListener {

    private Bundle bundle;
    private EditText event_code;
    private TextView info;
    private Button btnPay;
    /**
     * getBundle fills type, value and id from the launch extras; name, state and realPrice are
     * never assigned in this class.
     */
    private String name, type = "", value = "", state, realPrice, id;
    /**
     * Starts as an empty Code, so backPayUI has an object to read even when no coupon check ran.
     * The server reply replaces it after checkCoupon.
     */
    private Code code = new Code();
    private Map<String, String> condition = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_sign_code);
        // getBundle must run before initView, because initView reads type and value to choose the
        // prompt and pre-fill the field.
        getBundle();
        initHead_default(this);
        initView();
    }

    @Override
    protected void initHead_default(Activity activitys) {
        super.initHead_default(activitys);
        titleText.setText("验 证");
    }

    private void getBundle() {
        // Precondition: the launching intent must carry extras with the keys "type", "value" and
        // "id".
        bundle = getIntent().getExtras();
        type = bundle.getString("type");
        value = bundle.getString("value");
        id = bundle.getString("id");
    }

    private void initView() {
        event_code = (EditText) findViewById(R.id.event_code);
        event_code.setText(value);
        info = (TextView) findViewById(R.id.info);
        // Each type code selects a prompt: 0 is a coupon code, 1 an ID number, 2 the user's phone,
        // 3 the user's name, 4 an emergency contact's name and 5 that contact's phone. Any other
        // value keeps the layout's default text.
        if ("0".equals(type)) {
            info.setText("请输入您的优惠码");
        } else if ("1".equals(type)) {
            info.setText("请输入您的身份证号");
        } else if ("2".equals(type)) {
            info.setText("请输入您的手机号");
            // For both phone types, only the digits 0 to 9 are accepted and the phone input class
            // is reported, so the soft keyboard opens as a dial pad.
            event_code.setKeyListener(new NumberKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
                }

                public int getInputType() {
                    return InputType.TYPE_CLASS_PHONE;
                }
            });
        } else if ("3".equals(type)) {
            info.setText("请输入您的姓名");
        } else if ("4".equals(type)) {
            info.setText("请输入紧急联系人姓名");
        } else if ("5".equals(type)) {
            info.setText("请输入紧急联系人手机号");
            event_code.setKeyListener(new NumberKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
                }

                public int getInputType() {
                    return InputType.TYPE_CLASS_PHONE;
                }
            });
        }

        btnPay = (Button) findViewById(R.id.btnPay);
        btnPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPay:
                // 验证信息，
                if ("0".equals(type)) {
                    valCodeThread();
                } else {
                    // 反馈PayUI
                    backPayUI();
                }
                break;
            default:
                break;
        }
    }

    private void valCodeThread() {
        // The request body is an XML fragment. The typed code is HTML-escaped so characters such
        // as < or & keep the element structure intact.
        String params = "<opType>checkCoupon</opType>"
                + "<activityId>" + id + "</activityId>"
                + "<userId>" + getUserInfo().getUserId() + "</userId>"
                + "<couponCode>" + TextUtils.htmlEncode(event_code.getText().toString()) + "</couponCode>";
        // The reply is parsed into the given Code object and delivered to dealMessage. hasNoNet
        // does nothing, so with no network the screen stays open.
        baseInterface.getCcObjectInfo("", params, code, new CcHandler() {
            @Override
            public void dealMessage(Message msg) {
                if (msg.obj != null) {
                    code = (Code) msg.obj;
                    // The reply's rt string picks the outcome. Only 0 returns to the payment
                    // screen, 1 to 8 each show their own reason, and any other number shows
                    // nothing.
                    switch (Integer.parseInt(code.getRt())) {
                        case 0:
                            showToast("验证成功...");
                            backPayUI();
                            break;
                        case 1:
                            showToast("验证失败...");
                            break;
                        case 2:
                            showToast("优惠码不能为空...");
                            break;
                        case 3:
                            showToast("活动ID为空...");
                            break;
                        case 4:
                            showToast("优惠码不存在...");
                            break;
                        case 5:
                            showToast("优惠码没有对应的活动...");
                            break;
                        case 6:
                            showToast("优惠码不支持此活动...");
                            break;
                        case 7:
                            showToast("优惠券没有到使用时间...");
                            break;
                        case 8:
                            showToast("优惠券已过期...");
                            break;
                        default:
                            break;
                    }
                } else {
                    showToast("验证失败...");
                }
            }

            @Override
            public void hasNoNet() {

            }
        });
    }

    private void backPayUI() {
        // The action string must match the receiver registered by the screen waiting for the
        // value. The result goes back as a broadcast, not through setResult.
        Intent intent = new Intent("getPayValue");
        String value = event_code.getText().toString();
        // If checkStrNull rejects the text, a toast is shown and the screen stays open, so an
        // empty entry is not sent back by this path.
        if (StringUtil.checkStrNull(value)) {
            intent.putExtra("value", value);
            intent.putExtra("type", type);
            // For non-coupon types no check ran, so these values come from whatever the code field
            // holds, which is the initial empty Code unless a coupon reply arrived earlier.
            intent.putExtra("codePrice", code.getCouponValue());
            intent.putExtra("codeDesc", code.getCouponDesc());
            sendBroadcast(intent);
            finish();
        } else {
            BaseMethodUtil.getIns(EventSignCodeActivity.this).showToastShort("抱歉，输入内容不能为空");
        }
    }
}
