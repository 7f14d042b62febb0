/*
 * Builds the sign-up payment screen from intent extras. Six entered values are kept in an array
 * indexed the same way as VALUE_IDS, ROW_IDS and NAMES. Tapping a row opens the editor with that
 * index, and its answer returns as a "getPayValue" broadcast that fills the slot and, for slot 0,
 * reprices. The channel choice toggles two check icons. Paying first requires slots 1 to 5 to be
 * filled.
 */
package com.runner.org.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.util.StringUtil;
import com.runner.org.util.base.BaseActivity;

import java.math.BigDecimal;

import pay.PayService;

/**
 * 付费活动报名：报名信息逐项在 EventSignCodeActivity 填写（"getPayValue" 广播带回），
 * 优惠码抵扣后交给支付服务，支付成功才以结果码 10 返回
 */
public class EventSignPayActivity extends BaseActivity implements View.OnClickListener {

	/** 与 EventSignCodeActivity 的 type 一一对应："0"优惠码 "1"身份证号 "2"手机号 "3"姓名 "4"紧急联系人 "5"紧急联系人手机 */
	private static final int[] VALUE_IDS = { R.id.event_code, R.id.event_personno, R.id.event_tel,
			R.id.event_personname, R.id.event_linkmanname, R.id.event_linkmanphone };
	/**
	 * This order must match VALUE_IDS and NAMES, because a row's position is the index sent to the
	 * editor and used on return.
	 */
	private static final int[] ROW_IDS = { R.id.event_code_re, R.id.event_personno_re, R.id.event_tel_re,
			R.id.event_personname_re, R.id.event_linkmanname_re, R.id.event_linkmanphone_re };
	private static final String[] NAMES = { "优惠码", "身份证号", "手机号", "姓名", "紧急联系人姓名", "紧急联系人手机号" };

	private String name, realPrice, id;
	/**
	 * A slot stays null until its broadcast arrives.
	 */
	private String[] values = new String[VALUE_IDS.length];
	/**
	 * Starts at "0" so the full price shows until a coupon is applied.
	 */
	private String couponValue = "0";
	private String channel = PayService.ZFB;
	private ImageView zfb, wx;
	private TextView event_money2, event_money3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_sign_pay);
		initHead_default(this);
		titleText.setText("报 名");
		name = getIntent().getStringExtra("name");
		realPrice = getIntent().getStringExtra("realPrice");
		id = getIntent().getStringExtra("event_id");
		((TextView) findViewById(R.id.event_name)).setText(name);
		((TextView) findViewById(R.id.event_time)).setText(getIntent().getStringExtra("event_time"));
		((TextView) findViewById(R.id.event_price)).setText("每人: " + realPrice + "元");
		((TextView) findViewById(R.id.event_money1)).setText(realPrice + "元");
		event_money2 = (TextView) findViewById(R.id.event_money2);
		event_money3 = (TextView) findViewById(R.id.event_money3);
		for (int rowId : ROW_IDS) {
			findViewById(rowId).setOnClickListener(this);
		}
		zfb = (ImageView) findViewById(R.id.zfb);
		wx = (ImageView) findViewById(R.id.wx);
		findViewById(R.id.pay_zfb).setOnClickListener(this);
		findViewById(R.id.pay_wx).setOnClickListener(this);
		findViewById(R.id.btnPay).setOnClickListener(this);
		initMoney();
		initChannel();
		addReceivers("getPayValue", new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The editor sends the index as text, so an index outside 0 to 5 would not fit the
				// arrays.
				int type = Integer.parseInt(intent.getStringExtra("type"));
				values[type] = intent.getStringExtra("value");
				((TextView) findViewById(VALUE_IDS[type])).setText(values[type]);
				if (type == 0) {
					String desc = intent.getStringExtra("codeDesc");
					if (StringUtil.checkStrNull(desc)) {
						((TextView) findViewById(R.id.event_code)).setText(values[0] + " " + desc);
					}
					// A coupon answer without a price resets the discount to "0" instead of
					// keeping the previous one.
					couponValue = StringUtil.checkStrNull(intent.getStringExtra("codePrice"))
							? intent.getStringExtra("codePrice") : "0";
					initMoney();
				}
			}
		});
	}

	/** 实付 = 报名费 - 优惠，不小于0 */
	private String getPayMoney() {
		// Example: price 59.00 and coupon 10 give 49.00, shown as "49". A coupon of 80 gives 0
		// because max clamps at zero. Any runtime failure, such as non-numeric text, shows the
		// price unchanged.
		try {
			return new BigDecimal(realPrice).subtract(new BigDecimal(couponValue))
					.max(BigDecimal.ZERO).stripTrailingZeros().toPlainString();
		} catch (RuntimeException e) {
			return realPrice;
		}
	}

	private void initMoney() {
		event_money2.setText(couponValue + "元");
		event_money3.setText("实付: " + getPayMoney() + "元");
	}

	private void initChannel() {
		// INVISIBLE keeps both icons' space in the layout, so toggling doesn't shift the rows.
		zfb.setVisibility(PayService.ZFB.equals(channel) ? View.VISIBLE : View.INVISIBLE);
		wx.setVisibility(PayService.WX.equals(channel) ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_zfb:
			channel = PayService.ZFB;
			initChannel();
			break;
		case R.id.pay_wx:
			channel = PayService.WX;
			initChannel();
			break;
		case R.id.btnPay:
			pay();
			break;
		default:
			for (int i = 0; i < ROW_IDS.length; i++) {
				if (ROW_IDS[i] == v.getId()) {
					Intent intent = new Intent(this, EventSignCodeActivity.class);
					// The index is sent as a String because the receiver parses it back with
					// Integer.parseInt.
					intent.putExtra("type", "" + i);
					intent.putExtra("value", values[i]);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			}
			break;
		}
	}

	/** 优惠码以外的信息都要填写 */
	private void pay() {
		// Starts at 1 so the coupon in slot 0 stays optional. The first empty field stops payment
		// with its name from NAMES.
		for (int i = 1; i < values.length; i++) {
			if (!StringUtil.checkStrNull(values[i])) {
				showToastShort("请填写" + NAMES[i]);
				return;
			}
		}
		if (PayService.pay(channel, name, getPayMoney())) {
			showToastShort("支付成功");
			// Result code 10 is set only here, after the payment service reports success.
			setResult(10);
			finish();
		} else {
			showToastShort("支付未完成");
		}
	}
}
