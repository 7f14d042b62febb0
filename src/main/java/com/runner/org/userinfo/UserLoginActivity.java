/*
 * Runs a login screen that offers phone registration, phone login, SMS verification-code requests,
 * password reset, and third-party login through WeChat and QQ. The field statu records which
 * operation is in flight, and the shared handler reads it when the server's result code arrives,
 * so statu must not change between a request and its reply. Each phone operation builds an XML
 * fragment, escaping user text, and passes it to baseInterface. The replies come back through
 * CcHandler callbacks, which re-post a result code to handler (phone flows) or mHandler
 * (third-party flows). WeChat results arrive as a local "wxLogin" broadcast, and QQ results arrive
 * through Tencent SDK listeners; a successful login stores the user with setUserInfo and opens
 * MainActivity.
 */
package com.runner.org.userinfo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.main.MainActivity;
import com.runner.org.util.Md5Util;
import com.runner.org.util.QQUtil;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.mine.CcStringUtil;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
	private Button                   wxLogin, qqLogin, send_btn;
	private UserInfo                 mInfo;
	private String                   wxToken, wxOpenId;
	/**
	 * Values used: 0 register, 1 phone login, 2 verification-code request, 3 third-party login.
	 * onClick sets it, and userLoginThread, handler and goMainUI read it.
	 */
	private int                      statu           = 0;
	private Intent                   intent          = null;
	private String                   uName, uPass, uCode;
	private EditText                 userName, userPassWord, userSession;
	Dialog                           dialogForget;
	private String                   userHead, userNameWx, userSex;
	private Typeface                 fontFace;
	private TextView                 userTime, forgetPass, userRegist, userLogin;
	private Map<String, String>      condition       = null;
	private int                      regResponse     = 0;
	private com.runner.org.entity.UserInfo userResponse = null;
	public static Tencent            mTencent;
	/**
	 * Selected tab: 0 register, 1 login. send_btn uses it to restore statu, because requesting a
	 * code leaves statu at 2.
	 */
	private int                      page            = 0;
	private IWXAPI                   api;
	/**
	 * "0" phone, "1" WeChat, "2" QQ. It is saved with setDefaultValue and on the user entity after
	 * a successful login.
	 */
	private String                   loginType       = "0";
	/**
	 * Shared by the WeChat and QQ buttons, so a tap on either one blocks both for two seconds.
	 */
	private long                     clickTime       = 0;
	Dialog                           loginDialog;
	private RelativeLayout           userSession_re;
	/**
	 * Static so that the static initOpenidAndToken can reach it; qqLogin creates it lazily on the
	 * first QQ tap.
	 */
	private static Intent mPrizeIntent = null;
	public static String  mQQAppid     = "YOUR_QQ_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_login);
		initView();
		// The receiver is registered on the application context, so it stays registered until the
		// explicit unregister in onDestroy.
		wxLoginBroadcastReceiver();
	}

	private void initView() {
		// If the asset is missing, createFromAsset throws and onCreate fails before any view is
		// wired.
		fontFace = Typeface.createFromAsset(getAssets(),"Haettenschweiler.TTF");
		wxLogin = (Button) findViewById(R.id.wxLogin);
		wxLogin.setOnClickListener(this);
		qqLogin = (Button) findViewById(R.id.qqLogin);
		qqLogin.setOnClickListener(this);
		forgetPass = (TextView) findViewById(R.id.forgetPass);
		// 下划线
		forgetPass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 抗锯齿
		forgetPass.getPaint().setAntiAlias(true);
		userName = (EditText) findViewById(R.id.userName);
		userName.setTypeface(fontFace);
		userPassWord = (EditText) findViewById(R.id.userPassWord);
		userPassWord.setTypeface(fontFace);
		userSession = (EditText) findViewById(R.id.userSession);
		userSession.setTypeface(fontFace);
		userTime = (TextView) findViewById(R.id.user_time);
		userTime.setOnClickListener(this);
		send_btn = (Button) findViewById(R.id.send_btn);
		userSession_re = (RelativeLayout) findViewById(R.id.userSession_re);

		userRegist = (TextView) findViewById(R.id.user_regist);
		userRegist.setOnClickListener(this);
		userLogin = (TextView) findViewById(R.id.user_login);
		userLogin.setOnClickListener(this);

		send_btn.setOnClickListener(this);
		forgetPass.setOnClickListener(this);
	}

	/**
	 * Only phone login (statu 1) stamps loginType on the response and saves it here. The
	 * third-party callbacks call setUserInfo themselves before reaching this method with statu 3.
	 * finish() removes the login screen from the back stack.
	 */
	private void goMainUI() {
		if (statu == 1) {
			userResponse.setLoginType(loginType);
			setUserInfo(userResponse);
		}
		intent = new Intent(UserLoginActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_regist:
			userRegist.setBackgroundResource(R.mipmap.new_user_reg);
			userLogin.setBackgroundResource(R.mipmap.page_login_btn_sel);
			userSession_re.setVisibility(View.VISIBLE);
			// Switching tabs only changes visuals and mode fields; no request is sent.
			send_btn.setText("提交申请");
			statu = 0;
			page = 0;
			loginType = "0";
			break;
		case R.id.user_login:
			userRegist.setBackgroundResource(R.mipmap.new_user_reg_sel);
			userLogin.setBackgroundResource(R.mipmap.page_login_btn);
			userSession_re.setVisibility(View.GONE);
			send_btn.setText("登 录");
			statu = 1;
			page = 1;
			loginType = "0";
			break;
		case R.id.user_time:
			// The listener is detached to block repeat taps. It is re-attached by the reply
			// handler in userLoginThread, or by the validation-failure branches when no request is
			// sent.
			userTime.setOnClickListener(null);
			statu = 2;
			userRegOrLogin();
			break;
		case R.id.send_btn:
			send_btn.setOnClickListener(null);
			// Uses page rather than statu, because a preceding code request leaves statu at 2.
			if (page == 0) {
				statu = 0;
			} else {
				statu = 1;
			}
			userRegOrLogin();
			break;
		case R.id.wxLogin:
			// Example: a tap accepted at 10000 ms records clickTime. A tap at 11500 (gap 1500 ≤
			// 2000) is ignored; a tap at 12100 is accepted.
			if (clickTime != 0 && (System.currentTimeMillis() - clickTime) <= 2000) {
				break;
			}
			clickTime = System.currentTimeMillis();
			statu = 3;
			loginType = "1";
			wxLogin();
			break;
		case R.id.qqLogin:
			if (clickTime != 0 && (System.currentTimeMillis() - clickTime) <= 2000) {
				break;
			}
			clickTime = System.currentTimeMillis();
			statu = 3;
			loginType = "2";
			qqLogin();
			break;
		case R.id.forgetPass:
			// The 60-second countdown starts right away, whatever the server replies, and keeps
			// forgetPass unclickable until it ends.
			if (!userName.getText().toString().isEmpty()) {
				forgetPassThread();
				// 开始倒计时
				MyForgetCount mfc = new MyForgetCount(1000 * 60, 1000);
				mfc.start();
			} else {
				showToast("亲~ 请输入手机号码..");
			}
			break;
		}
	}

	// 转义拼接进请求XML中的用户输入
	private static String escapeXml(String value) {
		// The ampersand is replaced first so that entities added by later replacements are not
		// escaped again. For example, "<" becomes "&lt;", whereas replacing "&" last would produce
		// "&amp;lt;". A null value is passed through, and string concatenation then writes it as
		// "null".
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * The fields are read fresh on each call, so the automatic login after a successful
	 * registration reuses the phone and password still in the inputs.
	 */
	private void userRegOrLogin() {
		uName = userName.getText().toString();
		uPass = userPassWord.getText().toString();
		uCode = userSession.getText().toString();
		condition = new HashMap<String, String>();
		condition.put("url",
				"http://runner-app.example:8080/api/modilb/appFunction");
		String param = "";
		// All three operations need a non-empty phone and password, even the verification-code
		// request.
		if (!uName.isEmpty() && !uPass.isEmpty()) {
			if (statu == 0) {// 注册
				// Registration needs a code of exactly 6 characters and a password of 6 to 16
				// characters inclusive. For example, an 8-character password with code "123456"
				// passes, while a 17-character password is rejected.
				if (!uCode.isEmpty() && uCode.length() == 6) {
					if (uPass.length() >= 6 && uPass.length() <= 16) {
						// The password is sent as an Md5Util hash and the other values are
						// escaped. Register and code requests go through getCcStringResult, whose
						// message code goes straight to handler.
						param = "<opType>phoneResist</opType>"
								+ "<userPassword>" + Md5Util.string2MD5(uPass)
								+ "</userPassword>" + "<userPhone>" + escapeXml(uName)
								+ "</userPhone>" + "<verCode>" + escapeXml(uCode)
								+ "</verCode>";
						userLoginThread(param);
					} else {
						showToast("亲~ 密码必须为6-12位英文数字...");
						// No request is sent on this branch, so it re-attaches the listeners
						// itself; otherwise the buttons would stay dead.
						send_btn.setOnClickListener(this);
					}
				} else {
					showToast("亲~ 验证码输入错误...");
					userTime.setOnClickListener(this);
					send_btn.setOnClickListener(this);
				}
			} else if (statu == 1) {// 登陆
				param = "<opType>phoneLogin</opType>" + "<userPhone>" + escapeXml(uName)
						+ "</userPhone>" + "<userPassword>"
						+ Md5Util.string2MD5(uPass) + "</userPassword>"
						+ "<userDev>" + getDefaultValue("userDev")
						+ "</userDev>" + "<userFlag>1</userFlag>";
				userLoginThread(param);
			} else {// 获取验证码
				param = "<opType>getRegistNote</opType>" + "<userPhone>" + escapeXml(uName)
						+ "</userPhone>";
				userLoginThread(param);
			}
		} else {
			showToast("亲~ 用户名或密码不能为空...");
			send_btn.setOnClickListener(this);
			userTime.setOnClickListener(this);
		}
	}

	/**
	 * Phone login (statu 1) parses a UserInfo and turns its rt string into the result code,
	 * passing 99 to CcStringUtil.toInt as the fallback. The other operations forward the code
	 * already carried by the reply.
	 */
	private void userLoginThread(String param) {
		loginDialog = BaseMethodUtil.showDialogLoad(this);
		if (statu == 1) {
			com.runner.org.entity.UserInfo userParam = new com.runner.org.entity.UserInfo();
			baseInterface.getCcObjectInfo("", param, userParam, new CcHandler(loginDialog) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Re-attaches both listeners once a reply message arrives, undoing the detach
					// done in onClick.
					send_btn.setOnClickListener(UserLoginActivity.this);
					userTime.setOnClickListener(UserLoginActivity.this);
				}

				@Override
				public void hasNoNet() {

				}

				@Override
				public void dealMessage(Message msg) {
					userResponse = (com.runner.org.entity.UserInfo) msg.obj;
					Message msg2 = Message.obtain();
					// A null response posts nothing to handler, so no result toast appears.
					if (userResponse != null) {
						msg2.what = CcStringUtil.toInt(userResponse.getRt(), 99);
						handler.sendMessage(msg2);
					}
				}
			});
		} else {
			baseInterface.getCcStringResult("", param,
					new CcHandler(loginDialog) {
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							send_btn.setOnClickListener(UserLoginActivity.this);
							userTime.setOnClickListener(UserLoginActivity.this);
						};

						@Override
						public void hasNoNet() {

						}

						@Override
						public void dealMessage(Message msg) {
							Message msg2 = Message.obtain();
							msg2.what = msg.what;
							handler.sendMessage(msg2);
						}
					});
		}
	}

	/**
	 * The reset request is sent with the current phone text. Only reply codes 0 to 4 produce a
	 * toast; any other code shows nothing.
	 */
	private void forgetPassThread() {
		dialogForget = commomUtil.showLoadDialog();
		String param = "<opType>noteResetPasswd</opType>" + "<userPhone>"
				+ escapeXml(userName.getText().toString()) + "</userPhone>";
		baseInterface.getCcStringResult("", param, new CcHandler(dialogForget) {
			@Override
			public void dealMessage(Message msg) {
				switch (msg.what) {
				case 0:
					showToast("亲~ 密码已经发送至您的手机...");
					break;
				case 1:
					showToast("亲~ 发送失败，请稍后再试...");
					break;
				case 2:
					showToast("亲~ 手机号码格式错误...");
					break;
				case 3:
					showToast("亲~ 该手机号未注册...");
					break;
				case 4:
					showToast("亲~ 短信发送失败...");
					break;
				}
			}

			@Override
			public void hasNoNet() {

			}
		});

	}

	// 广播接收微信登陆信息
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			userSex = intent.getStringExtra("userSex");
			userNameWx = intent.getStringExtra("userName");
			userHead = intent.getStringExtra("userHead");
			wxToken = intent.getStringExtra("wxToken");
			wxOpenId = intent.getStringExtra("wxOpenId");
			userWxLogin();
		}
	};

	private void wxLoginBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("wxLogin");
		// From API 33, registerReceiver accepts an export flag. RECEIVER_NOT_EXPORTED stops other
		// apps' broadcasts from reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getApplicationContext().registerReceiver(broadcastReceiver,
					intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getApplicationContext().registerReceiver(broadcastReceiver,
					intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Sends a third-party login with userType 1 and an empty sign. An rt of "0" maps to code 0 and
	 * the user is saved; any other non-empty rt maps to 1; a null response or null or empty rt
	 * maps to 99. arg2 1 tags the result as WeChat.
	 */
	private void userWxLogin() {
		String param = "<opType>thirdPartyLogin</opType>"
				+ "<userType>1</userType>" + "<openid>" + escapeXml(wxOpenId)
				+ "</openid>" + "<fileName>" + escapeXml(userHead) + "</fileName>"  + "<userName>" + escapeXml(userNameWx)
				+ "</userName>" + "<sign></sign>" + "<userDev>"
				+ getDefaultValue("userDev") + "</userDev>"
				+ "<userFlag>1</userFlag>";
		baseInterface.getCcObjectInfo("", param, new com.runner.org.entity.UserInfo(), new CcHandler() {
			@Override
			public void dealMessage(Message msg) {
				userResponse = (com.runner.org.entity.UserInfo) msg.obj;
				Message msg2 = Message.obtain();
				if (userResponse != null
						&& userResponse.getRt() != null
						&& !"".equals(userResponse.getRt())) {
					if ("0".equals(userResponse.getRt())) {
						msg2.what = 0;
						// Writes "1" directly, whereas the QQ path saves the loginType field,
						// which qqLogin's caller has set to "2".
						setDefaultValue("loginType", "1");
						setDefaultValue("openId", wxOpenId);
						setDefaultValue("userId", userResponse.getUserId());
						setUserInfo(userResponse);
					} else {
						msg2.what = 1;
					}
				} else {
					msg2.what = 99;
				}
				msg2.arg2 = 1;
				mHandler.sendMessage(msg2);
			}

			@Override
			public void hasNoNet() {

			}
		});

	}

	private void wxLogin() {
		setDefaultValue("wxType", "1");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// When WeChat is not installed, no authorization request is sent. Otherwise the reply is
		// expected back as the "wxLogin" broadcast handled by broadcastReceiver.
		if (!api.isWXAppInstalled()) {
			showToast("请下载微信..");
		} else {
			api.registerApp("YOUR_WX_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo,snsapi_base";
			req.state = "runner";
			api.sendReq(req);
		}
	}

	private void qqLogin() {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(mQQAppid,this);
		}
		// The "all" scope is requested; loginListener receives the result.
		mTencent.login(this, "all", loginListener);
	}

	/*
	 * QQ登录的代码块开始
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		// All three keys must be present and non-empty. A missing key throws JSONException, which
		// is swallowed and leaves the token unset. updateUserInfo then finds no valid session and
		// shows "登陆失败3".
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * BaseUiListener has already rejected null and empty responses before doComplete runs. The
	 * token is applied before the profile request because updateUserInfo checks isSessionValid.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};

	private void updateUserInfo() {
		// Fetches the QQ profile first, then sends a thirdPartyLogin with userType 2 built from
		// the profile and the QQ openid.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
                }

				@Override
				public void onComplete(final Object response) {
					condition = new HashMap<String, String>();
					condition.put("url",
							"http://runner-app.example:8080/api/modilb/appFunction");
					JSONObject json = (JSONObject) response;
					System.out.print("LoginUser QQ :"+json);
					// Each profile key is optional. An absent key leaves the field's previous
					// value in place.
					if (json.has("figureurl_qq_2")) {
						try {
							userHead = json.getString("figureurl_qq_2");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (json.has("gender")) {
						try {
							// Maps "男" to "1"; any other gender string maps to "0".
							userSex = json.getString("gender").equals("男") ? "1" : "0";
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (json.has("nickname")) {
						try {
							userNameWx = json.getString("nickname");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					String param = "<opType>thirdPartyLogin</opType>"
							+ "<userType>2</userType>" + "<openid>"
							+ escapeXml(mTencent.getOpenId()) + "</openid>" + "<fileName>"
							+ escapeXml(userHead) + "</fileName>" + "<userName>" + escapeXml(userNameWx)
							+ "</userName>" + "<sign></sign>" + "<userDev>"
							+ getDefaultValue("userDev") + "</userDev>"
							+ "<userFlag>1</userFlag>";
					baseInterface.getCcObjectInfo("", param, new com.runner.org.entity.UserInfo(), new CcHandler() {

						@Override
						public void dealMessage(Message msg2) {
							userResponse = (com.runner.org.entity.UserInfo) msg2.obj;
							Message msg = Message.obtain();
							// Same result mapping as the WeChat path: "0" → 0 and the user is
							// saved, another non-empty rt → 1, null or empty → 99.
							if (userResponse != null && userResponse.getRt() != null && !"".equals(userResponse.getRt())) {
								if ("0".equals(userResponse.getRt())) {
									msg.what = 0;
									setDefaultValue("loginType", loginType);
									setDefaultValue("openId", mTencent.getOpenId());
									setDefaultValue("userId", userResponse.getUserId());
									setUserInfo(userResponse);
								} else {
									msg.what = 1;
								}
							} else {
								msg.what = 99;
							}
							// arg2 2 tags the result as QQ for mHandler.
							msg.arg2 = 2;
							mHandler.sendMessage(msg);
						}

						@Override
						public void hasNoNet() {

						}
					});

				}

				@Override
				public void onCancel() {

				}
			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		} else {
			showToast("登陆失败3");
		}
	}

	/**
	 * onComplete screens the response, and subclasses put their success logic in doComplete. Both
	 * error and cancel show a toast and dismiss the QQUtil dialog.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			if (response == null) {
				showToast("登陆失败1");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			// An empty JSON object counts as a failed login, just like a null response.
			if (jsonResponse != null && jsonResponse.length() == 0) {
				showToast("登陆失败2");
				return;
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			QQUtil.toastMessage(UserLoginActivity.this, "QQ登录出现错误" + e.errorDetail);
			QQUtil.dismissDialog();
		}

		@Override
		public void onCancel() {
			QQUtil.toastMessage(UserLoginActivity.this, "已取消QQ登录");
			QQUtil.dismissDialog();
		}
	}
	/*
	 * QQ登录的代码块结束
	 */

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// After a successful registration, statu switches to 1 and the login is sent. Its
				// reply comes back through this same handler as a login result.
				if (statu == 0) {
					showToast("亲~ 注册成功,正在为您登录...");
					statu = 1;
					userRegOrLogin();
				} else if (statu == 1) {
					setDefaultValue("loginType", loginType);
					setUserInfo(userResponse);
					goMainUI();
				} else {
					// Starts the 60-second countdown on userTime, which also keeps it unclickable
					// until the countdown finishes.
					MyCount mc = new MyCount(1000 * 60, 1000);
					mc.start();
					showToast("亲~ 验证码发送成功...");
				}
				break;
			case 1:
				if (statu == 0) {
					showToast("亲~ 注册失败...");
				} else if (statu == 1) {
					showToast("亲~ 服务器故障...");
				} else {
					showToast("亲~ 验证码发送失败...");
				}
				break;
			case 2:
				if (statu == 1) {
					showToast("亲~ 服务器故障...");
				} else {
					showToast("亲~ 手机号码格式错误...");
				}
				break;
			case 3:
				if (statu == 0) {
					showToast("亲~ 密码不能为空...");
				} else if (statu == 1) {
					showToast("亲~ 手机号或密码错误...");
				} else {
					showToast("亲~ 手机号码已注册...");
				}
				break;
			case 4:
				if (statu == 0) {
					showToast("亲~ 验证码失效...");
				} else {
					showToast("亲~ 短信发送失败...");
				}
				break;
			case 5:
				showToast("亲~ 验证码错误...");
				break;
			case 99:
				showToast("亲~ 服务器解析异常，请联系我们...");
				break;
			}
		}
	};

	/**
	 * Handles third-party results: 0 opens the main screen and 99 shows a parse-error toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				goMainUI();
				if (msg.arg2 == 1) {
					} else if (msg.arg2 == 2) {
					}
				break;
			case 99:
				showToast("亲~ 服务器解析异常..");
				break;
			}
		}
	};

	/**
	 * Ticks every second. Integer division means 59999 ms remaining displays as "59s". onFinish
	 * restores the clickable "获取验证码" label.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			userTime.setClickable(true);
			userTime.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			userTime.setClickable(false);
			userTime.setText(millisUntilFinished / 1000 + "s");
		}
	}

	/**
	 * Same countdown pattern as MyCount, but on forgetPass. It restores the "忘记密码" label when the
	 * countdown finishes.
	 */
	class MyForgetCount extends CountDownTimer {
		public MyForgetCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			forgetPass.setClickable(true);
			forgetPass.setText("忘记密码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			forgetPass.setClickable(false);
			forgetPass.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
