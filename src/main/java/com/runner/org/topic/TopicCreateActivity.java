/*
 * Lets the user create a topic: it first asks the server how many topics the user may still create
 * today, then enables or disables the create button to match. Pressing the button checks the title
 * and description typed into the two EditTexts and copies them into fields. It then sends an
 * addTopic request built from those copies. The server's result code decides whether the screen
 * broadcasts refreshTopic and closes, shows an error, or locks the button by treating the
 * remaining count as zero.
 */
package com.runner.org.topic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.topic.model.CountModel;
import com.runner.org.util.StringUtil;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.mine.CcHandler;

/**
 * 创建话题
 */
public class TopicCreateActivity extends BaseActivity {
	/**
	 * 话题名称
	 **/
	EditText topic_title;
	/**
	 * Set by CreateClick just before createTopic runs; createTopic reads these copies, not the
	 * EditTexts.
	 */
	String topic_title_text;
	/**
	 * 话题描述
	 **/
	EditText topic_desc;
	String topic_desc_text;
	Button topic_create;
	//创建话题的数量
	TextView count;
	//加载对话框
	Dialog dgCount;
	Dialog dgCreate;
	/**
	 * Holds the reply to the count request, which may be null when no model came back.
	 */
	CountModel countModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_create);

		initHead_default(this);
		initView();
		// Only initCount's reply attaches a listener to the create button, so until that reply
		// arrives the button keeps whatever state the layout gives it.
		initCount();
	}

	@Override
	protected void initHead_default(Activity activity) {
		super.initHead_default(activity);
		titleText.setText("创建话题");
	}

	private void initView() {
		topic_title = (EditText) findViewById(R.id.topic_title);
		topic_desc = (EditText) findViewById(R.id.topic_desc);
		topic_create = (Button) findViewById(R.id.topic_create);
		count = (TextView) findViewById(R.id.count);
	}

	private void initCount() {
		dgCount = BaseMethodUtil.showDialogLoad(this);
		String param = "<opType>getCreateTopicCount</opType>" + "<userId>"
				+ userId + "</userId>";
		baseInterface.getCcObjectInfo("", param, new CountModel(),
				new CcHandler(dgCount) {
					@Override
					public void hasNoNet() {
					}

					@Override
					public void dealMessage(Message msg) {
						countModel = (CountModel) msg.obj;
						// 没有返回结果时按默认次数处理
						msg.what = 1;
						if (countModel != null
								&& StringUtil
										.checkStrNull(countModel.getRt())) {
							// A non-empty rt replaces the default code; for example rt "0" uses
							// the server's aCount, while rt "1" falls back to five.
							msg.what = Integer.parseInt(countModel.getRt());
						}
						// Codes other than 0 and 1 leave the button and the counter text
						// untouched.
						switch (msg.what) {
						case 0:
							initCreateBtn(countModel.getaCount());
							break;
						case 1:
							initCreateBtn("5");
							break;
						}
					}
				});
	}

	private void initCreateBtn(String aCount) {
		// Only the exact string "0" disables the button; any other value, e.g. "3", keeps it
		// clickable and sets the counter to 今天还可以申请3次.
		if ("0".equals(aCount)) {
			topic_create.setOnClickListener(null);
			topic_create.setBackgroundResource(R.mipmap.un_use);
		} else {
			topic_create.setOnClickListener(new CreateClick());
			topic_create.setBackgroundResource(R.drawable.btn_press);
		}
		count.setText("今天还可以申请" + aCount + "次");
	}

	class CreateClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Checks run title first, then description, and stop at the first failure, so each
			// click shows at most one toast. A 16-character title passes while 17 is rejected; the
			// description is accepted up to 101 characters.
			if (topic_title.getText() != null) {
				topic_title_text = topic_title.getText().toString();
				if (topic_title_text.length() > 16) {
					showToastShort("话题名称不能超过15字");
				} else {
					if (topic_title_text.length() == 0) {
						showToastShort("话题名称不能为空");
					} else {
						if (topic_desc.getText() != null) {
							topic_desc_text = topic_desc.getText().toString();
							if (topic_desc_text.length() > 101) {
								showToastShort("话题描述不能超过15字");
							} else {
								if (topic_desc_text.length() == 0) {
									showToastShort("话题描述不能为空");
								} else {
									createTopic();
								}
							}
						} else {
							showToastShort("话题描述不能为空");
						}
					}
				}
			} else {
				showToastShort("话题名称不能为空");
			}
		}
	}

	private void createTopic() {
		dgCreate = BaseMethodUtil.showDialogLoad(this);
		// 用户输入需转义后再拼入请求报文
		String param = "<opType>addTopic</opType>" + "<topicName>"
				+ TextUtils.htmlEncode(topic_title_text) + "</topicName>" + "<topicDesc>"
				+ TextUtils.htmlEncode(topic_desc_text) + "</topicDesc>" + "<userId>" + userId
				+ "</userId>";
		baseInterface.getCcStringResult("", param, new CcHandler(
				dgCreate) {
			@Override
			public void hasNoNet() {

			}

			@Override
			public void dealMessage(Message msg) {
				switch (msg.what) {
				case 0:
					showToastShort("创建成功");
					// Code 0 sends the refreshTopic action while this activity is still alive,
					// then closes the screen.
					sendBroadcast(new Intent("refreshTopic"));
					finish();
					break;
				case 2:
					showToastShort("创建失败,话题中含有敏感字");
					break;
				case 3:
					showToastShort("创建太多了,每天只能创建5个话题");
					// Passing "0" removes the listener and greys the button, so the limit holds
					// for the rest of this screen's life without asking the server again.
					initCreateBtn("0");
					break;
				default:
					showToastShort("创建失败");
					break;
				}
			}
		});
	}
}
