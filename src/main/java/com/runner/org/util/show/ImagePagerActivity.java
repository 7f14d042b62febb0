/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching intent, one
 * ImageDetailFragment per page, with a "current of total" indicator. The intent also gives the
 * start page, whether a save button appears, and whether a sticker image can be saved.
 * pagerPosition follows the visible page and picks the URL that download() fetches on a worker
 * thread. The result comes back to the UI thread through handler as a toast. When a photo wall id
 * is present, each successful save also sends a downloadPhoto request to the server.
 */
package com.runner.org.util.show;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.runner.org.ActivityCollector;
import com.runner.org.R;
import com.runner.org.util.FileUtils;
import com.runner.org.util.StringUtil;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.mine.CcHandler;

import java.io.IOException;

public class ImagePagerActivity extends BaseActivity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	private static final String STATE_POSITION = "STATE_POSITION";
	private HackyViewPager mPager;
	/**
	 * Index of the page on screen; onPageSelected and a restored state update it, and download()
	 * reads it to choose the URL.
	 */
	private int pagerPosition;
	private TextView indicator;
	private TextView save;
	private String[] urls;
	private int isDownLoad; // 是否显示下载按钮,1-是，0-不是
	private int hasSticker; // 拍照壁纸多否有贴纸，0-没有，1-有,当没有的时候不显示下载贴纸的按钮
	/**
	 * Static, so one bitmap is shared by every instance; the sticker button saves it, and
	 * onDestroy recycles and clears it.
	 */
	public static Bitmap bitmapForStick;// 图片的bitmap对象用来下载贴纸
	private String photoWallId="";//照片墙ID
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		ActivityCollector.activities.add(this);
		// Start page from the intent, defaulting to the first image; a saved state read further
		// down overrides it.
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		photoWallId=getIntent().getStringExtra("photoWallId");
		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), urls);
		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);
		save = (TextView) findViewById(R.id.save);
		// The key read is "isDownload"; any value other than 0 shows the save button and reads
		// hasSticker, which only the popup opened from that button uses.
		isDownLoad = getIntent().getIntExtra("isDownload", 0);
		if (isDownLoad == 0)
			save.setVisibility(View.GONE);
		else {
			hasSticker = getIntent().getIntExtra("hasSticker", 0);
			save.setVisibility(View.VISIBLE);
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new PopupWindows(ImagePagerActivity.this, v);
				}

			});
		}
		// The format takes a one-based page number and the page count; the listener below
		// refreshes it, so selecting index 2 of 5 passes 3 and 5.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager
				.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				pagerPosition = arg0;
				CharSequence text = getString(R.string.viewpager_indicator,
						arg0 + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// A saved position comes from onSaveInstanceState and wins over the intent's start index
		// after a recreation.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(pagerPosition);
	}
	/**
	 * 下载图片
	 */
	public void download() {
		// The fetch runs off the UI thread; its text is handed to handler so the toast is shown on
		// the thread that created handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String msgText = "";
				Message msg = Message.obtain();
				try {
					// The timestamp names the local file, so saving one image twice gives two
					// separate files.
					Uri uri = FileUtils
							.getUriByHttpUrl(
									urls[pagerPosition],
									FileUtils.SDPATH_USER,
									System.currentTimeMillis() + ".png");
					// A null Uri and an IOException both end in the same error text.
					if (uri == null)
						msgText = "下载错误!";
					else {
						msgText = "下载成功,请到" + FileUtils.SDPATH_USER + "下查看!";
						// The server is told only after a successful save, and only when
						// StringUtil.checkStrNull accepts photoWallId; this call runs on the
						// worker thread.
						if (StringUtil.checkStrNull(photoWallId)) {
							downloadPhoto(photoWallId);
						}
					}
				} catch (IOException e) {
					msgText = "下载错误!";
					e.printStackTrace();
				}
				msg.obj = msgText;
				handler.sendMessage(msg);
			}

		}).start();
	}
	
	/**
	 * 下载照片墙照片
	 * @param photoWallIds-photoWall的id,拍照壁纸的下载时用
	 */
	public void downloadPhoto(String photoWallIds) {
		// The request body is the id wrapped in XML elements; the handler ignores both the reply
		// and a missing network.
		String param = "<opType>downloadPhoto</opType><photoWallId>" +photoWallIds+"</photoWallId>";
		baseInterface.getCcStringResult("", param, new CcHandler() {
			@Override
			public void hasNoNet() {
			}

			@Override
			public void dealMessage(Message msg) {

			}
		});
	}
	
	/**
	 * Created along with the activity on the UI thread; each message's obj is the text to toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(ImagePagerActivity.this, msg.obj.toString(),
					Toast.LENGTH_SHORT).show();
		};
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current page index is added; onCreate reads it back under STATE_POSITION.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] fileList;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null array gives an empty pager instead of failing.
			return fileList == null ? 0 : fileList.length;
		}

		/**
		 * The adapter calls this for each page it needs, building a fresh fragment from that
		 * page's URL.
		 */
		@Override
		public Fragment getItem(int position) {
			String url = fileList[position];
			return ImageDetailFragment.newInstance(url);
		}

	}

	@Override
	protected void onDestroy() {
		// The activity leaves ActivityCollector's list here, matching the add in onCreate.
		ActivityCollector.activities.remove(this);
		if (bitmapForStick != null) {
			bitmapForStick.recycle();
			bitmapForStick = null;
		}
		super.onDestroy();
	}

	/**
	 * Full-screen bottom sheet with a save-image button, an optional save-sticker button and
	 * cancel; constructing it also shows it at once.
	 */
	public class PopupWindows extends PopupWindow {
		@SuppressLint("ResourceAsColor")
		public PopupWindows(final Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			// Touches that reach the root view close the popup; returning false leaves the event
			// unconsumed.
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

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable is set so that focus and outside touches can dismiss the
			// popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Anchored to the bottom of the parent's window, with width and height both filling
			// the screen.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			((LinearLayout) view.findViewById(R.id.l1))
					.setVisibility(View.GONE);
			// The first row is hidden and the camera button is reused as "download image".
			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			bt1.setText("下载图片");
			bt1.setTextColor(getResources().getColor(R.color.C05));
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			LinearLayout l3=(LinearLayout) view.findViewById(R.id.l3);
			// The photo button is reused for the sticker only when hasSticker is 1; otherwise its
			// row l3 is hidden.
			if(hasSticker==1){
				Button bt2 = (Button) view
						.findViewById(R.id.item_popupwindows_Photo);
				bt2.setTextColor(getResources().getColor(R.color.C05));
				bt2.setText("下载贴纸图");
				bt2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 保存贴纸图
						String pic = FileUtils
								.saveBitmap(bitmapForStick, FileUtils.SDPATH_USER,
										System.currentTimeMillis() + "",
										".jpg");
						// saveBitmap's returned path is checked; on success the toast names the
						// folder and the server is told when a photo wall id is present, and the
						// popup closes in every case.
						if (StringUtil.checkStrNull(pic)) {
							Toast.makeText(
									mContext,
									"下载成功,请到" + FileUtils.SDPATH_USER + "下查看!",
									Toast.LENGTH_SHORT).show();
							if (StringUtil.checkStrNull(photoWallId)) {
								downloadPhoto(photoWallId);
							}
						}
						dismiss();
					}
				});
			}else{
				l3.setVisibility(View.GONE);
			}
			bt1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// download() saves the page visible now, since it reads pagerPosition.
					download();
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
