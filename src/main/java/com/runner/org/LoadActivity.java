package com.runner.org;

import android.content.Intent;
import android.os.Bundle;

import com.runner.org.main.MainActivity;
import com.runner.org.userinfo.UserLoginActivity;
import com.runner.org.util.base.BaseActivity;

/**
 * Launcher: shows the start picture, then opens the home screen for a signed-in user and the
 * login screen otherwise.
 */
public class LoadActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		if (commomUtil.checkIsLogin()) {
			startActivity(new Intent(this, MainActivity.class));
		} else {
			startActivity(new Intent(this, UserLoginActivity.class));
		}
		finish();
	}
}
