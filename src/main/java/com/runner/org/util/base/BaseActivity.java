/*
 * Base activity that the app's screens extend to share setup and teardown. onCreate adds the
 * activity to CcActivityStack and binds the shared CommomUtil, from which it reads the stored
 * userId and screen size; onRestart rebinds it and rereads userId, and onDestroy removes the
 * activity from the stack and unregisters every receiver added through addReceivers. The value,
 * user-info, receiver and indicator helpers all go through commomUtil, so they must not run before
 * onCreate. The initHead methods fill the title bar fields from a layout and make the left icon
 * finish the activity passed in.
 */
package com.runner.org.util.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.runner.org.BaseInterface;
import com.runner.org.BaseInterfaceImpl;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.UserInfo;
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.mine.CcActivityStack;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends FragmentActivity {
	protected InputMethodManager manager;
	protected BaseInterface baseInterface = new BaseInterfaceImpl();
	protected ImageLoaderApp app = ImageLoaderApp.getIns(R.mipmap.smallpanel);

	protected DisplayMetrics dm;
	protected float mDensity;
	protected AlertDialog dlg;
	public Dialog dg;

	/** 通用设置 */
	protected CommomUtil commomUtil;

	/** 屏幕宽度（像素） */
	public int w1;
	/** 屏幕高度（像素） */
	public int h1;

	/** 动态注册的广播接收器 */
	public Map<String, BroadcastReceiver> broadcastReceiverMap = new HashMap<String, BroadcastReceiver>();

	/** 用户id */
	protected String userId;

	/**
	 * Title bar views stay null until an initHead method looks them up, and each method fills only
	 * the views its layout variant uses.
	 */
	protected ImageView title_left;
	protected Button right_btn;
	protected Button left_btn;
	protected TextView titleText;

	protected Button title_right_button;
	protected ImageView title_right_image;

	protected LinearLayout title_right_linear1;
	protected Button title_right_linear1_btn1;
	protected Button title_right_linear1_btn2;

	/**
	 * 将一个view绑定触摸事件，按下时显示一张图片，松开时显示另一张图片
	 */
	public void setButtonFocusChanged(View inView, final int bg_pic,
									  final int bg_down_pic) {

		// Unlike the static BaseMethodUtil version, the normal background is not set up front, so
		// the view keeps its layout background until the first release.
		inView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(bg_down_pic);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(bg_pic);
				}
				// Returning false leaves the touch unconsumed, so the view's own click and
				// long-press handling still runs after the background swap.
				return false;
			}
		});
	}

	/**
	 * 显示提示语
	 * @param text
	 */
	public void showToast(String text) {
		// Both toast methods show a short toast through the shared BaseMethodUtil; getIns(this)
		// first rebinds that singleton to this activity so the toast uses this context.
		BaseMethodUtil.getIns(this).showToastShort(text);
	}

	/**
	 * 显示提示语
	 */
	public void showToastShort(String text) {
		BaseMethodUtil.getIns(this).showToastShort(text);
	}

	/**
	 * commomUtil is assigned in onCreate, so this and the other delegating helpers throw
	 * NullPointerException if called earlier, for example from a field initializer.
	 */
	public String getDefaultValue(String valueName) {
		return commomUtil.getDefaultValue(valueName);
	}

	public void setDefaultValue(String valueName, String value) {
		commomUtil.setDefaultValue(valueName, value);
	}

	public UserInfo getUserInfo() {
		return commomUtil.getUserInfo();
	}

	public void setUserInfo(UserInfo userInfo) {
		commomUtil.setUserInfo(userInfo);
	}

	public String getUserInfoValue(String valueName) {
		return commomUtil.getUserInfoValue(valueName);
	}

	public void setUserInfoValue(String valueName, String value) {
		commomUtil.setUserInfoValue(valueName, value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered right after super so the stack holds every live screen; onDestroy removes it
		// again.
		CcActivityStack.create().addActivity(this);

		commomUtil = CommomUtil.getIns(this);
		// The stored user id is read once here and refreshed only in onRestart, so a change made
		// while this activity stays in front is not seen in userId.
		userId = commomUtil.getDefaultValue("userId");
		// 获取屏幕的宽度和高度
		w1 = commomUtil.screenWidth;
		h1 = commomUtil.screenHeight;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager mAudioManager;
		// Volume keys change the music stream by one step with the system volume panel shown, e.g.
		// level 5 becomes 6 on volume up, then return true so the framework does not handle the
		// key again; every other key goes to super.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			int voice = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voice+1, AudioManager.FLAG_SHOW_UI);
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			int voice = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voice-1, AudioManager.FLAG_SHOW_UI);
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Receivers added via addReceivers are unregistered here, so subclasses need not
		// unregister them themselves.
		CcActivityStack.create().removeActivity(this);
		clearReceiver();
		super.onDestroy();
	}

	/**
	 * 设置listView的刷新组件。
	 * */
	public void initIndicator(final PullToRefreshBase listView) {
		commomUtil.initIndicatorPullToRefresh(listView);
	}

	/**
	 * 调用初始化标题title的方法.
	 */
	protected void initHead_default(final Activity activitys) {

		// Must run after the activity's content view contains title_left and titleText;
		// findViewById returns null otherwise and setOnClickListener throws. The back icon
		// finishes the activity passed in, which need not be this one.
		title_left = (ImageView) activitys.findViewById(R.id.title_left);

		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				activitys.finish();
			}
		});

		titleText = (TextView) activitys.findViewById(R.id.titleText);
	}
	protected void initHead_button(final Activity activitys) {

		// Same as initHead_default, plus showing title_right_button; its click listener is left
		// for the caller to attach.
		title_left = (ImageView) activitys.findViewById(R.id.title_left);

		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activitys.finish();
			}
		});

		titleText = (TextView) activitys.findViewById(R.id.titleText);

		title_right_button = (Button) activitys.findViewById(R.id.title_right_button);
		title_right_button.setVisibility(View.VISIBLE);
	}
	protected void initHead_image(final Activity activitys) {

		// Same as initHead_default, plus showing title_right_image, whose listener the caller
		// attaches.
		title_left = (ImageView) activitys.findViewById(R.id.title_left);

		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activitys.finish();
			}
		});

		titleText = (TextView) activitys.findViewById(R.id.titleText);

		title_right_image = (ImageView) activitys.findViewById(R.id.title_right_image);
		title_right_image.setVisibility(View.VISIBLE);
	}
	protected void initHead_double_button(Activity activitys) {

		title_left = (ImageView) activitys.findViewById(R.id.title_left);

		// The parameter is not final here, so it is copied into a final local for the anonymous
		// listener to capture.
		final Activity act = activitys;
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				act.finish();
			}
		});

		titleText = (TextView) activitys.findViewById(R.id.titleText);

		// Both right-hand buttons are shown; title_right_linear1 itself is never looked up, so its
		// own visibility comes from the layout.
		title_right_linear1_btn1 = (Button) activitys.findViewById(R.id.title_right_linear1_btn1);
		title_right_linear1_btn1.setVisibility(View.VISIBLE);
		title_right_linear1_btn2 = (Button) activitys.findViewById(R.id.title_right_linear1_btn2);
		title_right_linear1_btn2.setVisibility(View.VISIBLE);

	}

	/*************************初始化标题栏2********************************************/
	protected void initHead2_default(final Activity activitys) {

		// Second title bar style: besides the back icon and title, it shows left_btn and
		// right_btn, which the caller wires up.
		title_left = (ImageView) activitys.findViewById(R.id.title_left);

		final Activity act = activitys;
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				act.finish();
			}
		});

		titleText = (TextView) activitys.findViewById(R.id.titleText);

		left_btn = (Button) activitys.findViewById(R.id.left_btn);
		left_btn.setVisibility(View.VISIBLE);

		right_btn = (Button) activitys.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
	}
	protected void initHead2_button(final Activity activitys) {

		title_left = (ImageView) activitys.findViewById(R.id.title_left);

		final Activity act = activitys;
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				act.finish();
			}
		});

		titleText = (TextView) activitys.findViewById(R.id.titleText);

		left_btn = (Button) activitys.findViewById(R.id.left_btn);
		left_btn.setVisibility(View.VISIBLE);

		right_btn = (Button) activitys.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);

		// Adds title_right_button to the second-style bar set up above.
		title_right_button = (Button) activitys.findViewById(R.id.title_right_button);
		title_right_button.setVisibility(View.VISIBLE);
	}
	protected void initHead2_imageView(final Activity activitys) {

		title_left = (ImageView) activitys.findViewById(R.id.title_left);

		final Activity act = activitys;
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				act.finish();
			}
		});

		titleText = (TextView) activitys.findViewById(R.id.titleText);

		left_btn = (Button) activitys.findViewById(R.id.left_btn);
		left_btn.setVisibility(View.VISIBLE);

		right_btn = (Button) activitys.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);

		// Adds title_right_image to the second-style bar set up above.
		title_right_image = (ImageView) activitys.findViewById(R.id.title_right_image);
		title_right_image.setVisibility(View.VISIBLE);
	}
	/**************************end****************************************************/
	protected void regBroadcastReceiver(){
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush resume and pause calls are paired with the activity lifecycle on every screen that
		// extends this class.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The CommomUtil singleton may have been rebound to another activity while this one was
		// stopped, so it is pointed back here before use.
		commomUtil.setContext(this);
		// Reread so a user id stored by another screen in the meantime is picked up.
		userId = commomUtil.getDefaultValue("userId");
	}

	/**
	 * 添加到接收器队列中
	 * @param brName
	 * @param broadcastReceiver
	 */
	public void addReceivers(String brName, BroadcastReceiver broadcastReceiver) {
		// Receivers are keyed by their action name: a second call with a name already present is
		// ignored, even with a different receiver, which then is never registered.
		if (!broadcastReceiverMap.containsKey(brName)) {
			commomUtil.registerReceiver(broadcastReceiver, brName);
			broadcastReceiverMap.put(brName, broadcastReceiver);
		}
	}

	/**
	 * 清除 broadcastReceiverMap 中全部的 广播接收器
	 */
	public void clearReceiver() {
		for (String key : broadcastReceiverMap.keySet()) {
			BroadcastReceiver broadcastReceiver = broadcastReceiverMap.get(key);
			if (broadcastReceiver != null) {
				try {
					// Failures while unregistering are swallowed so one receiver that cannot be
					// unregistered does not stop the rest from being released.
					unregisterReceiver(broadcastReceiver);
				} catch (Exception e) {
				}
			}
		}
		// Cleared after the loop rather than during it, which would throw
		// ConcurrentModificationException; afterward the same names can be added again.
		broadcastReceiverMap.clear();
	}
}
