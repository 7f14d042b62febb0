package com.runner.org.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.runner.org.R;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.mine.CcStringUtil;

/**
 * 添加好友: finds a user by the id typed in and opens that user's page, where the friend request
 * is sent.
 */
public class SearchFriendActivity1 extends BaseActivity {

	private EditText filter_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_searchfriend1);
		initHead_button(this);
		titleText.setText("添加好友");
		title_right_button.setText("搜索");
		filter_edit = (EditText) findViewById(R.id.filter_edit);
		title_right_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String friendId = filter_edit.getText().toString().trim();
				if (!CcStringUtil.checkNotEmpty(friendId)) {
					showToast("请输入对方的用户ID");
					return;
				}
				// An unknown id shows "获取用户信息失败,请稍后".
				commomUtil.goFriendUserDetail(friendId);
			}
		});
	}
}
