package com.runner.org.friend;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ArrayAdapter;

import com.runner.org.R;
import com.runner.org.sociaty.Sociaty;
import com.runner.org.sociaty.fragment.ListFragment;
import com.runner.org.sociaty.fragment.TitleTextFragment;
import com.runner.org.userinfo.UserInfoActivity;
import com.runner.org.util.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A list of people. type 1: the phone contacts in "photoBook"; type 2: who liked the post
 * "postId" (a row opens that user's page); type 3: who follows the topic "topicId".
 */
public class SupportPeopleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_soc_person);
		FragmentManager manager = getSupportFragmentManager();
		TitleTextFragment titleTextFragment = (TitleTextFragment) manager.findFragmentById(R.id.titleTextFragment);
		ListFragment listFragment = (ListFragment) manager.findFragmentById(R.id.listFragment);
		Bundle bundle = getIntent().getExtras();
		switch (bundle.getInt("type")) {
		case 1:
			titleTextFragment.initData("通讯录好友", null, 0);
			// No op takes the contacts, so they are shown as they are: name and phone.
			List<String> contacts = new ArrayList<String>();
			Matcher matcher = Pattern.compile("<name>(.*?)</name><phone>(.*?)</phone>")
					.matcher(bundle.getString("photoBook"));
			while (matcher.find()) {
				contacts.add(matcher.group(1) + "  " + matcher.group(2));
			}
			listFragment.listView.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, contacts));
			break;
		case 2:
			titleTextFragment.initData("赞过的人", null, 0);
			listFragment.getListData(1, UserInfoActivity.class, "<opType>getPostSupportUser</opType><postId>"
					+ bundle.getString("postId") + "</postId><size>10000</size><userId>" + userId + "</userId>",
					false, "", false, new Sociaty());
			break;
		default:
			// No op lists a topic's followers, so the list stays empty.
			titleTextFragment.initData("关注的人", null, 0);
			break;
		}
	}
}
