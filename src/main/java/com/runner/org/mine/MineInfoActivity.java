/*
 * Shows the signed-in user's profile and lets them change their avatar. The screen shows a
 * background image, the avatar, phone number, names and signature, and each editable row opens its
 * own edit screen. After a photo is picked through the base class, onActivityResult posts the file
 * with UploadUtil. onUploadDone parses the reply into baseFile and signals handler, which runs
 * uploadUserHead to send the new file name to the server. On success the cached user info is
 * updated, an "onMineResume" broadcast goes out and the fields are redrawn; onResume also redraws
 * them, so edits made on other screens show on return.
 */
package com.runner.org.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.BaseFile;
import com.runner.org.entity.UserInfo;
import com.runner.org.util.UploadUtil;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.base.BasePhotoActivity;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.mine.CcStringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MineInfoActivity extends BasePhotoActivity implements
		View.OnClickListener, UploadUtil.OnUploadProcessListener {

	private ImageView mine_img, mine_userHead;
	private TextView mine_nickName_text, mine_Sign, mine_phone_text;
	private TextView mine_userName, mine_userName_text;
	private TextView mine_sign_text, mine_edit;
	private LinearLayout mine_nickName_re, mine_userName_re,
			mine_editHead_re, mine_phone_re, mine_editPass_re;
	private LinearLayout mine_Sign_re;
	private ImageView mine_back;
	private Intent intent = null;

	/**
	 * Holds the parsed upload reply until uploadUserHead reads its file name, and is then replaced
	 * by the server's answer to that request.
	 */
	private BaseFile baseFile = null;
	private Map<String, String> condition = null;
	/**
	 * Empty template object passed both to parseObject and to getCcObjectInfo to describe the
	 * expected reply type.
	 */
	BaseFile fileParam = new BaseFile();

	/**
	 * Set in initImage; bgHeight is also used to place the avatar over the bottom edge of the
	 * background.
	 */
	int bgWidth, bgHeight;
	int headHeight, headWidth;
	/**
	 * Makes the pre-draw listener adjust the avatar margin only on its first call.
	 */
	boolean hasMeasured = false;

	/**
	 * Any message, whatever its what value, starts uploadUserHead; the no-argument Handler runs it
	 * on the looper of the thread that built the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			uploadUserHead();
		};
	};

	Dialog dialogLoad;
	/**
	 * what 0 shows a "nearly done" toast and 1 shows a network failure toast; onUploadDone only
	 * ever sends 1.
	 */
	private Handler handlerUploadFileDone = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showToast("亲~ 马上就好..");
				break;
			case 1:
				showToast("亲~ 头像上传失败，网络异常...");
				break;
			default:
				break;
			}
		};
	};

	/* 创建Activity */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_info);
		// initView must run before initImage, because initImage sizes mine_img and mine_userHead.
		initView();
		initImage();
		bindListener();
	}

	/**
	 * 绑定监听
	 */
	private void bindListener() {
		// Registers on the shared UploadUtil instance so the upload result comes back to
		// onUploadDone.
		UploadUtil.getInstance().setOnUploadProcessListener(this);
	}

	/**
	 * 获取控件
	 * */
	private void initView() {
		mine_edit = (TextView) findViewById(R.id.mine_edit);
		mine_edit.setOnClickListener(new EditClick());
		// 返回
		mine_back = (ImageView) findViewById(R.id.mine_back);
		mine_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mine_userHead = (ImageView) findViewById(R.id.mine_userHead);
		mine_img = (ImageView) findViewById(R.id.mine_img);

		mine_userName = (TextView) findViewById(R.id.mine_nickName);

		mine_phone_re = (LinearLayout) findViewById(R.id.mine_phone_re);
		mine_nickName_re = (LinearLayout) findViewById(R.id.mine_nickName_re);
		mine_userName_re = (LinearLayout) findViewById(R.id.mine_userName_re);
		mine_editHead_re = (LinearLayout) findViewById(R.id.mine_editHead_re);
		mine_editPass_re = (LinearLayout) findViewById(R.id.mine_editPass_re);
		mine_Sign_re = (LinearLayout) findViewById(R.id.mine_Sign_re);
		mine_Sign = (TextView) findViewById(R.id.mine_Sign);

		mine_phone_text = (TextView) findViewById(R.id.mine_phone_text);
		mine_nickName_text = (TextView) findViewById(R.id.mine_nickName_text);
		mine_userName_text = (TextView) findViewById(R.id.mine_userName_text);
		mine_sign_text = (TextView) findViewById(R.id.mine_sign_text);

		mine_phone_re.setOnClickListener(this);
		mine_nickName_re.setOnClickListener(this);
		mine_userName_re.setOnClickListener(this);
		mine_editHead_re.setOnClickListener(this);
		mine_Sign_re.setOnClickListener(this);
		mine_editPass_re.setOnClickListener(this);
		// The change-password row stays visible only when the login type is exactly "0".
		if(!"0".equals(getUserInfo().getLoginType())){
			mine_editPass_re.setVisibility(View.GONE);
		}
		ImageLoaderApp.getIns(R.color.C02).display(getUserInfo().getUserHead(),
				mine_userHead, 0);
		mine_userHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPicPopup(MineInfoActivity.this, v);
			}
		});
	}

	/** 上传头像 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only for the base class crop request. A null picPath also passes this check, but
		// then new File(null) throws and the empty catch swallows it.
		if (requestCode == RESULT_REQUEST_CODE && !"".equals(picPath)) {
			String requestURL = "http://api.runner.example:8080/run/upload/uploadImge";
			// Empty map, so the upload sends no extra form fields.
			Map<String, String> condtion = new HashMap<String, String>();
			try {
				File newFile = new File(picPath);
				// If the picked file is missing, nothing happens: no dialog and no upload.
				if (newFile.exists()) {
					// 加载对话框
					dialogLoad = BaseMethodUtil
							.showDialogLoad(MineInfoActivity.this);
					// "file" is the form field name; the dialog opened above is dismissed in
					// onUploadDone.
					UploadUtil.getInstance().uploadFile(picPath, "file",
							requestURL, condtion);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 根据书数据给控件赋值
	 * */
	private void initByData() {
		// 获得用户头像
		ImageLoaderApp.getIns(R.mipmap.default_bg).display(
				getUserInfo().getBgPic(), mine_img, 0);
		ImageLoaderApp.getIns(R.mipmap.default_bg).display(
				getUserInfo().getUserHead(), mine_userHead, 0);

		mine_phone_text.setText(getUserInfo().getUserPhone());

		mine_nickName_text.setText(getUserInfo().getUserName());
		mine_userName_text.setText(getUserInfo().getRealName());

		mine_userName.setText(getUserInfo().getUserName());

		// getSign() must not be null here; an empty signature shows placeholder texts instead.
		if (!getUserInfo().getSign().isEmpty()) {

			mine_Sign.setText(getUserInfo().getSign());
			mine_sign_text.setText(getUserInfo().getSign());
		} else {
			mine_Sign.setText("亲~ 你还未设置你的签名哦");
			mine_sign_text.setText("暂无签名");
		}

	}

	/* 重新获取焦点时，执行的方法 */
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws all fields on each resume so values saved by MineUpdateActivity appear on
		// return.
		initByData();
	}

	/**
	 * 获得控件宽高
	 * */
	private void initImage() {

		// w1 comes from the base class. The background is 4:3, and the division happens first: for
		// w1 = 1080, bgHeight = 270 * 3 = 810.
		bgWidth = w1;
		bgHeight = (w1 / 4) * 3;
		// RelativeLayout params, so mine_img's parent must be a RelativeLayout.
		mine_img.setLayoutParams(new RelativeLayout.LayoutParams(bgWidth, bgHeight));
		ViewTreeObserver vto = mine_userHead.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Pre-draw fires before every frame; the flag limits the work to the first one,
				// and returning true lets that frame draw.
				if (!hasMeasured) {
					headHeight = mine_userHead.getMeasuredHeight();// 获取高度
					headWidth = mine_userHead.getMeasuredWidth();
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mine_userHead
							.getLayoutParams();
					// Moves the avatar up by half its height so it straddles the background's
					// bottom edge; for bgHeight 810 and an avatar 200 high, topMargin = 710.
					params.topMargin = bgHeight - headHeight / 2;
					mine_userHead.setLayoutParams(params);
					headHeight = mine_userHead.getMeasuredHeight();// 获取高度
					headWidth = mine_userHead.getMeasuredWidth();
					RelativeLayout.LayoutParams paramsBg = (RelativeLayout.LayoutParams) mine_userHead
							.getLayoutParams();
					paramsBg.topMargin = bgHeight - headHeight / 2;
					mine_userHead.setLayoutParams(paramsBg);
					hasMeasured = true;
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Rows open MineUpdateActivity with "statu" 0 for the user name, 1 for the signature and 2
		// for the real name, and pass the current value as "content". The phone row has a listener
		// but no case, so tapping it does nothing.
		switch (v.getId()) {
		case R.id.mine_nickName_re:
			intent = new Intent(MineInfoActivity.this, MineUpdateActivity.class);
			intent.putExtra("statu", 0);
			intent.putExtra("content", getUserInfo().getUserName());
			startActivity(intent);
			break;
		case R.id.mine_Sign_re:
			intent = new Intent(MineInfoActivity.this, MineUpdateActivity.class);
			intent.putExtra("statu", 1);
			intent.putExtra("content", getUserInfo().getSign());
			startActivity(intent);
			break;
		case R.id.mine_userName_re:
			intent = new Intent(MineInfoActivity.this, MineUpdateActivity.class);
			intent.putExtra("statu", 2);
			intent.putExtra("content", getUserInfo().getRealName());
			startActivity(intent);
			break;
		case R.id.mine_editHead_re:
			// Opens the same picture picker as tapping the avatar itself.
			openPicPopup(MineInfoActivity.this, v);
			break;
		case R.id.mine_editPass_re:
			intent = new Intent(MineInfoActivity.this,
					MineUpdatePassActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	class EditClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

		}

	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		Message msg = Message.obtain();
		// Assumes dialogLoad was set in onActivityResult before this upload began.
		dialogLoad.dismiss();
		// Only responseCode 1 counts as a sent file; a parse failure or any other code posts the
		// failure toast.
		if (responseCode == 1) {
			try {
				baseFile = (BaseFile) baseInterface.parseObject(
						message.getBytes(), fileParam);
				// Passes control to handler, which sends the new file name to the server.
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				msg.what = 1;
				handlerUploadFileDone.sendMessage(msg);
				e.printStackTrace();
			}
		} else {
			msg.what = 1;
			handlerUploadFileDone.sendMessage(msg);
		}
	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}

	@Override
	public void initUpload(int fileSize) {

	}

	private void uploadUserHead() {
		// Request body fragment with the opType updateUserHead, the user id and the file name the
		// upload returned.
		String param = "<opType>updateUserHead</opType><userId>" + getUserInfo().getUserId()
				+ "</userId><fileName>" + baseFile.getFileName() + "</fileName>";
		baseInterface.getCcObjectInfo("", param, fileParam,
				new CcHandler() {
					@Override
					public void hasNoNet() {
					}

					@Override
					public void dealMessage(Message msg) {
						baseFile = (BaseFile) msg.obj;
						// Only an rt that converts to 0 counts as success; every other value, and
						// the fallback 1, shows a failure toast.
						int what = CcStringUtil
								.toInt(baseFile.getRt(), 1);
						switch (what) {
						case 0:
							showToast("上传成功...");
							// Clears the picked path after the server accepts the new avatar.
							picPath = null;
							UserInfo userInfo = getUserInfo();
							userInfo.setUserHead(baseFile.getFileName());
							setUserInfo(userInfo);
							// Broadcasts "onMineResume" so any receivers registered for that
							// action can refresh.
							intent = new Intent("onMineResume");
							sendBroadcast(intent);
							initByData();
							break;
						default:
							showToast("上传失败...");
							break;
						}
					}
				});
	}
}
