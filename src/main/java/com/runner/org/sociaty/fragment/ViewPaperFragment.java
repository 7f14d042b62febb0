/*
 * Fetches a list of banner entries for a given client and key, then shows them as a swipeable
 * image pager with a row of dot indicators and an optional click-through to another activity. One
 * of the initData overloads stores the click behaviour and context, then calls getTopicAd. The
 * request's callback replaces listAd and posts to updateUi, which builds one ImageView and one dot
 * per entry and installs MyAdapter. MyPageChangeListener highlights the selected page's dot, while
 * ScrollTask and handlerForViewPage advance the shared currentItem. initData must run after
 * onViewCreated, since it uses views found there.
 */
package com.runner.org.sociaty.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.runner.org.BaseInterface;
import com.runner.org.BaseInterfaceImpl;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.TopicBannerModel;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 轮播图Fragment
 */
public class ViewPaperFragment extends Fragment {
	private FragmentManager manager;
	private ViewPager viewPager; 
	private LinearLayout load;
	/**
	 * Holds the banner entries from the last non-null request result; each element is cast to
	 * TopicBannerModel when the views are built.
	 */
	private List<Object> listAd = new ArrayList<Object>();
	/**
	 * Banner views kept parallel to listAd, index for index; the adapter hands them out by
	 * position.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<View> dots = new ArrayList<View>();
	/**
	 * Shared by the page listener, which records the selected page, and by ScrollTask, which
	 * advances it.
	 */
	private int currentItem = 0; // 记录当前位置
	private ScheduledExecutorService scheduledExecutorService;
	private BaseInterface baseInterface=new BaseInterfaceImpl();
	private View view;
	private Activity ac;
	protected DisplayMetrics dm;
	public int w1;//屏幕宽度
	public TextView adver_botton_string;
	
	/**
	 * 0 opens cls on click, 2 attaches no click listener, and any other value gets a listener that
	 * does nothing.
	 */
	private int intentType = 0;
	private Class cls = null;//跳转到的activity
	private String id;//传递的id
	private String webPath;//url 路径
	private String title;
	private Context context = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.adver, container, false);
	}
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
    viewPager =  (MyViewPager)view.findViewById(R.id.vp);
		load = (LinearLayout)view.findViewById(R.id.load);
		adver_botton_string = (TextView)view.findViewById(R.id.adver_botton_string);
		}
  
	private void getTopicAd(String mAdClient,Object key){
		// The screen width is captured before the request so that updateUi can size every banner
		// from it.
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		w1 = dm.widthPixels;
		baseInterface.getCcObjectList("",mAdClient,key, new CcHandler() {
			@Override
			public void hasNoNet() {}
			@Override
			public void dealMessage(Message msg) {
				// The result replaces listAd; a null result leaves listAd and the pager unchanged.
				if(msg.obj!=null){
					listAd=(List<Object>)msg.obj;
					updateUi.sendEmptyMessage(0);
				}
			}
		});
	}
	private Handler updateUi = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A fresh list on each update keeps view indices matched to the current listAd.
			imageViews = new ArrayList<ImageView>();
			viewPager.setOnPageChangeListener(new MyPageChangeListener());  
			// Each entry yields one page and one dot, so the pages and the adapter count follow
			// listAd.size().
			for (int i = 0; i < listAd.size(); i++) {
				final TopicBannerModel topicModel = (TopicBannerModel)listAd.get(i);
	            ImageView imageView = new ImageView(context);
	            ViewPager.LayoutParams paramss = new ViewPager.LayoutParams();
	            paramss.width = w1;
				// Height is three quarters of the width, with integer division done first. A
				// 1080-pixel width gives 1080/4 = 270, times 3 = 810, and a 1083-pixel width also
				// gives 810.
				paramss.height = w1/4*3;
				imageView.setLayoutParams(paramss);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoaderApp.getIns(0).display(topicModel.getBannerPic(), imageView, 0);
                if(intentType==2){
                	imageView.setOnClickListener(null);
                }else{
	                imageView.setOnClickListener(new View.OnClickListener() {
					
						@Override
						public void onClick(View v) {
							switch (intentType) {
							case 0:
								Intent intent = new Intent(getActivity(), cls);
								// The extra's key is the name passed to initData, and its value is
								// this entry's topic id.
								intent.putExtra(id, topicModel.getTopicId());
								startActivity(intent);
								break;
								case 1:
									break;
							case 2:
								break;
	
							default:
								break;
							}
						}
	                });
                }
                imageViews.add(imageView);
               //创建小圆点
                View dot = new ImageView(getActivity());
                dot.setBackgroundResource(R.mipmap.scroll_bar);
                // Each dot is 6 by 6 pixels with a 6-pixel left margin. It starts with the
                // scroll_bar background that marks an unselected page.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(6, 6);
                params.leftMargin = 6;
                load.addView(dot, params);
                dots.add(dot);
			}
			// The adapter is set last, so imageViews is fully filled before the pager asks for
			// pages.
			viewPager.setAdapter(new MyAdapter());
		};
	};
	private class MyAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return listAd.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			 // instantiateItem returns the view itself as the page key, so an identity comparison
			 // is enough.
			 return arg0 == arg1;  
		}
		/**
		 * Pages are the prebuilt views from imageViews. They are added to the pager on demand and
		 * removed in destroyItem, but never recreated.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object); 
		}
		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state.
			return null;
		}
		@Override
		public void startUpdate(View container) {}
		@Override
		public void finishUpdate(View container) {}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
	}
	//监听页面切换，更新小圆点
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0 because page 0 is shown first. Each selection resets the old dot and
		 * highlights the new one.
		 */
		private int oldPosition = 0;
		@Override
		public void onPageSelected(final int position) {
			currentItem = position;
			// Both indicator bitmaps are read again on every page change and wrapped as drawables.
			// scroll_head marks the selected dot and scroll_bar the previous one.
			Bitmap b_bar = ImageLoaderApp.getIns(0).readBitMap(getActivity(), R.mipmap.scroll_bar);
		    BitmapDrawable drawable_bar = new BitmapDrawable(b_bar);
		    Bitmap b_head = ImageLoaderApp.getIns(0).readBitMap(getActivity(), R.mipmap.scroll_head);
		    BitmapDrawable drawable_head = new BitmapDrawable(b_head);
			dots.get(oldPosition).setBackgroundDrawable(drawable_bar);
			dots.get(position).setBackgroundDrawable(drawable_head);
			oldPosition = position;
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	}
	
	private class ScrollTask implements Runnable {   
        @Override  
        public void run() {  
            // Locks on the pager so that concurrent runs advance currentItem one at a time.
            synchronized (viewPager) {  
            	// Wraps to the first page after the last: with 3 banners, 2 becomes 0. If
            	// imageViews is empty, the modulo throws ArithmeticException.
            	currentItem = (currentItem + 1) % imageViews.size();  
                // The page change is posted to handlerForViewPage, so setCurrentItem runs on the
                // handler's thread rather than the task's.
                handlerForViewPage.obtainMessage().sendToTarget();  
            }  
        }
    }
	
	private Handler handlerForViewPage = new Handler(){ 
        public void handleMessage(android.os.Message msg) {  
            viewPager.setCurrentItem(currentItem);  
        }  
	};

	/**点击轮播图跳转到指定activity，并以name为键传递话题id*/
	public void initData(int type,Class c,String name,String mAdClient,Object key,boolean show,Context ct){
		intentType = type;
		id = name;
		cls = c;
		context = ct;
		// show toggles the caption below the banner; GONE also releases its space.
		if(show){
			adver_botton_string.setVisibility(View.VISIBLE);
		}else{
			adver_botton_string.setVisibility(View.GONE);
		}
		
		getTopicAd(mAdClient,key);
	}
	
	/**记录url路径和标题*/
	public void initData(int type,String url,String exercises_name,String mAdClient,Object key,boolean show,Context ct){
		intentType = type;
		webPath = url;
		title = exercises_name;
		context = ct;
		if(show){
			adver_botton_string.setVisibility(View.VISIBLE);
		}else{
			adver_botton_string.setVisibility(View.GONE);
		}
		
		getTopicAd(mAdClient,key);
	}
	
	/**只加载轮播图*/
	public void initData(int type,String mAdClient,Object key,boolean show,Context ct){
		intentType = type;
		context = ct;
		if(show){
			adver_botton_string.setVisibility(View.VISIBLE);
		}else{
			adver_botton_string.setVisibility(View.GONE);
		}
		
		getTopicAd(mAdClient,key);
	}
	
}
