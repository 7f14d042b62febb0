/*
 * Runs the circle hall screen, which has two tabs. Page 0 lists circle types under a scrolling
 * banner header, and page 1 lists the current user's own circles. The "page" extra picks the first
 * tab, requestData sends the load to the matching tab, and the title buttons switch tabs directly.
 * A "MainSociaty" broadcast reaches the handler, which calls requestData again to reload the open
 * tab. Banner scrolling starts when the banner is built, stops in onStop and restarts in
 * onRestart.
 */
package com.runner.org.sociaty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.runner.org.R;
import com.runner.org.entity.SocTypeModel;
import com.runner.org.entity.TopicBannerModel;
import com.runner.org.sociaty.fragment.ListFragment;
import com.runner.org.sociaty.fragment.TitleButtonFragment;
import com.runner.org.sociaty.fragment.ViewPaperFragment;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.mine.CcBroadcastReceiver;
import com.runner.org.util.view.BannerLayout;

public class MainSociatyActivity extends BaseActivity implements View.OnClickListener{

	/** 广播接收者 */
	private BroadcastReceiver broadcastReceiver;
	private TitleButtonFragment titleButtonFragment;
	private FragmentManager manager;

	private Intent intent = null;
	private int click = 0;
	
	/** listfragment for type */
	private ListFragment listFragmentForType;
	/** listfragment for soc */
	private ListFragment listFragmentForSoc;
	/** listRelatForType */
	private RelativeLayout listRelatForType;
	/** listRelatForSoc */
	private RelativeLayout listRelatForSoc;
	
	private int page = 0;
	
	//轮播图
	/** 轮播图Fragment */
	private ViewPaperFragment adverFragment;
	private View headView;
	/**轮播图广告*/
	BannerLayout bannerLayout;
	
	/**
	 * The handler is created while the activity is constructed, so it is bound to that thread's
	 * looper, and requestData runs there whichever thread posts the message.
	 */
	Handler handler = new Handler(){
		@Override 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			requestData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_soc);
		manager = getSupportFragmentManager();
		getBundle();
		initTitleFragment();
		initListFragment();
		requestData();
		regBr();
	}
	
	private void getBundle(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// getInt returns 0 when the key is missing, so the hall tab is the default.
			page = bundle.getInt("page");
		}
	}
	
	private void requestData(){
		// Only page 1 opens the user's list. Every other value, including a missing extra, loads
		// the hall.
		if(page == 1){
			getPage2Data();
		}else{
			getPage1Data();
		}
	}
	
	private void regBr(){
		// MainSociatyCreateActivity sends this action after a circle is created, so the open tab
		// reloads and shows the new circle.
		addReceivers("MainSociaty", new CcBroadcastReceiver() {
			
			@Override
			public void onReceived(Context context, Intent intent, Message msg) {
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * 初始化FragmentTitle
	 */
	private void initTitleFragment() {
		titleButtonFragment = (TitleButtonFragment) manager.findFragmentById(R.id.titleButtonFragment);
		titleButtonFragment.initData("大厅", "我的", R.mipmap.search, true, true, R.mipmap.topic_create);
		// The four title views all send clicks to this activity's onClick, which tells them apart
		// by view id.
		titleButtonFragment.left.setOnClickListener(this);
		titleButtonFragment.right.setOnClickListener(this);
		titleButtonFragment.r_img.setOnClickListener(this);
		titleButtonFragment.title_two_image.setOnClickListener(this);
	}
	
	/**
	 * Exactly one of the two list containers is visible at a time. Both fields must already be
	 * set, which initListFragment does before its first call.
	 */
	private void setFragmentVisibleByPage(){
		if(page == 1){
			listRelatForSoc.setVisibility(View.VISIBLE);
			listRelatForType.setVisibility(View.GONE);
		}else{
			listRelatForType.setVisibility(View.VISIBLE);
			listRelatForSoc.setVisibility(View.GONE);
		}
	}

	private void initListFragment() {
		listRelatForType = (RelativeLayout)findViewById(R.id.listRelatForType);
		listRelatForSoc = (RelativeLayout)findViewById(R.id.listRelatForSoc);
		setFragmentVisibleByPage();
		listFragmentForType = (ListFragment)manager.findFragmentById(R.id.listFragmentForType);
		// headView has to be inflated before the next line attaches it as the type list's header.
		initAdverFragment();
		listFragmentForType.listView.getRefreshableView().addHeaderView(headView);
		listFragmentForSoc = (ListFragment)manager.findFragmentById(R.id.listFragmentForSoc);
	}

	/**
	 * 初始化广告
	 */
	private void initAdverFragment() {
		headView = getLayoutInflater().inflate(R.layout.banner,null);
		bannerLayout=(BannerLayout)headView.findViewById(R.id.bannerLayout);
		// The banner request uses the userId inherited from BaseActivity, and each item is parsed
		// as a TopicBannerModel.
		bannerLayout.setBannerData("<opType>getTopicBanner</opType><userId>"+userId+"</userId>", new TopicBannerModel());
		//点击监听使用
		bannerLayout.setOnBannerItemClick(new BannerLayout.OnBannerItemClick() {
			@Override
			public void onClick(ImageView imageView,Object object) {
				// The cast holds because TopicBannerModel is the model passed to setBannerData.
				// The topic id is sent on as the "socId" extra.
				TopicBannerModel topicBannerModel = (TopicBannerModel)object;
				Intent intent = new Intent(MainSociatyActivity.this, MainSociatyInfoActivity.class);
				intent.putExtra("socId", topicBannerModel.getTopicId());
				startActivity(intent);
			}
		});
		bannerLayout.startScroll(5);//设置自动滚动时间
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The banner is set up in onCreate, so the null check only matters if that setup has not
		// run.
		if(bannerLayout != null){
			bannerLayout.startScroll(5);//重启
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if(bannerLayout != null){
			bannerLayout.stopScroll();//停止
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_right_image:// 搜索
			intent = new Intent(this, MainSociatySearchActivity.class);
			startActivity(intent);
			break;
		case R.id.left_btn:// 大厅
			// The tab buttons call the page loaders directly, and each loader also updates page,
			// so a later broadcast reloads the tab the user last picked.
			getPage1Data();
			break;
		case R.id.right_btn:// 我的
			getPage2Data();
			break;
		case R.id.title_two_image:// 创建
			intent = new Intent(this, MainSociatyCreateActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 大厅list
	 */
	private void getPage1Data(){
		page = 0;
		setFragmentVisibleByPage();
		titleButtonFragment.left.setBackgroundResource(R.mipmap.left_choose);
		titleButtonFragment.right.setBackgroundResource(R.mipmap.right_nochoose);
		listFragmentForType.clearList();
		// The header is removed before it is added again, so reloading the hall, for example by
		// tapping its button twice, leaves one banner and not two.
		listFragmentForType.listView.getRefreshableView().removeHeaderView(headView);
		listFragmentForType.listView.getRefreshableView().addHeaderView(headView);
		// The type list makes no delete request (an empty string is passed), and tapping an item
		// opens MainSociatyListActivity.
		listFragmentForType.getListData(3, MainSociatyListActivity.class, "<opType>getSocTypeList</opType>", true, "", false, new SocTypeModel());
	}
	
	/**
	 * 我的list
	 */
	private void getPage2Data(){
		page = 1;
		setFragmentVisibleByPage();
		titleButtonFragment.left.setBackgroundResource(R.mipmap.left_nochoose);
		titleButtonFragment.right.setBackgroundResource(R.mipmap.right_choose);
		listFragmentForSoc.clearList();
		// The banner belongs only to the hall list, so it is detached here and this list shows no
		// header.
		listFragmentForSoc.listView.getRefreshableView().removeHeaderView(headView);
		// The user's circles are found by the id from getUserInfo, and tapping one opens
		// MainSociatyInfoActivity.
		listFragmentForSoc.getListData(0, MainSociatyInfoActivity.class, "<opType>findMySocs</opType><userId>" +
				getUserInfo().getUserId() + "</userId>", true, "", false, new Sociaty());
	}
}
