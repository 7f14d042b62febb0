/*
 * Lists the users who have asked to join one circle so they can be approved or removed. The circle
 * id and regId come from the launching intent's extras. initData gives the shared ListFragment the
 * query, agree and delete request strings. It runs again whenever a "MainSociatyAccept" broadcast
 * arrives, and that action name is also handed to the fragment through setBrName. The receiver is
 * registered in onCreate and removed in onDestroy.
 */
package com.runner.org.sociaty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.runner.org.R;
import com.runner.org.sociaty.fragment.ListFragment;
import com.runner.org.sociaty.fragment.TitleTextFragment;
import com.runner.org.userinfo.UserInfoActivity;
import com.runner.org.util.base.BaseActivity;

/**
 * 圈子成员 - 申请加入人员审批
 * 
 */
public class MainSociatyAcceptActivity extends BaseActivity {

	private TitleTextFragment titleTextFragment;
	private ListFragment listFragment;
	private FragmentManager manager;
	private BroadcastReceiver br;

	private String socId;
	private String regId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_soc_person);

		initBundle();
		manager = getSupportFragmentManager();
		initTitleFragment();
		initListFragment();
		initData();

		// initBr runs last because its callback calls initData, which needs listFragment and the
		// ids that the earlier steps set.
		initBr(); // 注册审核成功、拒绝 广播接受者

	}

	private void initBr() {
		// The action has to match the name given to setBrName, so that a broadcast about that name
		// reloads this list.
		IntentFilter intentFilter = new IntentFilter("MainSociatyAccept");
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				initData();
			}
		};
		// The receiver is registered on the application context, so the same context must
		// unregister it in onDestroy, or it would outlive the activity.
		getApplicationContext().registerReceiver(br, intentFilter);
	}

	private void initTitleFragment() {
		titleTextFragment = (TitleTextFragment)manager.findFragmentById(R.id.titleTextFragment);
		titleTextFragment.initData("新成员审核", null, 0);
	}

	private void initListFragment() {
		listFragment = (ListFragment)manager.findFragmentById(R.id.listFragment);
	}

	private void initBundle() {
		// The extras have to be present: getString is called on the bundle without a null check.
		Bundle bundle = getIntent().getExtras();
		socId = bundle.getString("id");
		regId = bundle.getString("regId");
	}

	private void initData() {
		Log.e("initData:", "" + (regId.equals(getUserInfo().getUserId())));

		// Every request is a tag string in which opType names the server operation and the circle
		// and operator ids are concatenated in.
		listFragment.setAcceptParam("<opType>agreeSocUser</opType><socId>" + socId+ "</socId>"
				+ "<operatorUserId>" + regId + "</operatorUserId>");
		listFragment.setBrName("MainSociatyAccept");

		// The next-to-last argument is true only when regId equals the userId inherited from
		// BaseActivity.
		listFragment.getListData(
				2,
				UserInfoActivity.class,
				"<opType>findNewSocUsers</opType><socId>" + socId + "</socId>"
						+ "<operatorUserId>"+regId+"</operatorUserId>",
				false,
				"<opType>deleteSocUser</opType><socId>" + socId + "</socId>"
						+ "<operatorUserId>" + regId + "</operatorUserId>",
				regId.equals(userId), new Sociaty());
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(br);
		super.onDestroy();
	}

}
