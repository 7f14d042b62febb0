/*
 * Screen for writing a post with text and up to MAX pictures, kept in the shared lists
 * ImageValue.mSelectedImage (paths) and ImageValue.bitmapList (thumbnails). Each onResume reloads
 * the thumbnails on a worker thread, writes a compressed PNG copy of each picture into
 * FileUtils.SDPATH, and hands the thumbnails back through uploadhandler as LOADED. Send uploads
 * those PNG files with UploadMoreUtil, or skips straight to an empty result when there are none.
 * When UPLOAD_FILE_DONE arrives, it sends an addPost request with the returned file names and the
 * escaped text. On success it clears the shared selection, broadcasts TopicDetail and closes.
 */
package com.runner.org.topic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.runner.org.R;
import com.runner.org.entity.UploadResultModel;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.imageutil.imageloader.ImageChooseActivity;
import com.runner.org.imageutil.imageloader.ShowPhotoByLocalActivity;
import com.runner.org.util.FileUtils;
import com.runner.org.util.StringUtil;
import com.runner.org.util.UploadMoreUtil;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.popup.TakePhotoPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发帖：文字和最多9张图片（ImageValue.mSelectedImage），图片先上传，再用 addPost 发到空间 topicId
 */
public class PostCreateActivity extends BaseActivity implements
		UploadMoreUtil.OnUploadMoreProcessListener {

	/**
	 * Message codes for uploadhandler: TO_UPLOAD_FILE starts the upload, UPLOAD_FILE_DONE carries
	 * the reply text, and LOADED carries the new thumbnail list.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;
	private static final int LOADED = 3;
	/**
	 * Request code for the camera intent; onActivityResult checks it.
	 */
	private static final int TAKE_PICTURE = 0;
	/**
	 * Largest number of pictures in a post. It is also passed to the picker as photo_num and is
	 * the grid position at which the add cell is hidden.
	 */
	private static final int MAX = 9;
	private static String requestURL = "http://www.app.example:8080/api/upload/uploadImgeList";

	/**
	 * Id of the space being posted to, read from the topicId extra and sent as socId in addPost.
	 */
	String topicId;
	EditText save_text;
	GridView noScrollgridview;
	GridAdapter adapter;
	TakePhotoPopupWindow popupWindow;
	Dialog dgSend;
	/**
	 * Text captured when send is tapped; uploadAll reads it only after the upload finishes, so
	 * edits made during the upload are not sent.
	 */
	String saveTextStr;
	/**
	 * Output file of the last camera request; onActivityResult adds it to the selection on
	 * RESULT_OK.
	 */
	private String path = "";
	/**
	 * PNG paths to upload, rebuilt on each send; fileKeys holds the form name for each entry, in
	 * the same order.
	 */
	private List<String> list = new ArrayList<String>();
	private String[] fileKeys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_post_create);
		topicId = getIntent().getStringExtra("topicId");
		initHead_default(this);
		titleText.setText("发 帖");
		save_text = (EditText) findViewById(R.id.save_text);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		adapter = new GridAdapter();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 最后一格是添加图片
				if (position == ImageValue.bitmapList.size()) {
					openPopup();
				} else {
					// Any cell other than the last opens the full-size viewer, with the cell index
					// passed as ID.
					Intent intent = new Intent(PostCreateActivity.this, ShowPhotoByLocalActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		Button send = (Button) findViewById(R.id.activity_selectimg_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTextStr = save_text.getText().toString();
				// Sending is refused only when there are no pictures and checkStrNull reports the
				// text empty; text alone or pictures alone is enough.
				if (ImageValue.mSelectedImage.size() == 0 && !StringUtil.checkStrNull(saveTextStr)) {
					showToastShort("写点内容或照片再发布吧");
				} else {
					sendChoose();
				}
			}
		});
	}

	private void openPopup() {
		// The popup is built on the first tap and reused afterwards.
		if (popupWindow == null) {
			popupWindow = new TakePhotoPopupWindow(this, noScrollgridview);
			popupWindow.setOnButtonClick(new TakePhotoPopupWindow.OnButtonClick() {
				@Override
				public void clickBtn1() {
					photo();
					popupWindow.dismiss();
				}

				@Override
				public void clickBtn2() {
					Intent intent = new Intent(PostCreateActivity.this, ImageChooseActivity.class);
					intent.putExtra("photo_num", MAX);
					startActivity(intent);
					popupWindow.dismiss();
				}
			});
		}
		popupWindow.showAtLocation(noScrollgridview, Gravity.BOTTOM, 0, 0);
	}

	public void photo() {
		// The file name is the current time in milliseconds plus .jpg, and the camera writes the
		// image straight into that file through EXTRA_OUTPUT.
		File dir = new File(FileUtils.SDPATH_USER);
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		path = file.getPath();
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The photo is added only while the selection has room, so a capture that would be the
		// tenth picture is dropped. onResume runs after this method and calls loading, so the grid
		// then shows the new picture.
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && ImageValue.mSelectedImage.size() < MAX) {
			ImageValue.mSelectedImage.add(path);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including after the camera or the picker, so the
		// grid is rebuilt from ImageValue.mSelectedImage each time.
		loading();
	}

	/** 选中的图片压缩后存为 FileUtils.SDPATH/<文件名>.png，供表格显示和上传 */
	private void loading() {
		// dg is inherited from BaseActivity; the LOADED case dismisses it.
		dg = BaseMethodUtil.showDialogLoad(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Bitmap> bitmaps = new ArrayList<Bitmap>();
				// The loop walks a copy, so changes to the shared list from the main thread cannot
				// break it.
				for (String str : new ArrayList<String>(ImageValue.mSelectedImage)) {
					try {
						Bitmap bm = ImageValue.revitionImageSize(str);
						bitmaps.add(bm);
						// The PNG name comes from fileName, so /a/b/IMG_1.jpg is saved as SDPATH +
						// IMG_1.png, which is the same path sendChoose later uploads. A picture
						// that fails to load or save is logged and left out of the thumbnails.
						FileUtils.saveBitmap(bm, FileUtils.SDPATH, fileName(str), ".png");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The bitmaps go back to the main thread, where the handler swaps them into the
				// shared list that the adapter reads.
				uploadhandler.sendMessage(uploadhandler.obtainMessage(LOADED, bitmaps));
			}
		}).start();
	}

	private static String fileName(String path) {
		// Takes the text between the last slash and the last dot, so /sd/photo/123.jpg gives 123.
		// If a path has no dot after its last slash, substring throws.
		return path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
	}

	public void sendChoose() {
		// Builds the upload list from the current selection, in the same order, pointing at the
		// PNG copies that loading made.
		list = new ArrayList<String>();
		fileKeys = new String[ImageValue.mSelectedImage.size()];
		for (int i = 0; i < ImageValue.mSelectedImage.size(); i++) {
			list.add(FileUtils.SDPATH + fileName(ImageValue.mSelectedImage.get(i)) + ".png");
			// Every file is sent under the same form name, fileList.
			fileKeys[i] = "fileList";
		}
		dgSend = BaseMethodUtil.showDialogLoad(this);
		Message msg = Message.obtain();
		// 没有图片时不上传，直接发文字
		if (list.size() == 0) {
			msg.what = UPLOAD_FILE_DONE;
			// With no pictures, the message carries a reply with rt 0 and empty fileNames, so
			// UPLOAD_FILE_DONE goes straight to uploadAll with no picture names.
			msg.obj = "<rt>0</rt><fileNames></fileNames>";
		} else {
			msg.what = TO_UPLOAD_FILE;
		}
		// Both cases go through the handler, so UPLOAD_FILE_DONE is handled the same way whether
		// or not files were uploaded.
		uploadhandler.sendMessage(msg);
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	private Handler uploadhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADED:
				dg.dismiss();
				// The previous thumbnails are recycled before the list is replaced, and
				// notifyDataSetChanged right after redraws the grid with the new ones.
				for (Bitmap bm : ImageValue.bitmapList) bm.recycle();
				ImageValue.bitmapList.clear();
				ImageValue.bitmapList.addAll((List<Bitmap>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case TO_UPLOAD_FILE:
				UploadMoreUtil uploadMoreUtil = UploadMoreUtil.getInstance();
				uploadMoreUtil.setOnUploadMoreProcessListener(PostCreateActivity.this);
				// The upload runs on the application's thread pool, and its result comes back
				// through onUploadDone.
				uploadMoreUtil.uploadFileByFileUrls(list, fileKeys, requestURL, new HashMap<String, String>());
				break;
			case UPLOAD_FILE_DONE:
				dgSend.dismiss();
				UploadResultModel up = null;
				try {
					// msg.obj is either the server reply or an error text. A parse exception
					// leaves up null, which leads to the failure toast.
					up = (UploadResultModel) baseInterface.parseObject(
							String.valueOf(msg.obj).getBytes(), new UploadResultModel());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only rt 0 counts as success. The file names are passed unchanged as the pics
				// value of addPost.
				if (up != null && "0".equals(up.getRt())) {
					uploadAll(up.getFileNames());
				} else {
					showToastShort("上传失败");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onUploadDone(int responseCode, String message) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		uploadhandler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}

	private void uploadAll(String fileNames) {
		dg = BaseMethodUtil.showDialogLoad(this);
		// The request is an XML fragment. Only the user's text goes through
		// getStringByEscapeBrackets; the ids and file names are inserted as they are.
		String param = "<opType>addPost</opType><userId>" + userId
				+ "</userId><socId>" + topicId
				+ "</socId><pics>" + fileNames
				+ "</pics><text>" + StringUtil.getStringByEscapeBrackets(saveTextStr) + "</text>";
		baseInterface.getCcStringResult("", param, new CcHandler(dg) {
			@Override
			public void hasNoNet() {
			}

			@Override
			public void dealMessage(Message msg) {
				// what 0 means the post was created.
				switch (msg.what) {
				case 0:
					showToastShort("发布成功");
					// Clearing the shared selection leaves nothing behind for the next post
					// screen. The TopicDetail broadcast lets a listening screen reload.
					ImageValue.refresh();
					sendBroadcast(new Intent("TopicDetail"));
					finish();
					break;
				default:
					showToastShort("发布失败");
					break;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// 选中的图片是全局的，离开时清空
		ImageValue.refresh();
		super.onDestroy();
	}

	/** 已选图片，最后一格为添加，满9张时隐藏 */
	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// There is one more cell than thumbnails, for the add cell. With 9 thumbnails that
			// cell is position 9, and getView hides it.
			return ImageValue.bitmapList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so both the image and the visibility are set on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(PostCreateActivity.this).inflate(
						R.layout.item_published_grida, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			if (position == ImageValue.bitmapList.size()) {
				image.setImageResource(R.mipmap.picadd);
				image.setVisibility(position == MAX ? View.GONE : View.VISIBLE);
			} else {
				image.setImageBitmap(ImageValue.bitmapList.get(position));
				image.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
