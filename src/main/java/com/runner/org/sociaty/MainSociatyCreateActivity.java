/*
 * Runs the form for creating a circle. The name, description and type are edited in
 * MainSociatyCreateDescActivity, which sends back a "SociatyCreate" broadcast whose type code
 * tells which field changed. The logo and background are chosen through the inherited photo popup
 * and uploaded with the UploadUtil singleton. The upload callback posts to a handler, which shows
 * the result. imgType is shared between picking and upload completion and decides whether the
 * returned file name goes to the logo or the background path. Submitting checks every field and
 * then sends the saveSoc request. On success it broadcasts "MainSociaty" and closes.
 */
package com.runner.org.sociaty;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.BaseFile;
import com.runner.org.entity.SocTypeModel;
import com.runner.org.sociaty.fragment.TitleTextFragment;
import com.runner.org.util.StringUtil;
import com.runner.org.util.UploadUtil;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.base.BasePhotoFragment;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.view.RoundAngleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 *	圈子创建
 */
public class MainSociatyCreateActivity extends BasePhotoFragment implements UploadUtil.OnUploadProcessListener,View.OnClickListener{

	private FragmentManager manager;
	private TitleTextFragment titleTextFragment;

	private BroadcastReceiver brMainSociaty;

	/** intent */
	private Intent intent = null;
	/** descString */
	private String descString = "";
	/** nameString */
	private String nameString = "";
	/** type */
	private int type = 0;
	/** socType */
	private SocTypeModel socType;

	/** 泛型文档实体类 */
	private BaseFile fileParam = new BaseFile();
	/** baseFile */
	private BaseFile baseFile = null;
	/** 请求参数 */
	private Map<String, String> condition = null;

	/** layout_desc */
	private LinearLayout lin_desc;
	/** layout_name */
	private LinearLayout lin_name;
	/** layout_type */
	private LinearLayout lin_type;
	/** TextView - name;desci;type */
	private TextView desc, name, typeText;
	/** Button - add */
	private Button socAdd;
	/** socHead */
	private RoundAngleImageView socHead;
	/** socBackLogo */
	private ImageView socBackLogo;
	/** socHeadPath */
	private String socHeadPath = "";
	/** socBackPath */
	private String socBackPath = "";

	/** imgType */
	private int imgType = 0;

	/** dialogLoad */
	Dialog dialogLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_soc_create);

		manager = getSupportFragmentManager();
		initTitleFragment();
		initView();
		initBroadcastReceiver();
		bindListener();
	}

	/**
	 * 初始化标题Fragment
	 */
	private void initTitleFragment() {
		titleTextFragment = (TitleTextFragment)manager.findFragmentById(R.id.titleTextFragment);
		titleTextFragment.initData("创建圈子", null, 0);
	}

	private void initView(){
		lin_name = (LinearLayout)findViewById(R.id.lin_d);
		lin_desc = (LinearLayout)findViewById(R.id.lin_f);
		lin_type = (LinearLayout)findViewById(R.id.lin_type);
		name = (TextView)findViewById(R.id.name);
		desc = (TextView)findViewById(R.id.desc);
		typeText = (TextView)findViewById(R.id.type);
		socHead = (RoundAngleImageView)findViewById(R.id.soc_logo);
		socBackLogo = (ImageView)findViewById(R.id.soc_back_logo);
		socAdd = (Button)findViewById(R.id.soc_add);
		lin_name.setOnClickListener(this);
		lin_desc.setOnClickListener(this);
		lin_type.setOnClickListener(this);
		socHead.setOnClickListener(this);
		socBackLogo.setOnClickListener(this);
		socAdd.setOnClickListener(this);
	}

	private void initBroadcastReceiver(){
		IntentFilter intentFilter = new IntentFilter("SociatyCreate");
		brMainSociaty = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// These codes are the same ones onClick puts in the "type" extra when it opens the
				// editor, so each reply updates the field that was edited.
				type = intent.getIntExtra("type",0);
				if(type==0){
					descString = intent.getStringExtra("desc");
					desc.setText(descString);
				}else if(1 == type){
					nameString = intent.getStringExtra("name");
					name.setText(nameString);
				}else if(2 == type){
					// socType stays null until a type reply arrives, and the submit check tests
					// for that.
					socType = (SocTypeModel) intent.getSerializableExtra("socType");
					typeText.setText(socType.getSocTypeName());
				}
			}
		};
		// 不导出：API 33 起用 RECEIVER_NOT_EXPORTED，之前用清单里只有本应用持有的签名权限
		if (Build.VERSION.SDK_INT >= 33) {
			getApplicationContext().registerReceiver(brMainSociaty, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getApplicationContext().registerReceiver(brMainSociaty, intentFilter,
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(brMainSociaty);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// A fresh editor intent is built on every click, so extras from an earlier field never
		// carry over.
		intent = new Intent(this, MainSociatyCreateDescActivity.class);
		switch(v.getId()){
		case R.id.soc_back_logo:// 圈子背景
			// imgType 1 marks the background pick, so onUploadDone saves the returned name in
			// socBackPath. The logo case sets 0.
			imgType = 1;
			w = 4;
			h = 3;
			title = "选择背景";
			openPicPopup(this, v);
			break;
		case R.id.soc_logo:// 圈子Logo
			imgType = 0;
			w = 1;
			h = 1;
			title = "选择头像";
			openPicPopup(this, v);
			break;
		case R.id.lin_d:// 圈子名称
			// The field's current text is sent as "desc" so the editor can show it. For the type
			// field the name text is sent instead.
			intent.putExtra("desc", name.getText().toString());
			intent.putExtra("intentName", "SociatyCreate");
			intent.putExtra("hintString", "请输入圈子名称");
			intent.putExtra("titleString", "圈子名称");
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.lin_f:// 圈子简介
			intent.putExtra("desc", desc.getText().toString());
			intent.putExtra("intentName", "SociatyCreate");
			intent.putExtra("hintString", "请输入圈子简介");
			intent.putExtra("titleString", "圈子简介");
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.lin_type:// 圈子类型
			intent.putExtra("desc", name.getText().toString());
			intent.putExtra("intentName", "SociatyCreate");
			intent.putExtra("hintString", "请选择圈子类型");
			intent.putExtra("titleString", "圈子类型");
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.soc_add:
			// Checks run in this order: name, type, description, logo, background. The first
			// missing item shows its toast, and createSociaty runs only when all five pass. The
			// two paths fill only after an upload succeeds.
			if(!name.getText().toString().isEmpty()){
				if(null != socType && StringUtil.checkStrNull(socType.getSocTypeId())){
					if(!desc.getText().toString().isEmpty()){
						if(!socHeadPath.isEmpty()){
							if(!socBackPath.isEmpty()){
								// 创建圈子
								createSociaty();
							}else{
								showToastShort("请选择一张圈子背景...");
							}
						}else{
							showToastShort("请选择一张圈子头像...");
						}
					}else{
						showToastShort("请填写圈子描述..");
					}
				}else{
					showToastShort("请选择圈子类型...");
				}
			}else{
				showToastShort("请填写圈子名称...");
			}
			break;
		}
	}

	private void bindListener() {
		// UploadUtil is a singleton, so this call replaces any listener set on it earlier.
		UploadUtil.getInstance().setOnUploadProcessListener(this); // 设置监听器监听上传状态
	}

	/**
	 * onUploadDone posts here, so the dialog, the toasts and the image display run on the looper
	 * this handler was created on.
	 */
	private Handler handlerUploadFileDone = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// dialogLoad is created in onActivityResult just before the upload starts, and that is
			// the only path that leads here.
			dialogLoad.dismiss();
			switch (msg.what) {
			case 0:
				showToastShort("亲~ 上传成功..");
				picPath = null;
				if(imgType == 0){
					// The uploaded image is shown from the server's temp folder, using the file
					// name just stored.
					ImageLoaderApp.getIns(0).display("http://www.runclub.example:8080/data/temp/"+socHeadPath, socHead, 0);
				}else{
					ImageLoaderApp.getIns(0).display("http://www.runclub.example:8080/data/temp/"+socBackPath, socBackLogo, 0);
				}
				break;
			case 1:
				showToastShort("亲~ 头像上传失败，网络异常...");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onUploadDone(int responseCode, String message) {
		Message msg = Message.obtain();
		// A responseCode of 1 is treated as success: the reply is parsed as a BaseFile to get the
		// stored file name.
		if (responseCode == 1) {
			try {
				baseFile = (BaseFile) baseInterface.parseObject(message.getBytes(), fileParam);
				// imgType still holds the value from the latest pick, so the name goes to the
				// image that started this upload.
				if(imgType == 0){
					socHeadPath = baseFile.getFileName();
				}else{
					socBackPath = baseFile.getFileName();
				}
				// 上传成功后的图片名称
				Log.e("socPath", socHeadPath);
				Log.e("socPath", socBackPath);
				msg.what = 0;
			} catch (Exception e) {
				e.printStackTrace();// 解析异常
			}
		} else {
			msg.what = 1;
		}
		handlerUploadFileDone.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_REQUEST_CODE and picPath are inherited from BasePhotoFragment. The upload starts
		// only for that request and only when picPath is not the empty string.
		if (requestCode == RESULT_REQUEST_CODE && !"".equals(picPath)) {
			String url = "http://www.runclub.example:8080/krun/upload/uploadImge";
			Map<String, String> condtion = new HashMap<String, String>();
			try {
				File newFile = new File(picPath);
				// The loading dialog is shown only when the file exists, which is also the only
				// case where an upload starts.
				if (newFile.exists()) {
					dialogLoad = BaseMethodUtil.showDialogLoad(this);
					UploadUtil.getInstance().uploadFile(picPath,"file", url, condtion);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 创建圈子
	 */
	private void createSociaty(){
		// Only the name and description are user text, so only they go through escapeXml. The ids
		// and file names are put in as they are.
		String param = "<opType>saveSoc</opType>" +
				"<socTypeId>" + socType.getSocTypeId() + "</socTypeId>" +
				"<socLogo>" + socHeadPath + "</socLogo>" +
				"<socName>" + escapeXml(name.getText().toString()) + "</socName>" +
				"<desc>" + escapeXml(desc.getText().toString()) + "</desc>" +
				"<cityCode>315</cityCode>" +
				"<regUserId>" + getUserInfo().getUserId() + "</regUserId>" +
				"<backLogo>" + socBackPath + "</backLogo>";
		baseInterface.getCcStringResult("", param, new CcHandler() {
			@Override
			public void hasNoNet() {
			}

			@Override
			public void dealMessage(Message msg) {
				switch(msg.what){
				case 0:
					showToastShort("创建圈子成功");
					// 刷新我的list
					sendBroadcast(new Intent("MainSociaty"));
					finish();
					break;
				default:
					showToastShort("创建圈子失败...");
					break;
				}
			}
		});
	}

	/**
	 * 转义用户输入中的XML特殊字符
	 */
	private static String escapeXml(String text) {
		// "&" is replaced first so that the entities added by the later replacements are not
		// escaped again. For example, "a<b&c" becomes "a<b&amp;c" and then "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
