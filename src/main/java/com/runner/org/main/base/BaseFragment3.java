package com.runner.org.main.base;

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
import com.runner.org.util.base.BaseFragment;
import com.runner.org.util.common.CommomUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment3 extends BaseFragment{
	View view;
	Context context;
	String userId;
	CommomUtil commomUtil;
	private ViewPager viewPager;
	private static final int pageSize = 3;
	private List<EventFragment> fragments;
	private int offset = 0;
	private int currIndex = 0;
	private int selectedColor;
	private int unSelectedColor;
	private ImageView imageView;
	private int bmpW;
	String[] titles = { "活动", "旅行", "赛事" };
	private TextView title1;
	private TextView title2;
	private TextView title3;
	EventDBManager eventDBManager;
	public BaseFragment3() {
	}

	@SuppressLint("ValidFragment")
	public BaseFragment3(Context context, String userId, CommomUtil commomUtil) {
		this.context = context;
		this.userId = userId;
		this.commomUtil = commomUtil;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.activity_event_pager, container, false);
		}
		// isPrepared is set before lazyLoads() is called, so it is already true when loading
		// starts.
		isPrepared = true;
		lazyLoads();
		return view;
	}
	
	@Override
	protected void lazyLoad() {
		// initView must run before InitViewPager. The page-change listener reads offset and bmpW
		// when it is constructed, and InitImageView sets them.
		initView(view);
		InitViewPager(view);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The same manager is passed to all three EventFragments and is closed in onDestroy.
		eventDBManager = new EventDBManager(getActivity());
	}

	private void initView(View view) {
		selectedColor = getResources().getColor(R.color.tab_title_pressed_color);
		unSelectedColor = getResources().getColor(R.color.tab_title_normal_color);

		InitImageView(view);
		InitTextView(view);
	}
	
	@SuppressLint("NewApi")
	private void InitViewPager(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.vPager);
		fragments = new ArrayList<EventFragment>();
		fragments.add(new EventFragment(userId,0,eventDBManager));
		fragments.add(new EventFragment(userId,1,eventDBManager));
		fragments.add(new EventFragment(userId,2,eventDBManager));
		
		viewPager.setAdapter(new myPagerAdapter(getActivity()
				.getSupportFragmentManager(), fragments));
		// A limit of 3 is more than the two neighbours any page can have, so all three event pages
		// stay alive once created.
		viewPager.setOffscreenPageLimit(pageSize);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		eventDBManager.closeDB();
	}

	private void InitTextView(View view) {
		title1 = (TextView) view.findViewById(R.id.tab_1);
		title2 = (TextView) view.findViewById(R.id.tab_2);
		title3 = (TextView) view.findViewById(R.id.tab_3);
		
		title1.setTextColor(selectedColor);
		title2.setTextColor(unSelectedColor);
		title3.setTextColor(unSelectedColor);
		
		// Tab positions 0 to 2 match the EventFragment types 0 to 2 created in InitViewPager.
		title1.setText(titles[0]);
		title2.setText(titles[1]);
		title3.setText(titles[2]);
		
		title1.setOnClickListener(new MyOnClickListener(0));
		title2.setOnClickListener(new MyOnClickListener(1));
		title3.setOnClickListener(new MyOnClickListener(2));
	}

	// Centers the tab cursor image under the first of the three tabs
	private void InitImageView(View view) {
		imageView = (ImageView) view.findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.mipmap.tab_selected_bg).getWidth();
		int screenW = commomUtil.screenWidth;
		// Centres the cursor inside one tab's width. For example, with screenW 1080 and bmpW 120:
		// (1080 / 3 - 120) / 2 = 120.
		offset = (screenW / pageSize - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
	}
	
	class myPagerAdapter extends FragmentPagerAdapter {
		private List<EventFragment> fragmentList;

		public myPagerAdapter(FragmentManager fm, List<EventFragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int i) {
			// When the list is empty, getCount is 0, so the pager never requests an item in that
			// case.
			return (fragmentList != null && fragmentList.size() != 0) ? fragmentList.get(i) : null;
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

		/**
		 * This is one tab's width in pixels. With offset 120 and bmpW 120 it is 360, so tab 2 sits
		 * 720 from tab 0.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// Slides the cursor from the previous tab to the selected one
			Animation animation = new TranslateAnimation(one * currIndex, one * index,
					0, 0);
			currIndex = index;
			// Keeps the cursor at the end position. Each animation starts from one * currIndex, so
			// it is computed before currIndex is updated.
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
			// Selecting the page fires onPageSelected, which moves the cursor. Only the title
			// colours are set here.
			viewPager.setCurrentItem(index);
		}

	}
	
}
