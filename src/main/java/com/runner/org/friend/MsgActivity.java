/*
 * One-to-one chat screen with a single friend, whose id and name come from the launching intent. A
 * background thread posts a request to the main thread every 3 seconds. The first request loads
 * the latest page, and later ones append messages after the adapter's last id, while a pull-down
 * fetches messages before its first id. Each list request hands its type to the shared handler
 * through arg1, and dealMessage uses it to replace, prepend or append rows. Sending text with at
 * most one picture goes through uploadhandler: images upload first, then the returned file names
 * and the text go out as an addMessage request, and success triggers an append fetch.
 */
package com.runner.org.friend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.R;
import com.runner.org.entity.UploadResultModel;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.imageutil.imageloader.ImageChooseActivity;
import com.runner.org.imageutil.imageloader.ShowPhotoByLocalActivity;
import com.runner.org.sociaty.talk.MessageModel;
import com.runner.org.util.FileUtils;
import com.runner.org.util.StringUtil;
import com.runner.org.util.UploadMoreUtil;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.input.InputAllRelativeLayout;
import com.runner.org.util.mine.CcHandler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

// 这里是私人聊天，根据FriendId
public class MsgActivity extends BaseActivity implements UploadMoreUtil.OnUploadMoreProcessListener {
	InputAllRelativeLayout inputAllRelativeLayout;
	MsgAdapter adapter;
	PullToRefreshListView listView;
	Button btn_send;
	Dialog dgSend;
	String friendId,friendName;
	Dialog threadDialg, dgUp;
	/**
	 * Endpoint for the multipart image upload started by toUploadFile.
	 */
	private static String requestURL = "http://www.app.example:8080/app/upload/uploadImgeList";

	/**
	 * 信息集合
	 */
	List<MessageModel> list = new ArrayList<MessageModel>();
	/**
	 * Rebuilt by every sendChoose call from the currently selected images.
	 */
	private List<String> listImgs = new ArrayList<String>();// 上传图片路径

	private Map<String, String> condition = null;
	
	/**
	 * Sent as the size tag of every list request.
	 */
	int pageSize=12;
	/**
	 * True when the list sat at its bottom, or showed nothing, before the latest result; appended
	 * rows scroll into view only in that case.
	 */
	boolean isLast=false;
	/**
	 * Shared result handler for all list requests; handleMessage ends the pull-refresh spinner on
	 * every response before the base class dispatches.
	 */
	protected CcHandler handler = new CcHandler() {
		public void handleMessage(android.os.Message msg) {
			listView.onRefreshComplete();
			super.handleMessage(msg);
		}

		@Override
		public void hasNoNet() {

		}

		@Override
		public void dealMessage(android.os.Message msg) {
			// Replaces the field with the page in msg.obj, which may be null.
			list = (List<MessageModel>) msg.obj;
			//记录列表是否停留在最后一条（或为空），是则加载后继续定位到最后
			if(listView.getRefreshableView().getLastVisiblePosition()==0||listView.getRefreshableView().getLastVisiblePosition()==adapter.getCount()-1){
				isLast=true;
			}else{
				isLast=false;
			}
			if(list!=null){
				// arg1 holds the type copied in by the callback in getThreadType: 0 replaces the
				// list and jumps to the end, 1 hands older rows to refresh, 2 appends newer rows.
				switch (arg1) {
					case 0:
						adapter.update(list);
						listView.getRefreshableView().setSelection(adapter.getCount()-1);
						break;
					case 1:
						adapter.refresh(list);
						break;
					case 2:
						adapter.addItemLast(list);
						if(isLast){
							listView.getRefreshableView().setSelection(adapter.getCount()-1);
						}
						break;
					default:
						break;
				}
			}
			// The empty-state image shows only when the adapter has no rows and this response
			// brought none.
			if (adapter.getCount() == 0 && (list == null || list.size() == 0)) {
				img_no.setVisibility(View.VISIBLE);
			} else {
				img_no.setVisibility(View.GONE);
			}
		};
	};
	private final static int TAKE_PHOTO = 1;// 拍照上传
	/**
	 * Request code used by photo() and matched in onActivityResult.
	 */
	private final static int TAKE_PICTURE = 0;
	/**
	 * Written into the type tag of the next list request, then reset to 0 by getThreadType; only
	 * the pull-down sets it to 1.
	 */
	int requestCode=0;
	/**
	 * Text captured on send; uploadAll reads it after the upload step finishes.
	 */
	String saveTextStr;
	
	/**
	 * Loop flag of the polling thread; onDestroy clears it.
	 */
	boolean getMsg=true;
	
	GridView vp_img;
	ImageView img_no;
	/**
	 * Anchor id for the next list request: "0" for the first load, the adapter's first id for a
	 * pull-down, its last id for appends.
	 */
	String messageId="0";
	/**
	 * Makes the first poll a type 0 full load.
	 */
	boolean isFirst=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talking);
		friendId=getIntent().getStringExtra("friendId");
		friendName=getIntent().getStringExtra("friendName");
		initHead_default(this);
		initView();
		getData();
	}
	
	protected void initHead_default(Activity activity) {
		super.initHead_default(activity);
		titleText.setText(friendName);
	}
	
	private void initView(){
		inputAllRelativeLayout = (InputAllRelativeLayout) findViewById(R.id.inputAllRelativeLayout);
		inputAllRelativeLayout.setMax(1);
		inputAllRelativeLayout.setOnSend(new SendClick());
		vp_img = (GridView)inputAllRelativeLayout.getImageView();
		vp_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to the bitmap count is one past the shown images, so it opens
				// the camera/album popup; any lower position previews that image by index.
				if ( position==ImageValue.bitmapList.size() ) {
					new PopupWindows(MsgActivity.this, vp_img);
				} else {
					Intent intent = new Intent(MsgActivity.this,
							ShowPhotoByLocalActivity.class);
					intent.putExtra("ID", position);
					startActivityForResult(intent, 10);
				}
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		ILoadingLayout startLabels = listView .getLoadingLayoutProxy(true, false);
		startLabels.setLoadingDrawable(null);
		startLabels.setPullLabel("向下拉加载");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.foot_refreshing_label));
		startLabels.setReleaseLabel(getString(R.string.foot_release_label));
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down asks for the page before the first shown message, with a loading
				// dialog.
				requestCode=1;// 下拉加载当前第一条之前的数据
				messageId=adapter.getFirstId();
				getThreadType(1,true);
			}
		});
		img_no = (ImageView) findViewById(R.id.img_no);
		adapter = new MsgAdapter(this, userId, commomUtil);
		listView.setAdapter(adapter);
	}
	
	
	/**
	 * 请求消息列表
	 * @param type 0 首次加载，1 下拉加载之前的，2 追加最新的
	 */
	public void getThreadType(int type,boolean isShow) {
		// Only user-triggered loads show a dialog; polling passes false.
		if(isShow){
			threadDialg = commomUtil.showLoadDialog();
			handler.setDialog(threadDialg);
		}
		String params = "<opType>getMessageList</opType><userId>" 
				+ userId + "</userId><friendId>"+friendId + "</friendId><type>"+
				requestCode+"</type><messageId>"
				+ messageId + "</messageId>"
				+"<size>"+pageSize+"</size>";
		// Reset right after use, so a 1 left by a pull-down cannot leak into the next poll.
		requestCode=0;
		// 每个请求带着自己的 type 交给 handler，轮询与下拉同时进行时互不覆盖
		baseInterface.getCcObjectList("", params,
				new MessageModel(), new CcHandler() {
					public void handleMessage(Message msg) {
						// The type is captured per request and copied into the shared handler just
						// before dispatch, so dealMessage sees the type of the request that
						// answered.
						handler.arg1 = type;
						handler.handleMessage(msg);
					}
					public void hasNoNet() {}
					public void dealMessage(Message msg) {}
				});
	}
	
	public void getData(){
		//3秒一更新
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (getMsg) {
					try {
						// 请求在主线程发出，与下拉刷新不会同时改 requestCode、messageId
						handler.post(new Runnable() {
							@Override
							public void run() {
								// First tick loads from id "0"; every later tick asks for messages
								// after the last id, and isLast is cleared so only the handler's
								// scroll check decides scrolling.
								if(isFirst){
									requestCode=0;
									messageId="0";
									getThreadType(0,false);
									isFirst=false;
								}else{
									//获取最后一条之后的新消息
									isLast=false;
									requestCode=0;
									messageId=adapter.getLastId();
									getThreadType(2,false);
								}
							}
						});
						// The sleep does not wait for the previous response, so ticks stay 3
						// seconds apart whatever the network time.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/*
	 * 拍照
	 */
	private String path = "";
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Creates only the last directory level when missing; the photo goes to a
		// millisecond-named jpg there.
		File files = new File(FileUtils.SDPATH_USER);// 拍照照片固定的存储位置
		if (!files.exists()) {
			files.mkdir();
		}
		File file = new File(files, String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		// Kept in the field because onActivityResult needs it and the camera returns no path.
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		//指定拍照输出的Uri为imageUri
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
			case TAKE_PICTURE:// 拍照的结果，取消时不加
				// Adds the photo only on success and only when no image is selected yet, keeping
				// the single-image limit; a cancel leaves the selection unchanged.
				if (resultCode == RESULT_OK && ImageValue.mSelectedImage.size() < 1) {
					ImageValue.mSelectedImage.add(path);
				}
				break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		inputAllRelativeLayout.loading();
	}
	
	/* 选择好图片后确定 */
	public void sendChoose() {
		listImgs = new ArrayList<String>();
		fileKeys = new String[ImageValue.mSelectedImage.size()];
		for (int i = 0; i < ImageValue.mSelectedImage.size(); i++) {
			String imagePath = ImageValue.mSelectedImage.get(i);
			// Strips the folder and extension, for example ".../a.jpg" becomes SDPATH + "a.png";
			// every file uses the form key "fileList".
			String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1,
					imagePath.lastIndexOf("."));
			listImgs.add(FileUtils.SDPATH + fileName + ".png");
			fileKeys[i] = "fileList";
		}
		dgSend = BaseMethodUtil.showDialogLoad(MsgActivity.this);
	 	Message msg = Message.obtain();
	 	// With no images, a fake done message carrying rt 0 and empty file names is posted, so
	 	// text-only messages take the same path as uploads.
	 	if(listImgs.size()==0){
	 		msg.what=UPLOAD_FILE_DONE;
	 		msg.obj="<rt>0</rt><fileNames></fileNames>";
	 	}else{
	 		msg.what = TO_UPLOAD_FILE;
	 	}
		uploadhandler.sendMessage(msg);
	}
	
	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}
	
	/**
	 * uploadhandler handles only TO_UPLOAD_FILE and UPLOAD_FILE_DONE.
	 */
	protected static final int TO_UPLOAD_FILE = 0x01;
	protected static final int UPLOAD_FILE_DONE = 0x02; // 上传文件响应
	public static final int TO_SELECT_PHOTO = 0x03;
	private static final int UPLOAD_INIT_PROCESS = 0x04;
	private static final int UPLOAD_IN_PROCESS = 0x05;
	private String[] fileKeys;
	@Override
	public void onUploadDone(int responseCode, String message) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		uploadhandler.sendMessage(msg);
	}
	
	public void toUploadFile() {
		UploadMoreUtil uploadMoreUtil = UploadMoreUtil.getInstance();
		uploadMoreUtil.setOnUploadMoreProcessListener(this);
		// This local map shadows the condition field and goes out empty.
		Map<String, String> condition = new HashMap<String, String>();
		uploadMoreUtil.uploadFileByFileUrls(listImgs, fileKeys, requestURL, condition);
	}
	
	private Handler uploadhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				try {
					toUploadFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UPLOAD_FILE_DONE:  //上传完毕
				// Closes the dialog opened by sendChoose, whether the upload succeeded or failed.
				dgSend.dismiss();
				String byteStr = msg.obj.toString(); //上传结果
				//解析上传返回的数据
				UploadResultModel up=new UploadResultModel();
				try {
					// rt "0" means success and passes the file names to uploadAll; any other rt is
					// shown in a toast, and a null result or parse exception gives a generic
					// failure toast.
					up = (UploadResultModel) baseInterface.parseObject(byteStr.getBytes(), up);
					if(up!=null){
						//解析上传的结果
						String resultS = up.getRt();
						if("0".equals(resultS)){
							uploadAll(up.getFileNames());
						}else{
							Toast.makeText(MsgActivity.this, "上传失败，错误代码："+resultS, Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(MsgActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					}
				} catch (IllegalAccessException e) {
					Toast.makeText(MsgActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					Toast.makeText(MsgActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					Toast.makeText(MsgActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (InstantiationException e) {
					Toast.makeText(MsgActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					Toast.makeText(MsgActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(MsgActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	};
	
	private void uploadAll(String fileName) {
		dgUp = BaseMethodUtil.showDialogLoad(MsgActivity.this);
		// The text is HTML-encoded so characters such as < or & cannot break the tag-based
		// request; fileName is empty for text-only messages.
		String param = "<opType>addMessage</opType><userId>" + userId+"</userId><msgText>"
				+TextUtils.htmlEncode(saveTextStr)+"</msgText><msgPic>"+fileName+"</msgPic><friendId>"+friendId+"</friendId>";
		baseInterface.getCcStringResult("", param,
				new CcHandler(dgUp) {
					@Override
					public void hasNoNet() {
					}

					@Override
					public void dealMessage(Message msg) {
						switch (msg.what) {
							case 0:
								// On success the selection and input are cleared, the list jumps
								// to the bottom, and a type 2 fetch from the last id pulls in the
								// sent message.
								ImageValue.refresh();
								inputAllRelativeLayout.refresh();
								requestCode=0;
								isLast=true;
								listView.getRefreshableView().setSelection(adapter.getCount()-1);
								messageId=adapter.getLastId();
								getThreadType(2,false);
								break;
							default:
								showToastShort("发送失败");
								break;
						}
					}
				});
	}
	
	class SendClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			saveTextStr=inputAllRelativeLayout.getString();
			int size = ImageValue.mSelectedImage.size();
			// Rejected when no image is selected and StringUtil.checkStrNull fails the text; over
			// 200 characters is rejected; otherwise sending starts.
			if (size == 0&&!StringUtil.checkStrNull(saveTextStr)) {
				Toast.makeText(MsgActivity.this, "写点内容或图片再发布吧",Toast.LENGTH_SHORT).show();// 既没有文字也没有图片
			}else if(saveTextStr.length()>200){
				Toast.makeText(MsgActivity.this, "聊天内容不能超过200字",Toast.LENGTH_SHORT).show();//文字超过多少字
			}else{
				sendChoose();
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// The polling loop exits at its next check, so one more tick may still be posted.
		getMsg=false;
		ImageValue.refresh();
		sendBroadcast(new Intent("refreshNewTalk"));
		super.onDestroy();
	}
	
	/**
	 * Full-screen popup shown at the bottom of the parent; touching its content dismisses it, and
	 * its three buttons open the camera, open the album limited to one photo, or cancel.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return false;
				}
			});
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable is needed for outside touches and the back key to dismiss the
			// popup on older platform versions.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MsgActivity.this, ImageChooseActivity.class);
					intent.putExtra("photo_num", 1);
					startActivity(intent);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
