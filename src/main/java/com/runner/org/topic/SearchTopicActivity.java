/*
 * Search screen whose mode is fixed by whether the socId extra is present: it either searches
 * posts of that space by text or searches topics by name. onCreate asks for up to 100000 items in
 * one request and keeps them in all. Each edit of the search box, and the arrival of that list,
 * calls filter, which rebuilds the visible list locally. Only one of postAdapter and topicAdapter
 * is created, and filter feeds whichever one is non-null.
 */
package com.runner.org.topic;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.runner.org.R;
import com.runner.org.sociaty.fragment.TitleSearchFragment;
import com.runner.org.topic.model.PostModel;
import com.runner.org.topic.model.TopicModel;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.mine.CcHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索：有 socId 时搜该空间的帖子（按内容），没有时搜话题（按名称）。列表取一次，输入时在本地筛选
 */
public class SearchTopicActivity extends BaseActivity {
	private String socId;
	/**
	 * Every item from the server, PostModel or TopicModel depending on mode. It stays empty until
	 * the reply arrives, so typing earlier shows nothing.
	 */
	private List<Object> all = new ArrayList<Object>();
	private TopicPostAdapter postAdapter;
	private TopicMainAllListAdapter topicAdapter;
	private TitleSearchFragment titleSearchFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		socId = getIntent().getStringExtra("socId");
		ListView listView = (ListView) findViewById(R.id.listView);
		titleSearchFragment = (TitleSearchFragment) getSupportFragmentManager()
				.findFragmentById(R.id.titleSearchFragment);
		String param;
		Object model;
		BaseAdapter adapter;
		if (socId != null) {
			titleSearchFragment.initData("请输入帖子内容进行搜索");
			postAdapter = new TopicPostAdapter(this, userId);
			adapter = postAdapter;
			// size 100000 asks for the whole list in one response, so searching needs no further
			// requests.
			param = "<opType>getPostBySocId</opType><postId>0</postId><socId>" + socId
					+ "</socId><sort>0</sort><size>100000</size><userId>" + userId + "</userId>";
			model = new PostModel();
		} else {
			titleSearchFragment.initData("请输入话题名称进行搜索");
			topicAdapter = new TopicMainAllListAdapter(this);
			adapter = topicAdapter;
			param = "<opType>getTopicListByPage</opType><page>1</page><size>100000</size><userId>"
					+ userId + "</userId>";
			model = new TopicModel();
		}
		listView.setAdapter(adapter);
		titleSearchFragment.search_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter();
			}
		});
		baseInterface.getCcObjectList("", param, model, new CcHandler(BaseMethodUtil.showDialogLoad(this)) {
			@Override
			public void hasNoNet() {
			}

			@Override
			public void dealMessage(Message msg) {
				// A null reply keeps the old list. Otherwise the list is filtered at once, so any
				// text typed while loading is applied.
				if (msg.obj != null) {
					all = (List<Object>) msg.obj;
					filter();
				}
			}
		});
	}

	/** 只显示包含输入文字的帖子或话题，输入为空时不显示 */
	private void filter() {
		String key = titleSearchFragment.search_content.getText().toString().trim();
		List<Object> found = new ArrayList<Object>();
		for (Object o : all) {
			// The cast follows the mode chosen in onCreate: post text when socId is set, topic
			// name otherwise.
			String text = socId != null ? ((PostModel) o).getText() : ((TopicModel) o).getTopicName();
			// Matching is a case-sensitive substring test on the trimmed key, so key run matches
			// "morning run" but not "Run". An empty key shows nothing, and items with null text
			// never match.
			if (key.length() > 0 && text != null && text.contains(key)) {
				found.add(o);
			}
		}
		if (postAdapter != null) {
			postAdapter.updateList(found);
		} else {
			topicAdapter.updateList(found);
		}
	}
}
