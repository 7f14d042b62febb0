/*
 * Shows the stored details of a topic without making any network request. The TopicDetailModel
 * arrives serialized in the launching intent, and its fields are copied into the text views and
 * the author image. Tapping the attention row opens SupportPeopleActivity for this topic.
 */
package com.runner.org.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.friend.SupportPeopleActivity;
import com.runner.org.topic.model.TopicDetailModel;
import com.runner.org.util.base.BaseActivity;

public class TopicDetailInfoActivity extends BaseActivity {
	TopicDetailModel topicDetailModel;
	TextView topic_title;
	/**
	 * 话题描述
	 */
	TextView topic_desc;
	/**
	 * 发帖数量
	 */
	TextView topic_postCount;
	/**
	 * 浏览量
	 */
	TextView topic_browseCount;
	/**
	 * 话题ID
	 */
	TextView topic_id;
	/**
	 * 创建时间
	 */
	TextView topic_regTime;
	/**
	 * 作者昵称
	 */
	TextView topic_userName;
	/**
	 * 作者头像
	 */
	ImageView topic_userHead;
	/**
	 * 支持数
	 */
	TextView topic_attentionCount;
	LinearLayout topic_attention;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail_info);
		// getBundle has to come before initView and initByValue, since the click handler and the
		// field copies read topicDetailModel. The launching intent must carry the topicDetailModel
		// extra, because neither method checks the model for null before using it.
		getBundle();
		initHead_default(this);
		initView();
		initByValue();
	}

	private void getBundle() {
		topicDetailModel = (TopicDetailModel) getIntent().getSerializableExtra(
				"topicDetailModel");
	}

	@Override
	protected void initHead_default(Activity activity) {
		super.initHead_default(activity);
		titleText.setText("资 料");
	}

	private void initView() {
		topic_title = (TextView) findViewById(R.id.topic_title);
		topic_desc = (TextView) findViewById(R.id.topic_desc);
		topic_postCount = (TextView) findViewById(R.id.topic_postCount);
		topic_browseCount = (TextView) findViewById(R.id.topic_browseCount);
		topic_id = (TextView) findViewById(R.id.topic_id);
		topic_regTime = (TextView) findViewById(R.id.topic_time);
		topic_userName = (TextView) findViewById(R.id.topic_userName);
		topic_userHead = (ImageView) findViewById(R.id.topic_userHead);
		topic_attentionCount = (TextView) findViewById(R.id.topic_attentionCount);
		topic_attention = (LinearLayout) findViewById(R.id.topic_attention);
		topic_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopicDetailInfoActivity.this,
						SupportPeopleActivity.class);
				// The model is read when the click happens, so the topic id sent is the one loaded
				// by getBundle; type is always 3 from this screen.
				intent.putExtra("type", 3);
				intent.putExtra("topicId", topicDetailModel.getTopicId());
				startActivity(intent);
			}
		});

	}

	private void initByValue() {
		// Each getter's value goes straight into its view with no formatting or default, so counts
		// and times appear exactly as the model holds them.
		topic_title.setText(topicDetailModel.getTopicName());
		topic_desc.setText(topicDetailModel.getTopicDesc());
		topic_postCount.setText(topicDetailModel.getPostCount());
		topic_browseCount.setText(topicDetailModel.getBrowseCount());
		topic_id.setText(topicDetailModel.getTopicId());
		topic_regTime.setText(topicDetailModel.getRegTime());
		topic_userName.setText(topicDetailModel.getAuthorName());
		topic_attentionCount.setText(topicDetailModel.getAttentionCount());
		// The author head address and topic_userHead are passed to the loader that ImageLoaderApp
		// returns for R.mipmap.smallpanel.
		ImageLoaderApp.getIns(R.mipmap.smallpanel).display(
				topicDetailModel.getAuthorHead(), topic_userHead, 0);
	}
}
