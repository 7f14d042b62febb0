/*
 * Group chat screen for the group whose id arrives in the "socId" extra. A Timer posts to a
 * main-thread Handler every 5 seconds, and each tick reloads the full message list from the server
 * into TalkMsgAdapter. The list is scrolled to the bottom only if the user was already there.
 * Sending works in stages: SendClick validates the input, sendChoose either starts an image upload
 * through UploadMoreUtil or fakes an empty successful upload response, and both paths reach
 * UPLOAD_FILE_DONE on uploadhandler. That case parses the result and calls uploadAll, which posts
 * the message. The selected images live in the static ImageValue.mSelectedImage, which is shared
 * with the camera result and the image chooser and cleared after a successful send and in
 * finish().
 */
package com.runner.org.sociaty.talk;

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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.R;
import com.runner.org.entity.UploadResultModel;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.imageutil.imageloader.ImageChooseActivity;
import com.runner.org.imageutil.imageloader.ShowPhotoByLocalActivity;
import com.runner.org.util.FileUtils;
import com.runner.org.util.StringUtil;
import com.runner.org.util.UploadMoreUtil;
import com.runner.org.util.UploadMoreUtil.OnUploadMoreProcessListener;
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
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 跑群聊天界面
 */
@SuppressWarnings({ "deprecation" })
public class TalkingActivity extends BaseActivity implements OnUploadMoreProcessListener{

	PullToRefreshListView listView;
	Button btn_send;
	ImageView img_no;
	TalkMsgAdapter adapter;
	InputAllRelativeLayout inputAllRelativeLayout;
	// The `what` codes for uploadhandler: TO_UPLOAD_FILE starts the upload, and UPLOAD_FILE_DONE
	// carries the server's XML reply in obj.
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; //上传服务器响应回来
	GridView vp_img;	
	private static final int UPLOAD_INIT_PROCESS = 4;
	String saveTextStr;
	private static final int UPLOAD_IN_PROCESS = 5;
	Dialog dgUp,dgSend;
	TaskRound taskRound;
	Timer timer;
	String socId;
	// Last list received from the server; it is reassigned on every poll.
	List<Object> list = new ArrayList<Object>();
	private List<String> listImgs = new ArrayList<String>();
	// A value of 0 means "scroll to the bottom after the next load". It starts at 0 and is reset
	// to 0 after a successful send.
	int lastIndex = 0;
	private String[] fileKeys ;
	private static String requestURL = "http://server.example:8080/app/upload/uploadImgeList";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talking);
		socId=getIntent().getStringExtra("socId");
		initHead_default(this);
		initView();
		openThread();
	}

	@Override
	protected void initHead_default(Activity activitys) {
		super.initHead_default(activitys);
		titleText.setText("聊 天");
	}
	
	// Set by initData before each request and read in its callback to decide whether to jump to
	// the last row.
	boolean isLast=true;
	private void initView(){
		inputAllRelativeLayout=(InputAllRelativeLayout)findViewById(R.id.inputAllRelativeLayout);
		// The limit of one matches the single-photo checks elsewhere: photo_num 1 for the chooser
		// and the size check on the camera result.
		inputAllRelativeLayout.setMax(1);
		inputAllRelativeLayout.setOnSend(new SendClick());
		vp_img=(GridView)inputAllRelativeLayout.getImageView();
		vp_img.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell one past the last bitmap opens the camera/gallery popup. For example,
				// with one bitmap, position 1 opens the popup and position 0 previews the existing
				// image.
				if (position == ImageValue.bitmapList.size()) {
					new PopupWindows(TalkingActivity.this, vp_img);
				} else {
					Intent intent = new Intent(TalkingActivity.this,ShowPhotoByLocalActivity.class);
					intent.putExtra("ID", position);
					startActivityForResult(intent, 10);
				}
			}

		});
		
		listView=(PullToRefreshListView)findViewById(R.id.listView);
		initIndicator(listView);
		img_no=(ImageView)findViewById(R.id.img_no);
		adapter=new TalkMsgAdapter(this,userId,commomUtil);
		listView.setAdapter(adapter);
	}

	private void initData(){
		if(lastIndex==0){
			isLast=true;
		}else{
			// Records whether the user is at the bottom before reloading. For example, with 30
			// rows a last visible position of 29 keeps following new messages, while 20 leaves the
			// scroll position alone.
			lastIndex=listView.getRefreshableView().getLastVisiblePosition();
			if(lastIndex==0||lastIndex==listView.getRefreshableView().getCount()-1){
				isLast=true;
			}else{
				isLast=false;
			}
		}
		String param="<opType>findChatSociatyList</opType><socId>"+ socId +"</socId>";
		baseInterface.getCcObjectList("", param, new MessageModel(), new CcHandler() {

			@Override
			public void dealMessage(Message msg) {
					// A null result leaves the adapter's current rows in place.
					list = (List<Object>) msg.obj;
					if(list !=null){
						adapter.update(list);
					}
					lastIndex=listView.getRefreshableView().getLastVisiblePosition();
					// The empty-state image appears only when both the adapter and the new result
					// hold no messages.
					if(adapter.getCount()==0&&(list==null||list.size()==0)){
						img_no.setVisibility(View.VISIBLE);
					}else{
						img_no.setVisibility(View.GONE);
					}
					if(isLast){
						listView.getRefreshableView().setSelection(listView.getRefreshableView().getCount()-1);
					}
			}

			@Override
			public void hasNoNet() {
			}
			
		});
	}

	// 每5秒刷新一次聊天记录
	private void openThread(){
		timer = new Timer();
		taskRound = new TaskRound();
		// The zero delay makes the first tick run immediately, and that tick performs the initial
		// load, since onCreate does not call initData directly.
		timer.schedule(taskRound, 0, 5000);
	}
	
	// Called from finish() and onDestroy() to stop polling. The fields are nulled afterwards, so
	// only the first call per timer acts.
	private void closeThread(){
		if(timer==null){
			return;
		}
		timer.cancel();
		taskRound.cancel();
		timer.purge();
		taskRound=null;
		timer=null;
	}

	class TaskRound extends TimerTask{
		@Override
		public void run() {
			// The TimerTask runs on the timer's own thread. Posting to the handler, which was
			// created with the activity on the main thread, moves initData and its list access
			// onto the UI thread.
			handler.sendEmptyMessage(0);
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initData();
		}
	};
	
	private static final int TAKE_PICTURE = 0;
	private String path = "";
	private static final int TAKE_PHOTO = 1;
	public static final int TO_SELECT_PHOTO = 3;

	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File files=new File(FileUtils.SDPATH_USER);
		if(!files.exists()){
			files.mkdir();
		}
		File file = new File(files,
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		// The path is kept in a field because the camera writes to it and onActivityResult reads
		// it afterwards. The file name comes from the current time in milliseconds.
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// Keeps the selection at one image at most; a cancelled shot adds nothing.
			if (resultCode == RESULT_OK && ImageValue.mSelectedImage.size() < 1) {
				ImageValue.mSelectedImage.add(path);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		inputAllRelativeLayout.loading();
	}
	
	class SendClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			saveTextStr=inputAllRelativeLayout.getString();
			int size=ImageValue.mSelectedImage.size();
			// Rejects a send with no images and empty text. The 200-character limit applies
			// whether or not an image is attached.
			if(size==0&&!StringUtil.checkStrNull(saveTextStr)){
				Toast.makeText(TalkingActivity.this, "写点内容或图片再发布吧", Toast.LENGTH_SHORT).show();
			}else if(saveTextStr.length()>200){
				Toast.makeText(TalkingActivity.this, "聊天内容不能超过200字", Toast.LENGTH_SHORT).show();
			}else{
				sendChoose();
			}
		}
	}
	
	public void sendChoose(){
		listImgs=new ArrayList<String>();
		fileKeys=new String[ImageValue.mSelectedImage.size()];
		for(int i=0;i<ImageValue.mSelectedImage.size();i++){
			String imagePath=ImageValue.mSelectedImage.get(i);
			// Takes the file name between the last "/" and the last "." and uploads a .png of that
			// name from FileUtils.SDPATH. For example, "/DCIM/123.jpg" uploads SDPATH + "123.png"
			// rather than the selected file itself.
			String fileName=imagePath.substring(imagePath.lastIndexOf("/")+1,imagePath.lastIndexOf("."));
			listImgs.add(FileUtils.SDPATH+fileName+".png");
			// Every file is sent under the same form field name.
			fileKeys[i]="fileList";
		}
		dgSend = BaseMethodUtil.showDialogLoad(TalkingActivity.this);
		Message msg=Message.obtain();
		// A text-only send skips the upload and fakes a successful reply with empty fileNames, so
		// both cases continue through the same UPLOAD_FILE_DONE path.
		if(listImgs.size()==0){
			msg.what=UPLOAD_FILE_DONE;
			msg.obj="<rt>0</rt><fileNames></fileNames>";
		}else{
			msg.what=TO_UPLOAD_FILE;
		}
		uploadhandler.sendMessage(msg);
	}
	
	@Override
	public void onUploadDone(int responseCode, String message) {
		// Routes the upload result into uploadhandler, so the dialog and toasts are handled in the
		// same place as the text-only path.
		Message msg=Message.obtain();
		msg.what=UPLOAD_FILE_DONE;
		msg.arg1=responseCode;
		msg.obj=message;
		uploadhandler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}

	public void toUploadFile(){
		UploadMoreUtil uploadMoreUtil = UploadMoreUtil.getInstance();
		uploadMoreUtil.setOnUploadMoreProcessListener(this);
		// No extra form fields are sent with the files.
		Map<String, String> condition = new HashMap<String, String>();
		uploadMoreUtil.uploadFileByFileUrls(listImgs,fileKeys, requestURL,condition);
	}
	
	private Handler uploadhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				try {
					toUploadFile();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			case UPLOAD_FILE_DONE:
				// Closes the dialog opened in sendChoose; uploadAll opens its own dialog, dgUp,
				// for the message post.
				dgSend.dismiss();
				String byteStr=msg.obj.toString();
				UploadResultModel up=new UploadResultModel();
				try {
					// rt "0" means success. The returned fileNames, empty when there are no
					// images, become the msgPic of the chat message.
					up=(UploadResultModel)baseInterface.parseObject(byteStr.getBytes(), up);
					if(up!=null){
						String resultS=up.getRt();
						if("0".equals(resultS)){
							uploadAll(up.getFileNames());
						}else{
							Toast.makeText(TalkingActivity.this, "上传失败，错误代码：" + resultS, Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(TalkingActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					}
				}catch (IllegalAccessException e) {
					Toast.makeText(TalkingActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}catch (IllegalArgumentException e) {
					Toast.makeText(TalkingActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}catch (InvocationTargetException e) {
					Toast.makeText(TalkingActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}catch (InstantiationException e) {
					Toast.makeText(TalkingActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}catch (XmlPullParserException e) {
					Toast.makeText(TalkingActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}catch (IOException e) {
					Toast.makeText(TalkingActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			}
			// Every parsing exception is caught and shown as the same generic failure toast, so
			// the send dialog never stays open after a reply arrives.
			super.handleMessage(msg);
		};
	};
	
	private void uploadAll(String fileName){
		dgUp = BaseMethodUtil.showDialogLoad(TalkingActivity.this);
		// 转义用户输入，防止破坏请求的XML结构
		String msgText=saveTextStr.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
		String param="<opType>sendChatSociaty2</opType><userId>"+ userId +"</userId><msgText>"
					+ msgText + "</msgText>"+"<msgPic>" + fileName + "</msgPic>"
							+"<socId>" + socId + "</socId>";
		baseInterface.getCcStringResult("", param, new CcHandler(dgUp) {

			@Override
			public void dealMessage(Message msg) {
				switch(msg.what){
				case 0:
					// Clears the shared image selection and the input bar. lastIndex is set to 0
					// so the reload jumps to the bottom, where the new message appears.
					ImageValue.refresh();
					inputAllRelativeLayout.refresh();
					lastIndex=0;
					initData();
					break;
				default:
					showToastShort("发送失败");
					break;
				}
			}

			@Override
			public void hasNoNet() {
			}
		});
	}
	
	@Override
	public void finish() {
		closeThread();
		ImageValue.refresh();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Destroyed without finish(), e.g. on rotation: the timer would keep polling.
		closeThread();
		super.onDestroy();
	}
	
	// Constructing this popup also shows it. It fills the screen, and any touch on its content
	// dismisses it; onTouch returns false, so the touch still reaches the buttons.
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return false;
				}
			});
			view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// An empty background drawable is set so that outside touches and the back key can
			// dismiss the window on older platform versions.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			final Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			final Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			final Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// The camera result comes back through onActivityResult with TAKE_PICTURE.
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Started without a request code, so the chosen photo is not read in
					// onActivityResult.
					Intent intent = new Intent(TalkingActivity.this,ImageChooseActivity.class);
					intent.putExtra("photo_num",1);
					startActivity(intent);
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

}
