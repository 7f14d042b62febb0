/*
 * Shows the members of one circle. It reads the circle id and a regId from the launching intent,
 * sets the title, and has the embedded list fragment load members as user rows (view type 1).
 * Long-press delete with an outSoc request is enabled only when regId equals the current user. A
 * receiver on the action "MainSociatyPerson" reloads the list. The fragment broadcasts that same
 * name after a delete or accept, so the list refreshes itself, and onDestroy unregisters the
 * receiver.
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

public class MainSociatyPersonActivity extends BaseActivity
{

	private String socId = null;

	private TitleTextFragment titleTextFragment;
	private ListFragment listFragment;
	private String regId;
	private FragmentManager manager;
	private BroadcastReceiver br;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_soc_person);
		// initBundle must run before initData, which reads socId and regId. manager must be set
		// before the two fragment lookups that use it.
		initBundle();
		manager = getSupportFragmentManager();
		initTitleFragment();
		initListFragment();
		initData();
		initBr();
	}

	private void initBr()
	{
		// This action must equal the name handed to the fragment through setBrName in initData, or
		// the fragment's broadcast after a delete would not reach this receiver.
		IntentFilter intentFilter = new IntentFilter("MainSociatyPerson");
		br = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				initData();
			}
		};
		// Registered on the application context, so onDestroy must unregister on that same
		// context.
		getApplicationContext().registerReceiver(br, intentFilter);
	}

	private void initTitleFragment()
	{
		titleTextFragment = (TitleTextFragment) manager.findFragmentById(R.id.titleTextFragment);
		titleTextFragment.initData("圈子成员", null, 0);
	}

	private void initListFragment()
	{
		listFragment = (ListFragment) manager.findFragmentById(R.id.listFragment);
	}

	private void initBundle()
	{
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras with "id" and "regId"; getExtras() returns null
		// when there are none.
		socId = bundle.getString("id");
		regId = bundle.getString("regId");
	}

	private void initData()
	{
		Log.e("initData:",regId.equals(getUserInfo().getUserId())+"");
		listFragment.setBrName("MainSociatyPerson");
		listFragment.setSocUserId(regId);
		// Type 1 draws user rows. The second-to-last argument enables long-press delete only for
		// the circle's regId user, and the fragment never offers delete on the row whose user id
		// equals regId.
		listFragment.getListData(1, UserInfoActivity.class, "<opType>findSocUsersBySocId</opType><socId>" + socId
				+ "</socId>", false, "<opType>outSoc</opType><socId>" + socId + "</socId>",regId.equals(userId), new Sociaty());
	}

	@Override
	protected void onDestroy()
	{
		getApplicationContext().unregisterReceiver(br);
		super.onDestroy();
	}
}
