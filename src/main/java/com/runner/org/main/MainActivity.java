/*
 * Shows the app's four-page home screen: after a two-second background wait it builds the bottom
 * bar and a ViewPager of fragments, then checks the database for the user's last sport record and
 * reopens SportMainActivity if that record is unfinished. Control runs from onCreate to a
 * background thread, then to handelr (initView, initTitleBack, initViewPager, checkLast), then to
 * a second background thread and finally to checkLastHandler, which closes the SportDBManager. The
 * bottom bar and the pager share positionCode, the selected page index, which is kept across
 * re-creation through the saved-instance Bundle.
 */
package com.runner.org.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.main.base.BaseFragment1;
import com.runner.org.main.base.BaseFragment3;
import com.runner.org.main.base.BaseFragment4;
import com.runner.org.sport.SportDBManager;
import com.runner.org.sport.SportMainActivity;
import com.runner.org.sport.SportModel;
import com.runner.org.util.StringUtil;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
	/**
	 * Message codes for checkLastHandler; DEFAULT equals the what value of a fresh
	 * Message.obtain(), so a record whose isPause is none of 0, 1 or 100 reaches the default
	 * branch and nothing is opened.
	 */
	static final int DEFAULT = 0;
	static final int START = 100;
	static final int PAUSE = 2;
	ProgressDialog pd;
	MyPagerAdapter pageAdapter;
	public MyViewPager viewPager;
	/**
	 * Selected page index, which also decides which bottom tab is highlighted; 3 makes the fourth
	 * page the first one shown on a fresh start.
	 */
	public int positionCode = 3;

	public static boolean req_start = true;
	/**
	 * Page indices given to MyOnClickListener; TITLE_2 does not switch pages but opens
	 * SportMainActivity.
	 */
	public static final int TITLE_1 = 0;
	public static final int TITLE_2 = 1;
	public static final int TITLE_3 = 2;
	public static final int TITLE_4 = 3;

	public RelativeLayout bottom_1, bottom_2, bottom_3, bottom_4;
	public ImageView bottom_img_1, bottom_img_2, bottom_img_3, bottom_img_4;

	SportDBManager sportDBManager;
	SportModel lastSportModel = new SportModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_main);
		// On re-creation only the page index is restored and no dialog is shown, so pd stays null
		// and the fourth fragment receives null.
		if (savedInstanceState != null) {
			positionCode = savedInstanceState.getInt("positionCode", 3);
		} else {
			pd = ProgressDialog.show(MainActivity.this, "亲~~~", "正在加载程序页面,请稍后...",
					true);
		}
		setVoiceName();
		sportDBManager = new SportDBManager(MainActivity.this);
		// The query runs off the main thread, and the 2000 ms sleep keeps the loading dialog up
		// before handelr, created on the main thread, builds the views; checkLast later overwrites
		// this lastSportModel.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					lastSportModel = sportDBManager.queryLast(userId);
					Thread.sleep(2000);
					handelr.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 检测是否存在最后一次的记录 */
	private void checkLast() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				lastSportModel = sportDBManager.queryLast(userId);
				Message msg = Message.obtain();
				// A missing record is handled like a finished run.
				if (lastSportModel == null) {
					msg.what = START;
				} else if (lastSportModel.isPause == 0) {
					msg.what = PAUSE;
				} else if (1 == lastSportModel.isPause) {
					msg.what = PAUSE;
				} else if (100 == lastSportModel.isPause) {// 表示结束了
					msg.what = START;
				}
				checkLastHandler.sendMessage(msg);
			}
		}).start();
	}

	private void setVoiceName() {
		// When the "voiceSex" preference is empty, "female" is stored so later launches find it;
		// MineFrament writes the same static from a separate "voiceName" key.
		ImageLoaderApp.voiceName = commomUtil.getDefaultValue("voiceSex");
		if (!StringUtil.checkStrNull(ImageLoaderApp.voiceName)) {
			ImageLoaderApp.voiceName = "female";
			commomUtil.setDefaultValue("voiceSex", "female");
		}
	}

	/**
	 * initView must come first, because initTitleBack fills the bottom_img views and the page
	 * selection in initViewPager calls changeTitleByPosition on the bottom_ layouts.
	 */
	private Handler handelr = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			initView();

			initTitleBack(new int[] { R.mipmap.qzhd, R.mipmap.ksrp,
					R.mipmap.hdbm, R.mipmap.wd });
			initViewPager();
			checkLast();
		};
	};

	@Override
	public void onBackPressed() {
		commomUtil.exitAPP();
	}

	/**
	 * Closes the database after every result, including DEFAULT; checkLast runs once per handelr
	 * message, so this instance does not query sportDBManager again.
	 */
	private Handler checkLastHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case START:
				lastSportModel = null;
				break;
			case PAUSE:
				Intent intent = new Intent(MainActivity.this, SportMainActivity.class);
				intent.putExtra("lastSportModel", lastSportModel);
				startActivity(intent);
				break;
			default:
				break;
			}
			sportDBManager.closeDB();
		};
	};

	public void initView() {
		bottom_1 = (RelativeLayout) findViewById(R.id.bottom_1);
		bottom_2 = (RelativeLayout) findViewById(R.id.bottom_2);
		bottom_3 = (RelativeLayout) findViewById(R.id.bottom_3);
		bottom_4 = (RelativeLayout) findViewById(R.id.bottom_4);

		bottom_1.setOnClickListener(new MyOnClickListener(TITLE_1));
		bottom_2.setOnClickListener(new MyOnClickListener(TITLE_2));
		bottom_3.setOnClickListener(new MyOnClickListener(TITLE_3));
		bottom_4.setOnClickListener(new MyOnClickListener(TITLE_4));

		bottom_img_1 = (ImageView) findViewById(R.id.bottom_img_1);
		bottom_img_2 = (ImageView) findViewById(R.id.bottom_img_2);
		bottom_img_3 = (ImageView) findViewById(R.id.bottom_img_3);
		bottom_img_4 = (ImageView) findViewById(R.id.bottom_img_4);
	}

	/**
	 * Placeholder for page 1; its bottom tab launches SportMainActivity instead of selecting it,
	 * and the entry keeps the other fragments at indices 0, 2 and 3.
	 */
	Fragment fragment = new Fragment();
	BaseFragment1 circleFrament;
	BaseFragment3 eventMainFrament;
	BaseFragment4 mineFrament;

	public void initViewPager() {
		viewPager = (MyViewPager) this.findViewById(R.id.viewPager);
		viewPager.setNoScroll(true);
		List<Fragment> fragments = new ArrayList<>();
		circleFrament = new BaseFragment1(MainActivity.this, userId, commomUtil);
		eventMainFrament = new BaseFragment3(MainActivity.this, userId, commomUtil);
		mineFrament = new BaseFragment4(MainActivity.this, userId, commomUtil, pd);
		fragments.add(circleFrament);
		fragments.add(fragment);
		fragments.add(eventMainFrament);
		fragments.add(mineFrament);
		pageAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pageAdapter);
		// A limit of 4 covers the three neighbours of any page, so all four fragments stay alive
		// while switching tabs.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Moving from page 0 to a different restored page fires onPageSelected, which highlights
		// the matching tab.
		viewPager.setCurrentItem(positionCode);
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			this.index = position;
		}

		@Override
		public void onClick(View v) {
			// The loading dialog is dismissed as soon as startActivity returns.
			if (index == 1) {
				Dialog dialog = commomUtil.showLoadDialog();
				Intent intent = new Intent(MainActivity.this,
						SportMainActivity.class);
				startActivity(intent);
				dialog.dismiss();
			} else {
				viewPager.setCurrentItem(index);
			}
		}
	}

	class MyPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList;

		public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns null only for an empty or absent list, when getCount reports 0 and the pager
			// asks for no items.
			if (fragmentList != null && fragmentList.size() != 0) {
				return fragmentList.get(position);
			}
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int index) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			changeTitleByPosition(index);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("positionCode", positionCode);
	}

	/**
	 * Pages 0, 2 and 3 get C04 on their own tab and C03 on the others; page 1 falls to default,
	 * leaving positionCode and the colours unchanged.
	 */
	public void changeTitleByPosition(int positionCode) {
		switch (positionCode) {
		case 0:
			this.positionCode = positionCode;
			bottom_1.setBackgroundResource(R.color.C04);
			bottom_2.setBackgroundResource(R.color.C03);
			bottom_3.setBackgroundResource(R.color.C03);
			bottom_4.setBackgroundResource(R.color.C03);
			break;
		case 2:
			this.positionCode = positionCode;
			bottom_3.setBackgroundResource(R.color.C04);
			bottom_1.setBackgroundResource(R.color.C03);
			bottom_2.setBackgroundResource(R.color.C03);
			bottom_4.setBackgroundResource(R.color.C03);
			break;
		case 3:
			this.positionCode = positionCode;
			bottom_4.setBackgroundResource(R.color.C04);
			bottom_1.setBackgroundResource(R.color.C03);
			bottom_2.setBackgroundResource(R.color.C03);
			bottom_3.setBackgroundResource(R.color.C03);
			break;
		default:
			break;
		}
	}

	/**
	 * Expects at least four resource ids in bottom-bar order; initView must already have set
	 * bottom_img_1 to bottom_img_4.
	 */
	public void initTitleBack(int[] imageIds) {
		bottom_img_1.setBackgroundResource(imageIds[0]);
		bottom_img_2.setBackgroundResource(imageIds[1]);
		bottom_img_3.setBackgroundResource(imageIds[2]);
		bottom_img_4.setBackgroundResource(imageIds[3]);
	}
}
