/*
 * Changes the account password. The update button reads the three fields and checks them locally,
 * then sends MD5 hashes of the old and new passwords to the server through baseInterface. The
 * CcHandler callback shows a toast for each result code and closes the screen only on success, so
 * on any other result the user can correct the input and retry.
 */
package com.runner.org.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.entity.UserInfo;
import com.runner.org.util.Md5Util;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.mine.CcHandler;

import java.util.Map;

/**
 * 密码修改
 */
public class MineUpdatePassActivity extends BaseActivity implements View.OnClickListener{
	private EditText pass1,pass2,pass3;
	private Button sub;
	private TextView titleText;
	private ImageView back;
	
	/**
	 * Filled by onClick just before updateThread reads them to build the request.
	 */
	private String oldPass,newPass,confirmPass;
	private int responseResult = 0;
	private Map<String, String> condition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_update_pass);
		getBundle();
		initView();
		initData();
	}

	private void getBundle() {
		
	}

	private void initView() {
		titleText=(TextView) findViewById(R.id.titleText);
		
		back=(ImageView) findViewById(R.id.back);
		
		pass1=(EditText) findViewById(R.id.pass1);
		pass2=(EditText) findViewById(R.id.pass2);
		pass3=(EditText) findViewById(R.id.pass3);
		sub=(Button) findViewById(R.id.btnUpdate);
		
	}

	private void initData() {
		titleText.setText("修改密码");
		sub.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.btnUpdate:
			oldPass=pass1.getText().toString();
			newPass=pass2.getText().toString();
			confirmPass=pass3.getText().toString();
			// Checks run in order, so only the first failing rule is reported: empty fields first,
			// then any field under 6 characters, then new and confirm differing.
			if(oldPass.isEmpty() || newPass.isEmpty() || confirmPass.isEmpty())
			{
				showToast("亲~ 密码不能为空...");
			}
			else if(oldPass.length()<6 || newPass.length()<6 || confirmPass.length()<6)
			{
				showToast("亲~ 密码为6-16位...");
			}
			else if(!newPass.equals(confirmPass))
			{
				showToast("亲~ 新密码输入不一致...");
			}
			else
			{
				updateThread();
			}
			break;
		}
	}
	
	private void updateThread()
	{
		// Both passwords go out as Md5Util.string2MD5 hashes, not as typed text.
		String param = "<opType>updateUserPassword</opType><userId>" + getUserInfo().getUserId() + "</userId><password>"+ Md5Util.string2MD5(oldPass)+"</password><password2>"+Md5Util.string2MD5(newPass)+"</password2>";
		baseInterface.getCcStringResult("", param, new CcHandler() {

			@Override public void dealMessage(Message msg) {

				UserInfo userInfo = getUserInfo();
				// 0 saved, 1 failed, 2 old password wrong, 3 new equals old, any other code a
				// parse error.
				switch(msg.what)
				{
					case 0:
						showToast("亲~ 保存成功...");
						// Writes back the cached user info unchanged; no field is modified on this
						// path.
						setUserInfo(userInfo);
						finish();
						break;
					case 2:
						showToast("亲~ 原密码错误...");
						break;
					case 1:
						showToast("亲~ 保存失败...");
						break;
					case 3:
						showToast("亲~ 新密码与旧密码一致...");
						break;
					default:
						showToast("亲~ 服务器解析异常，请联系我们.");
						break;
				}
			}

			@Override public void hasNoNet() {

			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
