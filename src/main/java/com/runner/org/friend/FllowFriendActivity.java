/*
 * Shows either the list of users a person follows or the list of that person's fans, chosen by the
 * "type" extra: 0 means follows, titled 关注, and any other value means fans, titled 粉丝. onCreate
 * reads the extras and sets the title once. onResume finds the list fragment and asks it for data
 * again, so the list reloads each time the screen comes back into view. Both fragments are static
 * ones looked up by id in the layout. When the activity finishes it broadcasts "MineInfo".
 */
package com.runner.org.friend;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.runner.org.R;
import com.runner.org.sociaty.Sociaty;
import com.runner.org.sociaty.fragment.ListFragment;
import com.runner.org.sociaty.fragment.TitleTextFragment;
import com.runner.org.userinfo.UserInfoActivity;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.mine.CcStringUtil;

public class FllowFriendActivity extends BaseActivity {
	private BroadcastReceiver br;
	private FragmentManager manager;
	private ListFragment listFragment;
	private TitleTextFragment titleTextFragment;
	private int type = 0;
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_soc_person);
		manager = getSupportFragmentManager();
		getBundle();
		initTitleFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initListFragment();
		initData();
	}
	
	private void getBundle(){
		Bundle bundle = getIntent().getExtras();
		// If the intent carries no extras, getExtras returns null and this throws. A missing
		// "type" key gives 0, which means follows.
		type = bundle.getInt("type");
		userId = bundle.getString("userId");
		if (!CcStringUtil.checkNotEmpty(userId)) {
			// An absent or empty userId extra falls back to the value stored under the key
			// "userId".
			userId = commomUtil.getDefaultValue("userId");   
		}
	}

	private void initTitleFragment() {
		titleTextFragment = (TitleTextFragment) manager
				.findFragmentById(R.id.titleTextFragment);
		if (type == 0) {
			titleTextFragment.initData("关注", null, 0);
		} else {
			titleTextFragment.initData("粉丝", null, 0);
		}
	}

	private void initListFragment() {
		listFragment = (ListFragment) manager
				.findFragmentById(R.id.listFragment);
	}

	private void initData() {
		if (type == 0) {
			// Page 1 with size 10000 asks for the whole list in one request.
			listFragment.getListData(1, UserInfoActivity.class, "<opType>getFollowsList</opType>"
					+ "<userId>" + userId + "</userId><page>1</page><size>10000</size>",
					false, "", false, new Sociaty());
		} else {
 
			listFragment.getListData(1, UserInfoActivity.class, "<opType>getFansList</opType>"
					+ "<userId>" + userId + "</userId><page>1</page><size>10000</size>",
					false, "", false, new Sociaty());
		}

	}
	
	@Override
	public void finish() {
		super.finish();
		// The broadcast is sent after super.finish. Its action string "MineInfo" has to match the
		// one the receivers register for.
		sendBroadcast(new Intent("MineInfo"));
	}
}
