/*
 * Builds both tabs once in onCreate and switches between them by visibility. The friend tab is
 * filled from getVerifyFriendList by keeping the rows that aren't pending, and it reloads on the
 * "refreshFriend" broadcast. The request tab's red dot is recomputed on every resume and on either
 * hint broadcast, from the hasFriendVerify flag returned by getAllRedPoint. Both loads run
 * asynchronously, and their results update the views in the callbacks.
 */
package com.runner.org.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.entity.CheckMessage;
import com.runner.org.entity.NewFriendModel;
import com.runner.org.friend.fragment.NewFriendFragment;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.mine.CcBroadcastReceiver;
import com.runner.org.util.mine.CcHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友: two tabs, the friends A–Z (grouped by the pinyin initial of their names) and the
 * friend requests (NewFriendFragment). The request tab shows the red dot while requests wait.
 */
public class FriendMainActivity extends BaseActivity implements View.OnClickListener {

	private TextView tab_1;
	private TextView tab_2;
	private ExpandableListView elist;
	private View news_list;
	private PinyinAdapter adapter;
	private NewFriendFragment newFriendFragment;
	private int selectedColor;
	private int unSelectedColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_main);
		initHead_default(this);
		titleText.setText("我的好友");
		selectedColor = getResources().getColor(R.color.tab_title_pressed_color);
		unSelectedColor = getResources().getColor(R.color.tab_title_normal_color);
		tab_1 = (TextView) findViewById(R.id.tab_1);
		tab_2 = (TextView) findViewById(R.id.tab_2);
		tab_1.setOnClickListener(this);
		tab_2.setOnClickListener(this);
		elist = (ExpandableListView) findViewById(R.id.elist);
		// Removes the default expand arrow from the group headers.
		elist.setGroupIndicator(null);
		adapter = new PinyinAdapter(this, userId);
		elist.setAdapter(adapter);
		news_list = findViewById(R.id.news_list);
		// Added once and never replaced; showTab only changes the visibility of its container.
		newFriendFragment = new NewFriendFragment(userId, 0);
		getSupportFragmentManager().beginTransaction().add(R.id.news_list, newFriendFragment).commit();
		// Opens on the friend tab. The request page doesn't load until tab 1 is first shown.
		showTab(0);
		getFriendList();

		// 好友接受或删除后刷新好友列表
		addReceivers("refreshFriend", new CcBroadcastReceiver() {
			@Override
			public void onReceived(Context context, Intent intent, Message msg) {
				getFriendList();
			}
		});
		// 刷新新的朋友提示
		for (String brName : new String[] { "friendHint1", "friendHint2" }) {
			addReceivers(brName, new CcBroadcastReceiver() {
				@Override
				public void onReceived(Context context, Intent intent, Message msg) {
					getHint();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getHint();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_1:
			showTab(0);
			break;
		case R.id.tab_2:
			showTab(1);
			break;
		}
	}

	private void showTab(int index) {
		tab_1.setTextColor(index == 0 ? selectedColor : unSelectedColor);
		tab_2.setTextColor(index == 1 ? selectedColor : unSelectedColor);
		// GONE, rather than INVISIBLE, gives the whole area to the visible tab.
		elist.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		news_list.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
		if (index == 1) {
			// The request page loads (BaseFragment.lazyLoad) the first time it is shown.
			newFriendFragment.setUserVisibleHint(true);
		}
	}

	/**
	 * No op lists friends as such: the friends are the rows of getVerifyFriendList that are not
	 * pending requests (state other than "0"), which the server gives for every friendship.
	 */
	private void getFriendList() {
		// Friends are taken from the request list. See the method comment.
		String params = "<opType>getVerifyFriendList</opType><userId>" + userId + "</userId>";
		baseInterface.getCcObjectList("", params, new NewFriendModel(), new CcHandler() {
			@Override
			public void hasNoNet() {
			}

			@Override
			public void dealMessage(Message msg) {
				// A null result keeps the list already shown.
				if (msg.obj == null) {
					return;
				}
				List<Object> friends = new ArrayList<Object>();
				for (Object object : (List<Object>) msg.obj) {
					// "0".equals is null-safe, and a row whose state is null counts as a friend.
					if (!"0".equals(((NewFriendModel) object).getState())) {
						friends.add(object);
					}
				}
				adapter.updateListView(friends, elist);
			}
		});
	}

	private void getHint() {
		commomUtil.getAllRedPoint(new CommomUtil.OnRedPointCallBack() {
			@Override
			public void onResult(CheckMessage checkMessage) {
				// The dot shows only for exactly "1"; null or any other value hides it.
				drawHint("1".equals(checkMessage.getHasFriendVerify()));
			}

			@Override
			public void onFail(String message) {
			}
		});
	}

	// Shows or hides the red-dot hint on the request tab
	private void drawHint(boolean isDraw) {
		Drawable drawable = null;
		if (isDraw) {
			drawable = getResources().getDrawable(R.mipmap.hint);
			// setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
			// dot would have no size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		}
		// Passing null as the right drawable removes the dot.
		tab_2.setCompoundDrawables(null, null, drawable, null);
	}
}
