/*
 * Lets an activity take a picture from the camera or the in-app picker, crop it square, save the
 * crop under FileUtils.SDPATH_USER and notify a listener. openPicPopup shows a two-button popup
 * and stores the host activity in context. photo and startPhotoZoom then use that context to
 * launch the camera, the picker and the crop screen. Each launch reports back through
 * onActivityResult: a camera shot or a picked image is sent to the crop screen. The crop result
 * goes to setPicToView, which fills photoBitmap and picPath before calling OnPhotoChoose, and
 * finish deletes the saved crop and recycles the bitmap.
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

public class BasePhotoActivity extends BaseActivity {
	// 拍照
	public Bitmap photoBitmap;
	public TakePhotoPopupWindow takePhotoPopupWindow;
	public Activity context;
	public File cameraFile; // 照相机的File对象
	public String picPath;
	public OnPhotoChoose onPhotoChoose;
	/**
	 * Request codes that tell onActivityResult which launched screen is answering: the picker, the
	 * camera or the crop.
	 */
	public static final int PHOTO_PIC = 0;
	public static final int CAMERE_PIC = 1;// 拍照
	public static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Crop output size in pixels, square like the 1:1 crop frame. Change it with setZoomXY before a
	 * crop starts.
	 */
	public int x = 400, y = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The popup and its handlers are built once and reused. So the picker button keeps starting
	 * from the activity passed on the first call, while the camera button goes through the context
	 * field. The popup is shown at the bottom of parent only if it is not already showing.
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
		if (!takePhotoPopupWindow.isShowing()) {
			takePhotoPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Requires context to be set, as openPicPopup does. The camera writes the full image to a new
	 * jpg named by the current milliseconds, kept in cameraFile so the CAMERE_PIC result can crop
	 * it.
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

	public boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only a mounted external storage counts; any other state shows a short toast and returns
		// false, so the camera is not started.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			BaseMethodUtil.getIns(this).showToastShort("没有内存卡");
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 102 is checked before the request code, so a picker result is handled
		// whatever request code it came back with. The first path in ImageValue.mSelectedImage is
		// cropped, then ImageValue.refresh runs, and a NullPointerException from either step is
		// only printed.
		if (resultCode == 102) {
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
		// The crop returns its bitmap inside the intent because startPhotoZoom asks for
		// return-data.
		case RESULT_REQUEST_CODE:
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void setZoomXY(int x,int y){
		this.x=x;
		this.y= y;
		
	}

	/**
	 * Sends the image to the system crop action with a 1:1 frame and an output size of x by y, 400
	 * by 400 by default; a null uri starts nothing.
	 */
	public void startPhotoZoom(Uri uri) {
		System.out.print(uri);
		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", x);
			intent.putExtra("outputY", y);
			intent.putExtra("return-data", true);
			context.startActivityForResult(intent, RESULT_REQUEST_CODE);
		}
	}

	/**
	 * Reads the bitmap from the data extra. When present, it is saved with a millisecond name, its
	 * path is kept in picPath, then the listener is told. A missing bitmap sets picPath to an
	 * empty string without notifying, and missing extras change nothing.
	 */
	private void setPicToView(Intent picdata) {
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
	 * Called only after a crop was saved, so photoBitmap and picPath are already set when onResult
	 * runs.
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
