/*
 * Runs the same camera-or-picker, crop and save flow as the square photo base, but the crop aspect
 * is set by w and h and callers may change the popup title. openPicPopup stores the host activity
 * in context and shows the popup. The camera, the picker and the crop screen all report to
 * onActivityResult, which routes a taken or picked image to startPhotoZoom and the crop result to
 * setPicToView. setPicToView fills photoBitmap and picPath and then calls OnPhotoChoose, and
 * finish deletes the saved file and recycles the bitmap.
 */
package com.runner.org.util.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import com.runner.org.imageutil.ImageValue;
import com.runner.org.imageutil.imageloader.ImageChooseActivity;
import com.runner.org.util.FileUtils;
import com.runner.org.util.popup.TakePhotoPopupWindow;

import java.io.File;

public class BasePhotoFragment extends BaseActivity {

	
	// 拍照
	public Bitmap photoBitmap;
	public TakePhotoPopupWindow takePhotoPopupWindow;
	public Activity context;
	public File cameraFile; // 照相机的File对象
	public String picPath;
	public OnPhotoChoose onPhotoChoose;
	public static final int PHOTO_PIC = 0;
	public static final int CAMERE_PIC = 1;// 拍照
	public static final int RESULT_REQUEST_CODE = 2;
	/**
	 * x is the crop width in pixels.
	 */
	public int x = 400, y = 300;
	/**
	 * w and h are the crop aspect ratio; w must not be zero, since startPhotoZoom divides by it.
	 */
	public int w=1,h=1;
	/**
	 * Pushed to the popup on every openPicPopup call, so a change takes effect the next time the
	 * popup opens.
	 */
	public String title="选择照片";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The popup and its handlers are made once, so the picker button keeps the activity from the
	 * first call, while the camera button goes through the context field.
	 */
	public void openPicPopup(final Activity context, View parent) {
		this.context = context;
		if (takePhotoPopupWindow == null) {
			takePhotoPopupWindow = new TakePhotoPopupWindow(context, parent);
			takePhotoPopupWindow.setOnButtonClick(new TakePhotoPopupWindow.OnButtonClick() {

				@Override
				public void clickBtn1() {
					if (hasSdcard()) {
						photo();
					}
					takePhotoPopupWindow.dismiss();
				}

				@Override
				public void clickBtn2() {
					
					Intent intent = new Intent(context, ImageChooseActivity.class);
					intent.putExtra("photo_value", 102);
					context.startActivityForResult(intent, PHOTO_PIC);
					takePhotoPopupWindow.dismiss();
				}

			});
		}
		takePhotoPopupWindow.setPopTitle(title);
		if (!takePhotoPopupWindow.isShowing()) {
			takePhotoPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Needs context set by openPicPopup. The camera writes into a new millisecond-named jpg in
	 * FileUtils.SDPATH, and cameraFile keeps it for the CAMERE_PIC result.
	 */
	public void photo() {
		File sDcim = new File(FileUtils.SDPATH);
		if (!sDcim.exists()) {
			sDcim.mkdirs();
		}
		cameraFile = new File(sDcim, String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		context.startActivityForResult(intent, CAMERE_PIC);
	}

	/**
	 * Returns true only for a mounted external storage; otherwise it shows a short toast, and
	 * false stops the camera from starting.
	 */
	public boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			BaseMethodUtil.getIns(this).showToastShort("没有内存卡");
			return false;
		}
	}

	//暂时不用这个
	String photoPic="";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the request code, so any result carrying code 102 is taken as a picker
		// selection. Its first path is cropped and ImageValue.refresh runs, with a
		// NullPointerException only printed.
		if (resultCode == 102) {
			photoPic = ImageValue.mSelectedImage.get(0);
			File file = new File(ImageValue.mSelectedImage.get(0));
			try{
				startPhotoZoom(Uri.fromFile(file));
				ImageValue.refresh();
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}
		switch (requestCode) {
		case CAMERE_PIC:
			// A cancelled shot writes no file, so only a taken photo is cropped.
			if (resultCode == RESULT_OK && cameraFile != null) {
				startPhotoZoom(Uri.fromFile(cameraFile));
			}
			break;
		case RESULT_REQUEST_CODE:
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:

			break;
		}
	}
	
	public void setZoomXY(int x,int y){
		this.x=x;
		this.y= y;
		
	}

	/**
	 * Integer division rounds the height down: with x 400, w 3 and h 2 the crop is 400 by 266. A
	 * null uri starts nothing.
	 */
	public void startPhotoZoom(Uri uri) {
		System.out.print(uri);
		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", w);
			intent.putExtra("aspectY", h);
			intent.putExtra("outputX", x);
			// The height follows the aspect, so the frame is saved unstretched: 400x300 for 4:3,
			// 400x400 for 1:1.
			intent.putExtra("outputY", x * h / w);
			// return-data makes the crop send its bitmap back in the intent's data extra, which
			// setPicToView reads.
			intent.putExtra("return-data", true);
			context.startActivityForResult(intent, RESULT_REQUEST_CODE);
		}
	}

	/**
	 * A bitmap in the extras is saved under FileUtils.SDPATH_USER with a millisecond name, its
	 * path is put in picPath, then the listener is called. No bitmap sets picPath to an empty
	 * string and skips the listener.
	 */
	public void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photoBitmap = extras.getParcelable("data");
			if (photoBitmap != null) {
				picPath = FileUtils
						.saveBitmap(photoBitmap, FileUtils.SDPATH_USER, ""
								+ System.currentTimeMillis(), ".jpg");
				if (onPhotoChoose != null) {
					onPhotoChoose.onResult();
				}
			} else {
				picPath = "";
			}
		}
	}

	/**
	 * Fires only after a crop was saved, with photoBitmap and picPath already set.
	 */
	public interface OnPhotoChoose {
		public void onResult();
	}

	@Override
	public void finish() {
		// The saved crop is deleted and photoBitmap is recycled, so neither may be used after
		// finish.
		if (picPath != null) new File(picPath).delete();
		if(photoBitmap!=null)
			photoBitmap.recycle();
		super.finish();
	}

	public void setOnPhotoChoose(OnPhotoChoose onPhotoChoose) {
		this.onPhotoChoose = onPhotoChoose;
	}
	
}
