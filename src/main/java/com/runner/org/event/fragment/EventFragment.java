/*
 * Shows a pull-to-refresh list of events of one type, fetched from the server for a given user,
 * and opens a detail screen when a row is tapped. onCreateView inflates the layout once, marks the
 * fragment prepared and calls lazyLoads from the base class. The lazyLoad callback then sets up
 * the list, the labels and the adapter, and starts the first fetch. Each fetch, whether the first
 * one or one started by a pull, goes through eventThread. Its handler swaps the adapter's data and
 * ends the refresh indicator. The event DB manager is not used directly here and is only passed to
 * the adapter.
 */
package com.runner.org.event.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.BaseInterface;
import com.runner.org.BaseInterfaceImpl;
import com.runner.org.R;
import com.runner.org.entity.Event;
import com.runner.org.event.EventSignDetailActivity;
import com.runner.org.event.EventSignListAdapter;
import com.runner.org.event.db.EventDBManager;
import com.runner.org.util.base.BaseFragment;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.mine.CcHandler;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class EventFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private EventSignListAdapter adapter;
	Dialog dialog;
	private PullToRefreshListView listView;
	View view;
	/**
	 * A successful response replaces this whole list; the list is not appended to.
	 */
	private List<Object> list = new ArrayList<>();
	private BaseInterface baseInterface = new BaseInterfaceImpl();
	String userId;
	int code;
	EventDBManager manager;

	/**
	 * With this constructor userId, code and manager keep their defaults: null, 0 and null.
	 */
	public EventFragment() {
	}

	public EventFragment(String userId, int code, EventDBManager manager) {
		this.userId = userId;
		this.code = code;
		this.manager = manager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is kept across onCreateView calls, so the layout is inflated only once and the
		// same view is returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_event_sign, container, false);
		}

		isPrepared = true;
		lazyLoads();
		return view;
	}

	@Override
	protected void lazyLoad() {
		// lazyLoad expects view to be inflated already, which onCreateView does before it calls
		// lazyLoads.
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		initIndicator(listView);
		listView.getRefreshableView().setDividerHeight(10);
		// 设置下拉刷新的模式（加载模式）包括可以下拉，上拉和下拉或者上拉的加载模式
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 为listView设置点击监听器
		listView.setOnItemClickListener(this);
		adapter = new EventSignListAdapter(getActivity(), list, manager);
		listView.setAdapter(adapter);
		// 为listView设置下拉刷新监听器
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				eventThread();
			}
		});
		// Starts the first load without waiting for a pull.
		eventThread();
	}

	public void initIndicator(PullToRefreshListView listView) {
		// The flags (true, false) select the header layout, and (false, true) below selects the
		// footer layout.
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		// 不显示刷新图片
		startLabels.setLoadingDrawable(null);
		startLabels.setPullLabel(getResources().getString(R.string.head_pull_label));
		startLabels.setRefreshingLabel(getResources().getString(R.string.head_refreshing_label));
		startLabels.setReleaseLabel(getResources().getString(R.string.head_release_label));

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		// 不显示刷新图片
		endLabels.setLoadingDrawable(null);
		endLabels.setPullLabel(getResources().getString(R.string.foot_pull_label));
		endLabels.setRefreshingLabel(getResources().getString(R.string.foot_refreshing_label));
		endLabels.setReleaseLabel(getResources().getString(R.string.foot_release_label));
	}

	/**
	 * 加载当前类型的活动列表
	 */
	public void eventThread() {
		// Each call opens a new loading dialog and passes it to the CcHandler.
		dialog = BaseMethodUtil.showDialogLoad(getActivity());
		// The type sent is code + 1. For example, with userId "42" and code 0 this builds
		// <opType>getActivityList</opType><userId>42</userId><type>1</type>.
		String param = "<opType>" + "getActivityList" + "</opType>" + "<userId>" + userId + "</userId>" + "<type>"
				+ (code + 1) + "</type>";
		Event eventParam = new Event();
		baseInterface.getCcObjectList("", param, eventParam, new CcHandler(dialog) {

			@Override
			public void hasNoNet() {
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// This runs after the base handling for every message the handler gets, so the
				// pull indicator is reset.
				listView.onRefreshComplete();
			}

			@Override
			public void dealMessage(Message msg) {
				// A null result leaves the list that was shown before on screen.
				if (msg.obj != null) {
					list = (List<Object>) msg.obj;
					adapter.setListData(list);
					adapter.notifyDataSetChanged();
				}
			}

		});
	}

	/**
	 * 传递数据给详细页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Values come from the tapped row's text views, so the detail screen gets exactly what the
		// adapter displayed, including hidden fields such as event_id and web_url.
		TextView event_name = (TextView) view.findViewById(R.id.event_name);
		TextView event_price = (TextView) view.findViewById(R.id.event_price);
		TextView event_realPrice = (TextView) view.findViewById(R.id.event_realPrice);
		TextView event_time = (TextView) view.findViewById(R.id.event_time);
		TextView event_id = (TextView) view.findViewById(R.id.event_id);
		TextView event_img_text = (TextView) view.findViewById(R.id.event_img_text);
		TextView web_url = (TextView) view.findViewById(R.id.web_url);
		TextView state = (TextView) view.findViewById(R.id.state);
		
		Intent intent = new Intent(getActivity(), EventSignDetailActivity.class);
		intent.putExtra("name", event_name.getText().toString());
		intent.putExtra("price", event_price.getText().toString());
		intent.putExtra("event_time", event_time.getText().toString());
		intent.putExtra("event_id", event_id.getText().toString());
		intent.putExtra("event_img_text", event_img_text.getText().toString());
		intent.putExtra("web_url", web_url.getText().toString());
		intent.putExtra("state", state.getText().toString());
		intent.putExtra("realPrice", event_realPrice.getText().toString());
		startActivity(intent);
	}

}
