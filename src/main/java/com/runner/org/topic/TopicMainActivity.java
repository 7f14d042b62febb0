/*
 * Shows a two-tab topic screen: the "全部" tab is a paged, pull-to-refresh list of all topics with a
 * banner header, and the "我的" tab is an expandable list of the user's topics grouped under titles.
 * positionCode records the active tab. The tab buttons set it, swap the visible panel through
 * initColor and reload through initValue, and a "refreshTopic" broadcast reloads whichever tab is
 * active at that moment. Each load sends an XML-like condition string to
 * baseInterface.getCcObjectList and receives the resulting list as msg.obj in a CcHandler's
 * dealMessage. Left-tab paging tracks leftPage and oldPage so that a null or empty page rolls the
 * page number back. Banner scrolling runs only between onStart and onStop.
 */
package com.runner.org.topic;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.R;
import com.runner.org.topic.model.TopicBannerModel;
import com.runner.org.topic.model.TopicMineModel;
import com.runner.org.topic.model.TopicModel;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.view.BannerLayout;
import com.runner.org.util.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicMainActivity extends BaseActivity implements View.OnClickListener {

	ImageView img_left, img_right;
	RelativeLayout re_right, re_left;

	PullToRefreshListView listView_left;
	PullToRefreshExpandableListView listView_right;

	TopicMainAllListAdapter leftAdapter;
	TopicMainMineListAdapter rightAdapter;

	/**
	 * Active tab, either LEFT or RIGHT; read by initValue and by the refresh receiver to decide
	 * which list to reload.
	 */
	int positionCode = LEFT;
	static final int LEFT = 0;
	static final int RIGHT = 1;

	View view;
	BannerLayout bannerLayout;
	ViewPager viewPager;
	LinearLayout load;
	ImageButton topic_create;

	/**
	 * leftPage is the page the next left request asks for, oldPage is the last page that returned
	 * rows, and leftSize is the number of rows per request. Example: at page 3 a pull-up sets
	 * leftPage to 4; if page 4 comes back empty, leftPage drops back to 3, so the next pull-up
	 * asks for page 4 again.
	 */
	int leftPage = 1, oldPage = 1, leftSize = 100;
	Map<String, String> condition = new HashMap<String, String>();
	List<Object> listLeft = new ArrayList<Object>();
	List<Object> listRight = new ArrayList<Object>();
	List<Object> listRightMine = new ArrayList<Object>();
	List<Object> listRightAttention = new ArrayList<Object>();

	Dialog leftDialog, rightDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_topic_main);

		initHead2_imageView(this);
		initView();
		initValue();
		getTopicAd();

		// Any broadcast with this action reloads the current tab; the left tab restarts at page 1
		// with type 1, so an empty answer keeps the rows already shown.
		IntentFilter filter = new IntentFilter("refreshTopic");

		registerReceiver(refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (positionCode) {
				case LEFT:
					leftPage = 1;
					initLeftValue(1);
					break;
				case RIGHT:
					initRightValue();
					break;
				}
			}
		}, filter);

	}

	@Override
	protected void initHead2_imageView(Activity context) {
		super.initHead2_imageView(context);
		// Labels for the two tab buttons provided by the base header; both buttons route to this
		// activity's onClick.
		left_btn.setText("全部");
		right_btn.setText("我的");

		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);

		title_right_image.setBackgroundResource(R.mipmap.search);

		title_right_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(TopicMainActivity.this, SearchTopicActivity.class);
				startActivity(it);
			}
		});
	}

	private void initView() {
		topic_create = (ImageButton) findViewById(R.id.topic_create);
		topic_create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(TopicMainActivity.this, TopicCreateActivity.class);
				startActivity(it);
			}
		});

		// The banner is inflated on its own and added as a header of the left list, so it scrolls
		// with the topics; bannerLayout must exist before getTopicAd and onStart use it.
		view = getLayoutInflater().inflate(R.layout.banner, null);
		bannerLayout = (BannerLayout) view.findViewById(R.id.bannerLayout);
		viewPager = (MyViewPager) view.findViewById(R.id.vp);
		load = (LinearLayout) view.findViewById(R.id.load);

		re_left = (RelativeLayout) findViewById(R.id.re_left);
		re_right = (RelativeLayout) findViewById(R.id.re_right);
		img_left = (ImageView) findViewById(R.id.img_left);
		img_right = (ImageView) findViewById(R.id.img_right);

		listView_left = (PullToRefreshListView) findViewById(R.id.listView_left);
		initIndicator(listView_left);
		listView_left.getRefreshableView().setDividerHeight(1);
		listView_left.getRefreshableView().addHeaderView(view);
		leftAdapter = new TopicMainAllListAdapter(TopicMainActivity.this);
		listView_left.setAdapter(leftAdapter);

		// OnRefreshListener2 gives separate callbacks: pull-down reloads page 1 and replaces the
		// rows (type 1), while pull-up fetches the next page and appends it (type 2).
		listView_left.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				leftPage = 1;
				initLeftValue(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is bumped before the call because initLeftValue reads leftPage when it
				// builds the request.
				leftPage += 1;
				initLeftValue(2);
			}
		});

		listView_right = (PullToRefreshExpandableListView) findViewById(R.id.listView_right);
		listView_right.getRefreshableView().setDividerHeight(1);

		// 初始化下拉label
		ILoadingLayout startLabels = listView_right.getLoadingLayoutProxy(true, false);
		startLabels.setLoadingDrawable(null);
		startLabels.setPullLabel(getResources().getString(R.string.head_pull_label));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getResources().getString(R.string.head_refreshing_label));// 刷新时
		startLabels.setReleaseLabel(getResources().getString(R.string.head_release_label));// 下拉达到一定距离时，显示的提示
		// 初始化上拉label
		ILoadingLayout endLabels = listView_right.getLoadingLayoutProxy(false, true);
		endLabels.setLoadingDrawable(null);
		endLabels.setPullLabel(getResources().getString(R.string.foot_pull_label));// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(getResources().getString(R.string.foot_refreshing_label));// 刷新时
		endLabels.setReleaseLabel(getResources().getString(R.string.foot_release_label));// 上拉达到一定距离时，显示的提示

		listView_right.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				initRightValue();
			}
		});

		rightAdapter = new TopicMainMineListAdapter(TopicMainActivity.this, listView_right);
		listView_right.getRefreshableView().setAdapter(rightAdapter);

	}

	/**
	 * Highlights the chosen tab button and shows only that tab's container, hiding the other.
	 */
	private void initColor(int positionCode) {
		switch (positionCode) {
		case LEFT:
			left_btn.setBackgroundResource(R.mipmap.left_choose);
			right_btn.setBackgroundResource(R.mipmap.right_nochoose);

			re_left.setVisibility(View.VISIBLE);
			re_right.setVisibility(View.GONE);

			break;
		case RIGHT:
			left_btn.setBackgroundResource(R.mipmap.left_nochoose);
			right_btn.setBackgroundResource(R.mipmap.right_choose);

			re_right.setVisibility(View.VISIBLE);
			re_left.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * The left tab loads with type 0, so even an empty first result replaces the rows and lets the
	 * empty-state image appear.
	 */
	private void initValue() {
		switch (positionCode) {
		case LEFT:
			initLeftValue(0);
			break;
		case RIGHT:
			initRightValue();
			break;
		}
	}

	/**
	 * Builds the paged request from leftPage, leftSize and userId, for example page 2 gives
	 * "<page>2</page><size>100</size>". It shows a loading dialog and hands it to the handler.
	 */
	private void initLeftValue(final int type) {
		leftDialog = BaseMethodUtil.showDialogLoad(this);

		String condition = "<opType>getTopicListByPage</opType><page>" + leftPage + "</page><size>" + leftSize + "</size><userId>" + userId + "</userId>";

		baseInterface.getCcObjectList("", condition, new TopicModel(), new CcHandler(leftDialog) {
			@Override
			public void hasNoNet() {
			}

			@Override
			public void dealMessage(Message msg) {
				// type picks the adapter update. 0 replaces the rows even with an empty list,
				// 1 replaces only with a non-empty list, and 2 appends. A null result leaves the
				// adapter unchanged.
				listLeft = (List<Object>) msg.obj;
				if (listLeft != null) {
					switch (type) {
					case 0:
						leftAdapter.updateList(listLeft);
						break;
					case 1:
						leftAdapter.refreshList(listLeft);
						break;
					case 2:
						leftAdapter.loadMoreList(listLeft);
						break;
					}
				}

				// A non-empty page becomes the new oldPage; a null or empty one restores leftPage
				// to oldPage, undoing a pull-up increment.
				if (listLeft != null && listLeft.size() > 0) {
					oldPage = leftPage;
				} else {
					leftPage = oldPage;
				}

				// The empty image follows the adapter's total count, not this response, so an
				// empty appended page leaves earlier rows visible.
				if (leftAdapter.getCount() == 0) {
					img_left.setVisibility(View.VISIBLE);
				} else {
					img_left.setVisibility(View.GONE);
				}
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Ends the pull-to-refresh animation for every message this handler receives,
				// whatever dealMessage did with it.
				listView_left.onRefreshComplete();
			}
		});
	}

	/**
	 * rightDialog is assigned first because initMineData builds its handler with it.
	 */
	private void initRightValue() {
		rightDialog = BaseMethodUtil.showDialogLoad(this);
		initMineData();
	}

	private void initMineData() {

		// Requests every topic linked to userId, with no paging.
		String condition = "<opType>getTopicListByUserId</opType><userId>" + userId + "</userId>";
		baseInterface.getCcObjectList("", condition, new TopicModel(), new CcHandler(rightDialog) {
			@Override
			public void hasNoNet() {
			}

			@Override
			public void dealMessage(Message msg) {
				// listRight is rebuilt from scratch, adding a "我创建的" or "我关注的" group only when
				// that group has rows. A null result changes nothing, including the empty image.
				listRightMine = (List<Object>) msg.obj;
				if (listRightMine != null) {
					listRight.clear();

					if (listRightMine.size() > 0) {
						TopicMineModel data = new TopicMineModel("我创建的", listRightMine);
						listRight.add(data);
					}

					if (listRightAttention.size() > 0) {
						TopicMineModel data = new TopicMineModel("我关注的", listRightAttention);
						listRight.add(data);
					}

					// refreshList ignores an empty list, so when no group is added the old groups
					// stay in the adapter while img_right is shown over them.
					rightAdapter.refreshList(listRight);

					if (listRight.size() == 0) {
						img_right.setVisibility(View.VISIBLE);
					} else {
						img_right.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				listView_right.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each tap reloads the chosen tab, even when it is already the active one.
		switch (v.getId()) {
		case R.id.left_btn:
			positionCode = LEFT;
			initColor(positionCode);
			initValue();
			break;
		case R.id.right_btn:
			positionCode = RIGHT;
			initColor(positionCode);
			initValue();
			break;
		}
	}

	private void getTopicAd() {

		// BannerLayout receives the request string and a model instance and handles loading the
		// banner itself; clicks come back with the item as an Object, which is cast to
		// TopicBannerModel to open its topic.
		String condition = "<opType>getTopicBanner</opType><userId>" + userId + "</userId>";

		bannerLayout.setBannerData(condition, new TopicBannerModel(), "bannerPic");
		bannerLayout.setOnBannerItemClick(new BannerLayout.OnBannerItemClick() {
			@Override
			public void onClick(ImageView imageView, Object object) {
				TopicBannerModel Model = (TopicBannerModel) object;
				Intent it = new Intent(TopicMainActivity.this, TopicDetailActivity.class);
				it.putExtra("topicId", Model.getTopicId());
				startActivity(it);
			}
		});
	}

	@Override
	protected void onStart() {
		// Auto-scroll starts when the screen becomes visible and stops in onStop, so it does not
		// run while the screen is hidden.
		bannerLayout.startScroll(5);
		super.onStart();
	}

	@Override
	protected void onStop() {
		bannerLayout.stopScroll();
		super.onStop();
	}

	/**
	 * Assigned inside the registerReceiver call in onCreate, so onDestroy unregisters that same
	 * instance.
	 */
	BroadcastReceiver refreshReceiver;

	@Override
	protected void onDestroy() {
		// Registered in onCreate, so released once the screen is gone.
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
}
