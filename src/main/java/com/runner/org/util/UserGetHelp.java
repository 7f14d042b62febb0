/*
 * Gives subclasses a way to load and store the user's profile in the private SharedPreferences
 * file "userInfo". getUserInfo builds a new UserInfo from the stored strings, using "" for any key
 * never written, and setUserInfo writes every field back under the same keys.
 */
package com.runner.org.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.runner.org.ActivityCollector;
import com.runner.org.entity.UserInfo;

public class UserGetHelp extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public UserInfo getUserInfo(){
		SharedPreferences prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(prefs.getString("userId",""));
		userInfo.setUserName(prefs.getString("userName", ""));
		userInfo.setUserPass(prefs.getString("userPass", ""));
		userInfo.setUserHead(prefs.getString("userHead", ""));
		userInfo.setUserPhone(prefs.getString("userPhone", ""));
		// The background picture is kept under "bigPic" in both methods; the two key lists must
		// stay identical or a field reads back as "".
		userInfo.setBgPic(prefs.getString("bigPic", ""));
		userInfo.setSign(prefs.getString("userSign", ""));
		userInfo.setRealName(prefs.getString("realName", ""));
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo){
		SharedPreferences prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("userId",userInfo.getUserId());
		editor.putString("userName", userInfo.getUserName());
		editor.putString("userPass", userInfo.getUserPass());
		editor.putString("userHead",userInfo.getUserHead());
		editor.putString("userPhone", userInfo.getUserPhone());
		editor.putString("bigPic", userInfo.getBgPic());
		editor.putString("userSign", userInfo.getSign());
		editor.putString("realName", userInfo.getRealName());
		// commit writes the values to storage before returning.
		editor.commit();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes itself to ActivityCollector.removeActivity when destroyed.
		ActivityCollector.removeActivity(this);
	}
}
