/*
 * Lets the user edit one profile text (nickname, signature or real name, picked by the "statu"
 * extra) and save it to the server. onCreate reads the extras, binds views, then sets the title,
 * length cap and prefilled text. The update button builds an XML-style request and passes it with
 * a CcHandler to baseInterface. The callback updates the cached user info and broadcasts
 * "onMineResume" on success, and closes the screen on every result.
 */
package com.runner.org.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.entity.UserInfo;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.mine.CcHandler;

import java.util.Map;

/**
 * 个人信息修改
 */
public class MineUpdateActivity extends BaseActivity implements View.OnClickListener{
	private EditText save_text;
	private Button btnUpdate;
	private TextView titleText;
	private ImageView back;

	private Bundle bundle=null;
	/**
	 * Selects the field being edited: 0 is nickname, 1 is signature, and any other value shows
	 * real name, though the request builder only handles 0, 1 and 2.
	 */
	private int statu=0;
	private String content="";

	private int responseResult = 0;
	
	private Map<String, String> condition;
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_update);
		getBundle();
		initView();
		initData();
	}

	/**
	 * Must run before initData, which reads statu and content; a missing "statu" key yields 0, the
	 * nickname case.
	 */
	private void getBundle() {
		bundle=this.getIntent().getExtras();
		statu=bundle.getInt("statu");
		content=bundle.getString("content");
	}

	private void initView() {
		save_text=(EditText) findViewById(R.id.save_text);
		btnUpdate=(Button) findViewById(R.id.btnUpdate);
		titleText=(TextView) findViewById(R.id.titleText);
		
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		btnUpdate.setOnClickListener(this);
	}

	private void initData() {
		// Each branch caps input length: 10 characters for nickname and real name, 20 for
		// signature.
		if(statu==0)
		{
			titleText.setText("修改昵称");
			InputFilter[] filters = {new InputFilter.LengthFilter(10)};
			save_text.setFilters(filters);
		}
		else if(statu==1)
		{
			titleText.setText("修改签名");
			InputFilter[] filters = {new InputFilter.LengthFilter(20)};
			save_text.setFilters(filters);
		}
		else
		{
			titleText.setText("修改姓名");
			InputFilter[] filters = {new InputFilter.LengthFilter(10)};
			save_text.setFilters(filters);
		}
		save_text.setText(content);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.btnUpdate:
			updateThread();
			break;
		}
	}
	
	private void updateThread()
	{
		String param="";
		// htmlEncode escapes markup characters, for example "a<b" becomes "a&lt;b", so the value
		// stays plain text inside its tag; only the request uses this encoded copy.
		String content = TextUtils.htmlEncode(save_text.getText().toString());
		// For a statu outside 0 to 2, param stays empty and the empty string is still sent.
		if(statu==0)
		{
			param= "<opType>updateUserName</opType><userId>" + getUserInfo().getUserId() + "</userId><userName>"+content+"</userName>";
		}
		else if(statu==1)
		{
			param= "<opType>updateSgin</opType><userId>" + getUserInfo().getUserId() + "</userId><sign>"+content+"</sign>";
		}
		else if(statu==2)
		{
			param= "<opType>updateRealName</opType><userId>" + getUserInfo().getUserId() + "</userId><realName>"+content+"</realName>";
		}


		baseInterface.getCcStringResult("",param, new CcHandler(){


			@Override
			public void hasNoNet() {

			}

			@Override
			public void dealMessage(Message msg) {
				UserInfo userInfo = commomUtil.getUserInfo();
				// msg.what carries the server result: 0 saved, 1 failed, 2 session timed out,
				// anything else a parse error; every branch finishes the activity.
				switch (msg.what) {
					case 0:
						if(statu==0)
						{
							// Re-reads the EditText rather than the encoded copy, so the cached
							// user info holds the unescaped text.
							userInfo.setUserName(save_text.getText().toString());
						}
						else if(statu==1)
						{
							userInfo.setSign(save_text.getText().toString());
						}
						else if(statu==2)
						{
							userInfo.setRealName(save_text.getText().toString());
						}
						setUserInfo(userInfo);
						intent = new Intent("onMineResume");
						sendBroadcast(intent);
						showToast("亲~ 保存成功...");
						finish();
						break;
					case 2:
						showToast("亲~ 用户超时,请重新登录...");
						finish();
						break;
					case 1:
						showToast("亲~ 保存失败...");
						finish();
						break;
					default:
						showToast("亲~ 服务器解析异常，请联系我们.");
						finish();
						break;
				}
			}
		});
	}

	/**
	 * Repeats the callback's result handling for messages posted to this Handler, but reacts only
	 * to codes 0, 1, 2 and 99 and ignores any other.
	 */
	private Handler handler =new Handler()
	{
		public void handleMessage(Message msg)
		{
			UserInfo userInfo = getUserInfo();
			switch(msg.what)
			{
			case 0:
				if(statu==0)
				{
					userInfo.setUserName(save_text.getText().toString());
				}
				else if(statu==1)
				{
					userInfo.setSign(save_text.getText().toString());
				}
				else if(statu==2)
				{
					userInfo.setRealName(save_text.getText().toString());
				}
				setUserInfo(userInfo);
				intent = new Intent("onMineResume");
				sendBroadcast(intent);
				showToast("亲~ 保存成功...");
				finish();
				break;
			case 2:
				showToast("亲~ 用户超时,请重新登录...");
				finish();
				break;
			case 1:
				showToast("亲~ 保存失败...");
				finish();
				break;
			case 99:
				showToast("亲~ 服务器解析异常，请联系我们.");
				finish();
				break;
			}

		};
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
