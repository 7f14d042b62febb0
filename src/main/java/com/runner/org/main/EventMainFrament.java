/*
 * Shows three event pages, one EventFragment for each type 0, 1 and 2, in a ViewPager with a title
 * row and a sliding cursor image beneath it. A title tap recolours the titles and moves the pager.
 * Any page change, by tap or swipe, slides the cursor and recolours the titles through
 * MyOnPageChangeListener. The cursor geometry computed in InitImageView must exist before the
 * listener is created, since the listener captures it in its field initialisers.
 */
package com.runner.org.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.event.db.EventDBManager;
import com.runner.org.event.fragment.EventFragment;
import com.runner.org.util.common.CommomUtil;

import java.util.ArrayList;
import java.util.List;

public class EventMainFrament extends Fragment {
	private ViewPager viewPager;
	private TextView title1, title2, title3;
	private ImageView imageView;

	private int currIndex = 0;
	private int bmpW;
	/**
	 * Left margin that centres the cursor image inside one tab slot; set in InitImageView.
	 */
	private int offset = 0;
	private List<EventFragment> fragments;
	private int unSelectedColor,selectedColor;
	/**
	 * Used both as the number of tab slots the screen width is split into and as the pager's
	 * offscreen limit.
	 */
	private final static int pageSize=3;
	EventDBManager manager;
	
	String[] titles = {"活动","旅行", "赛事"};

	Context context;
	String userId;
	CommomUtil commomUtil;

	public EventMainFrament() {
		
	}
	 
	 @SuppressLint("ValidFragment")
	public EventMainFrament(Context context,String userId,CommomUtil commomUtil){
		 this.context = context;
		 this.userId = userId;
		 this.commomUtil = commomUtil;
	 }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_event_pager, null);
		// Created before initView because each EventFragment receives this single manager.
		manager = new EventDBManager(getActivity());
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	 
	private void initView(View view){
		selectedColor = getResources().getColor(R.color.tab_title_pressed_color);
		unSelectedColor = getResources().getColor(R.color.tab_title_normal_color);
		
		// Order matters: colours are read before InitTextView uses them, and offset and bmpW are
		// computed before InitViewPager builds the listener that copies them.
		InitImageView(view);
		InitTextView(view);
		InitViewPager(view);
	}
	
	private void InitViewPager(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.vPager);
		fragments = new ArrayList<>();
		fragments.add(new EventFragment(userId,0,manager));
		fragments.add(new EventFragment(userId,1,manager));
		fragments.add(new EventFragment(userId,2,manager));
		// The adapter uses the activity's fragment manager rather than this fragment's child
		// manager.
		viewPager.setAdapter(new myPagerAdapter(getActivity()
				.getSupportFragmentManager(), fragments));
		// A limit of 3 covers both neighbours of any of the three pages, so all of them stay
		// created while switching.
		viewPager.setOffscreenPageLimit(pageSize);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(0);
	}


	private void InitTextView(View view) {
		title1 = (TextView) view.findViewById(R.id.tab_1);
		title2 = (TextView) view.findViewById(R.id.tab_2);
		title3 = (TextView) view.findViewById(R.id.tab_3);
		
		title1.setTextColor(selectedColor);
		title2.setTextColor(unSelectedColor);
		title3.setTextColor(unSelectedColor);
		
		title1.setText(titles[0]);
		title2.setText(titles[1]);
		title3.setText(titles[2]);

		title1.setOnClickListener(new MyOnClickListener(0));
		title2.setOnClickListener(new MyOnClickListener(1));
		title3.setOnClickListener(new MyOnClickListener(2));
	}

	private void InitImageView(View view) {
		imageView = (ImageView) view.findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.mipmap.tab_selected_bg).getWidth();// 获取图片宽度
		// E.g. a 1080 px screen gives 360 px per tab; with a 120 px cursor image, offset is (360 -
		// 120) / 2 = 120, centring it under the first title.
		offset = (commomUtil.screenWidth / pageSize - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}
	
	class myPagerAdapter extends FragmentPagerAdapter {
		private List<EventFragment> fragmentList;

		public myPagerAdapter(FragmentManager fm,
				List<EventFragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			// position is taken to be within 0..size-1, which holds while getCount returns the list
			// size.
			return (fragmentList == null || fragmentList.size() == 0) ? null
					: fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between the same point of adjacent slots: with the numbers above, 2 * 120 + 120
		 * = 360, one full tab width.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int index) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Starts from the previous slot because currIndex is updated only after this line;
			// e.g. moving from page 0 to 2 slides from 0 to 720 px, and fill-after keeps the
			// cursor there.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* index, 0, 0);
			currIndex = index;
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);
			// A swipe reaches only this listener, so the title colours follow the page here too.
			title1.setTextColor(index == 0 ? selectedColor : unSelectedColor);
			title2.setTextColor(index == 1 ? selectedColor : unSelectedColor);
			title3.setTextColor(index == 2 ? selectedColor : unSelectedColor);
		}
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				title1.setTextColor(selectedColor);
				title2.setTextColor(unSelectedColor);
				title3.setTextColor(unSelectedColor);
				break;
			case 1:
				title2.setTextColor(selectedColor);
				title1.setTextColor(unSelectedColor);
				title3.setTextColor(unSelectedColor);
				break;
			case 2:
				title3.setTextColor(selectedColor);
				title1.setTextColor(unSelectedColor);
				title2.setTextColor(unSelectedColor);
				break;
			}
			// If the page actually changes, setCurrentItem also triggers onPageSelected, which
			// animates the cursor and applies the same colours again.
			viewPager.setCurrentItem(index);
		}
	}

}
