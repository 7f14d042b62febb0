/*
 * Image carousel built from an inflated layout that holds a ViewPager, a dot strip and a container
 * sized to a 4:3 box at screen width. setBannerData asks the server for a list of items. updateUi
 * then turns each item into a picture page plus a dot, reading the picture URL from a named field
 * by reflection. startScroll runs ScrollTask on a single-thread scheduler, which advances
 * currentItem and posts to handlerForViewPage so the page turns on the UI thread. Taps pass the
 * tapped view and its source item to OnBannerItemClick.
 */
package com.runner.org.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.runner.org.BaseInterface;
import com.runner.org.BaseInterfaceImpl;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.mine.CcHandler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerLayout extends RelativeLayout {
	/**
	 * Scroll period in seconds when startScroll gets no argument.
	 */
	static final int DEFAULT_SECOND = 5;
	ViewPager viewPager;
	LinearLayout load;
	Context context;
	int screenWidth, screenHeight;
	/**
	 * Name of the item field that holds the picture URL; setBannerData sets it before any reply is
	 * handled.
	 */
	String picUrlFiledName = "";
	LinearLayout advert;// 轮播图
	static final String DEFAULT_PICFIELD="bannerPic";
	private List<View> dots = new ArrayList<View>();

	/**
	 * Items of the last non-empty reply; imageViews and dots hold one entry per item in the same
	 * order, which the adapter and the page listener rely on.
	 */
	List<Object> listAd = new ArrayList<Object>();
	/** 装ImageView数组 */
	List<ImageView> imageViews = new ArrayList<ImageView>();
	ScheduledExecutorService scheduledExecutorService;
	/** 当前轮播页 */
	int currentItem = 0;
	OnBannerItemClick onBannerItemClick;
	BaseInterface baseInterface;

	public interface OnBannerItemClick {
		void onClick(ImageView imageView, Object object);
	}

	public BannerLayout(Context context) {
		super(context, null);
		this.context = context;
	}

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
	}

	public BannerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Child views exist only after inflation, so the lookups in onCreate wait until here.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		onCreate();
	}

	public void setOnBannerItemClick(OnBannerItemClick onBannerItemClick) {
		this.onBannerItemClick = onBannerItemClick;
	}

	private void onCreate() {
		baseInterface = new BaseInterfaceImpl();
		screenWidth = BaseMethodUtil.getIns(context).w1;
		screenHeight = BaseMethodUtil.getIns(context).h1;
		viewPager = (ViewPager) findViewById(R.id.vp);
		load = (LinearLayout) findViewById(R.id.load);
		advert = (LinearLayout) findViewById(R.id.advert);
		ViewGroup.LayoutParams params = advert.getLayoutParams();
		params.width = screenWidth;
		// Integer division runs first: a 1080 width gives 1080 / 4 = 270, times 3 = 810, and 1081
		// also gives 810.
		params.height = screenWidth / 4 * 3;
		advert.setLayoutParams(params);
	}

	/** 开始轮播图切换 */
	public void startScroll(int... second) {
		if (scheduledExecutorService == null
				|| scheduledExecutorService.isShutdown()) {
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
		}
		// The first run comes after 1 second, then one per period; each call adds another task to
		// a live executor, and only an absent or shut-down one is replaced.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1,
				second.length > 0 ? second[0] : DEFAULT_SECOND,
				TimeUnit.SECONDS);
	}

	public void stopScroll() {
		// Shutting down cancels the repeating task; the next startScroll then creates a fresh
		// executor.
		if (!scheduledExecutorService.isShutdown()) {
			scheduledExecutorService.shutdown();
		}
	}

	public void setBannerData(String params , final Object object,String ...arg) {
		// The optional first extra names the picture-URL field; without it "bannerPic" is used.
		if(arg.length>0){
			picUrlFiledName = arg[0];
		}else{
			picUrlFiledName=DEFAULT_PICFIELD;
		}
		baseInterface.getCcObjectList("", params,object, new CcHandler() {

			@Override
			public void hasNoNet() {

			}

			@Override
			public void dealMessage(Message msg) {
				List<Object> list = (List<Object>) msg.obj;
				// A null or empty list leaves the current banner as it is.
				if (list != null && list.size() > 0) {
					// The reply may arrive off the main thread, so views are built through
					// updateUi, which also takes the list over.
					updateUi.obtainMessage(0, list).sendToTarget();
				}
			}
		});
	}

	/**
	 * This matches a field declared on the item's own class, not a superclass, by exact name. It
	 * then calls the getter "get"+name, compared ignoring case. With no such field or getter, a
	 * null value, or if the call fails, it returns "".
	 */
	private String getFiledValue(String filedName, Object object) {
		String result = "";
		Field field[] = object.getClass().getDeclaredFields();
		Method method[] = object.getClass().getDeclaredMethods();
		for (Field field2 : field) {
			if (field2.getName().equals(filedName)) {
				// For field bannerPic this builds getbannerPic, which matches getBannerPic once
				// both names are lower-cased.
				String methodName = "get" + field2.getName();
				for (Method method2 : method) {
					if (method2.getName().toLowerCase()
							.equals(methodName.toLowerCase())) {
						try {
							Object value = method2.invoke(object);
							result = value == null ? "" : value.toString();
							break;
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
						break;
					}
				}
				break;
			}
		}
		return result;
	}

	// 显示轮播图的图片
	private Handler updateUi = new Handler() {
		// Runs on the thread that created the layout; msg.obj is the reply list, which replaces
		// listAd, and every image view and dot is rebuilt from it.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listAd = (List<Object>) msg.obj;
			imageViews = new ArrayList<ImageView>();
			// A reload replaces the dots too.
			load.removeAllViews();
			dots.clear();

			// 设置一个监听器，当ViewPager中的页面改变时调用
			viewPager.setOnPageChangeListener(new MyPageChangeListener());
			for (int i = 0; i < listAd.size(); i++) {
				final Object object =listAd.get(i);
				final String picUrl =getFiledValue(picUrlFiledName, object);
				final ImageView imageView = new ImageView(context);
				// 创建布局参数
				ViewPager.LayoutParams paramss = new ViewPager.LayoutParams();
				// Each page gets the same 4:3 size as the container.
				paramss.width = screenWidth;
				paramss.height = screenWidth / 4 * 3;
				imageView.setLayoutParams(paramss);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				ImageLoaderApp.getIns(R.mipmap.smallpanel).display(picUrl , imageView, 0);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onBannerItemClick != null) {
							onBannerItemClick.onClick(imageView, object);
						}
					}
				});
				imageViews.add(imageView);
				// 添加滑动圆点
				View dot = new ImageView(context);
				dot.setBackgroundResource(R.mipmap.scroll_bar);
				// Dot size and gap are raw pixels: 6 by 6, with 6 to the left.
				LinearLayout.LayoutParams linearLayoutParamss = new LinearLayout.LayoutParams(
						6, 6);
				linearLayoutParamss.leftMargin = 6;
				load.addView(dot, linearLayoutParamss);
				dots.add(dot);
			}
			// The adapter is set after both lists are full, so getCount and instantiateItem find a
			// view for every index.
			viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		}
	};

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Index of the dot now highlighted, so the next change resets only that one.
		 */
		private int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected.
		 * position: Position index of the new selected page.
		 */
		public void onPageSelected(int position) {
			currentItem = position;
			// Both dot images are decoded again on each change; the old dot gets scroll_bar and
			// the new one scroll_head.
			Bitmap b1 = ImageLoaderApp.getIns(0).readBitMap(context,
					R.mipmap.scroll_bar);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(b1);
			Bitmap b2 = ImageLoaderApp.getIns(0).readBitMap(context,
					R.mipmap.scroll_head);
			BitmapDrawable bitmapDrawable2 = new BitmapDrawable(b2);

			dots.get(oldPosition)
					.setBackgroundDrawable(bitmapDrawable);
			dots.get(position).setBackgroundDrawable(bitmapDrawable2);
			oldPosition = position;
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/** 填充ViewPager页面的适配器 */
	private class MyAdapter extends PagerAdapter {

		public int getCount() {
			// Counts listAd, whose length matches imageViews once updateUi has finished.
			return listAd.size();
		}

		/**
		 * Adds the prebuilt view and returns it as its own key, which isViewFromObject then
		 * compares by identity.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}

		public void finishUpdate(View container) {
		}

	}

	/**
	 * 刷新viewpager的当前图片位置
	 */
	private Handler handlerForViewPage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// setCurrentItem must run on the view's thread; ScrollTask only moves currentItem and
			// posts here.
			viewPager.setCurrentItem(currentItem);
		}
	};

	/** 轮播换页任务 */
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				// With 3 images, 2 wraps to 0. Until the pictures arrive there is nothing to turn.
				if (imageViews.isEmpty()) {
					return;
				}
				currentItem = (currentItem + 1) % imageViews.size();
				handlerForViewPage.obtainMessage().sendToTarget();
			}
		}

	}

	/**
	 * Resizes every current page and the container to w:h at screen width; with a 1080 width, w =
	 * 16 and h = 9 give 1080 / 16 = 67, times 9 = 603. Pages built by a later reload go back to
	 * 4:3.
	 */
	public void setImageWH(int w, int h) {
		for (ImageView imageView : imageViews) {
			ViewGroup.LayoutParams paramss = imageView.getLayoutParams();
			paramss.width = screenWidth;
			paramss.height = screenWidth / w * h;
			imageView.setLayoutParams(paramss);
		}
		ViewGroup.LayoutParams params = advert.getLayoutParams();
		params.width = screenWidth;
		params.height = screenWidth / w * h;
		advert.setLayoutParams(params);
	}
}
