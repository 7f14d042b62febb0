package com.runner.org.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTestUser;

/**
 * WeChat's callback screen. A successful sign-in's code is exchanged for the user's token,
 * openid and profile, which go to the login screen as broadcast "wxLogin". Other responses
 * (shares, cancelled sign-ins) just close it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (!(resp instanceof SendAuth.Resp) || resp.errCode != 0) {
			return;
		}
		WXTestUser user = WXTestUser.forCode(((SendAuth.Resp) resp).code);
		if (user == null) {
			return;
		}
		Intent intent = new Intent("wxLogin");
		intent.putExtra("userSex", String.valueOf(user.sex));
		intent.putExtra("userName", user.nickname);
		intent.putExtra("userHead", user.headImgUrl);
		intent.putExtra("wxToken", user.accessToken);
		intent.putExtra("wxOpenId", user.openId);
		sendBroadcast(intent);
	}
}
