/*
 * Shows one floor's comment, taken from the intent extra "postCommentModel", as a list header, and
 * lists its replies below it. Replies are fetched page by page through request strings in a tag
 * format. The order of calls in onCreate matters: getBundle must come first because the title, the
 * header and every request read postCommentModel, and initView must create leftAdapter before
 * initLeftValue(0) loads the first page. Pulling down reloads page 1, pulling up fetches the next
 * page, and sending a reply reloads the list. Row icon clicks reach actionHandler, which asks for
 * confirmation in a MessageDialog before deleting or reporting.
 */
package com.runner.org.topic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.topic.model.CommentModel;
import com.runner.org.topic.model.PostCommentModel;
import com.runner.org.util.StringUtil;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.input.InputRelativeLayout;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.show.ImagePagerActivity;
import com.runner.org.util.view.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题帖子评论
 * 
 */
public class CommentDetailActivity extends BaseActivity {
	PostCommentModel postCommentModel;
	CommentAdapter leftAdapter;
	PullToRefreshListView listView_left;
	View view;

	InputRelativeLayout inputRelativeLayout;

	/**
	 * If the extra is absent, postCommentModel stays null and the first use in initHead_default
	 * throws.
	 */
	private void getBundle() {
		postCommentModel = (PostCommentModel) getIntent().getSerializableExtra(
				"postCommentModel");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_post_detail);
		getBundle();
		initHead_default(this);
		initView();
		initComment();
		initLeftValue(0);
	}

	@Override
	protected void initHead_default(Activity activitys) {
		super.initHead_default(activitys);
		// The title is the floor number followed by a fixed suffix character.
		titleText.setText(postCommentModel.getFloor() + "楼");
	}

	ImageView img_left, post_userHead;

	RelativeLayout re_left;

	/**
	 * Type 0 builds a post report and type 1 a comment report; any other type sends an empty
	 * param. The server result arrives in msg.what: 0 success, 1 failure, 2 already reported.
	 */
	private void report(final int type, final String id) {
		dialogReport = BaseMethodUtil.showDialogLoad(CommentDetailActivity.this);
		String param = "";
		if (type == 0) {
			param = "<opType>addPostReport</opType><userId>" + userId
					+ "</userId><postId>" + id + "</postId>";
		} else if (type == 1) {
			param = "<opType>addCommentReport</opType><userId>" + userId
					+ "</userId><commentId>" + id + "</commentId>";
		}
		baseInterface.getCcStringResult("", param, new CcHandler(dialogReport) {

			@Override
			public void hasNoNet() {

			}

			@Override
			public void dealMessage(Message msg) {
				switch (msg.what) {
				case 0:
					showToastShort("举报成功");
					break;
				case 1:
					showToastShort("举报失败");
					break;
				case 2:
					showToastShort("举报失败,已经举报过");
					break;

				default:
					break;
				}
			}
		});
	}

	Dialog delPostCommentDialog;

	/**
	 * postion is the adapter index sent by the row's delete message; the row is removed from the
	 * adapter only after the server answers.
	 */
	private void delPostComment(String commentId, final int postion) {
		delPostCommentDialog = BaseMethodUtil
				.showDialogLoad(CommentDetailActivity.this);
		String param = "<opType>delPostComment</opType><userId>" + userId
				+ "</userId><commentId>" + commentId + "</commentId>";
		baseInterface.getCcStringResult("", param, new CcHandler(
				delPostCommentDialog) {

			@Override
			public void hasNoNet() {

			}

			@Override
			public void dealMessage(Message msg) {
				switch (msg.what) {
				case 0:
					showToastShort("删除成功");
					leftAdapter.remove(postion);
					break;
				case 1:
					showToastShort("删除失败");
					break;
				case 2:
					showToastShort("删除失败,已经删除过");
					// Result 2 also removes the row, since the server reports that the comment is
					// already gone.
					leftAdapter.remove(postion);
					break;

				default:
					break;
				}
			}
		});
	}

	private void initView() {
		// The header is a separate view that is added to the ListView as a header, so it scrolls
		// with the replies but is not part of the adapter's data.
		view = getLayoutInflater().inflate(
				R.layout.activity_topic_post_detail_head, null);
		post_del = (TextView) view.findViewById(R.id.post_del);
		// Deleting is disabled in the header: the button is hidden and its listener cleared.
		post_del.setVisibility(View.GONE);
		post_del.setOnClickListener(null);

		((ImageView) view.findViewById(R.id.floor_host))
				.setVisibility(View.VISIBLE);

		post_userHead = (ImageView) view.findViewById(R.id.post_userHead);
		post_userName = (TextView) view.findViewById(R.id.post_userName);
		post_regTime = (TextView) view.findViewById(R.id.post_regTime);

		post_desc = (TextView) view.findViewById(R.id.post_desc);
		post_support = (TextView) view.findViewById(R.id.post_support);
		post_comment = (TextView) view.findViewById(R.id.post_comment);
		content3 = (LinearLayout) view.findViewById(R.id.content3);
		content3.setVisibility(View.GONE);
		initByDetail();

		re_left = (RelativeLayout) findViewById(R.id.re_left);
		img_left = (ImageView) findViewById(R.id.img_left);
		listView_left = (PullToRefreshListView) findViewById(R.id.listView_left);
		initIndicator(listView_left);
		// Sets a 10 px gap between reply rows.
		listView_left.getRefreshableView().setDividerHeight(10);
		listView_left.getRefreshableView().addHeaderView(view);
		leftAdapter = new CommentAdapter(this, userId,
				postCommentModel.getUserId(), actionHandler);
		listView_left.setAdapter(leftAdapter);
		listView_left.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets to page 1 and passes type 1, so an empty response keeps the
				// current rows.
				leftPage = 1;
				initLeftValue(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up advances the page before the request; if nothing comes back, dealMessage
				// rolls leftPage back to oldLeftPage.
				leftPage++;
				initLeftValue(2);
			}
		});
	}

	private void initComment() {
		inputRelativeLayout = (InputRelativeLayout) findViewById(R.id.inputRelativeLayout);
		inputRelativeLayout.setMax(9);
		inputRelativeLayout.setHeadVisible(View.GONE);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new SendClick());
	}

	@SuppressWarnings("deprecation")
	private void initByDetail() {
		ImageLoaderApp.getIns(R.mipmap.smallpanel).display(
				postCommentModel.getUserHead(), post_userHead, 0);
		post_userName.setText(postCommentModel.getUserName());
		post_regTime.setText(postCommentModel.getRegTime());
		post_desc.setText(postCommentModel.getContent());
		post_support.setVisibility(View.GONE);
		post_comment.setVisibility(View.GONE);
		// pics holds comma-separated URLs; URL i fills image slot imgIds[i], so at most nine URLs
		// have a slot.
		String picUrl = postCommentModel.getPics();
		if (StringUtil.checkStrNull(picUrl)) {
			final String[] picUrls = picUrl.split(",");
			for ( int i=0;i<picUrls.length;i++) {
				final String pic = picUrls[i];
				final int position = i;
				ImageView imageView = (ImageView) view.findViewById(imgIds[position]);
				ImageLoaderApp.getIns(R.mipmap.smallpanel).display(pic,
						imageView, 0);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				params.topMargin = 10;
				params.weight = w1;
				imageView.setLayoutParams(params);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View clickedView) {
						Intent intent = new Intent(CommentDetailActivity.this, ImagePagerActivity.class);
						intent.putExtra("isDownload", 1);
						// The full URL array and the tapped index are passed on; for "a,b,c",
						// tapping the second image opens the pager at index 1.
						intent.putExtra("image_urls", picUrls);
						intent.putExtra("image_index", position);
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * leftPage is the page being requested, and oldLeftPage is the last page that returned data
	 * and is used for rollback.
	 */
	int leftPage = 1;
	int oldLeftPage = 1;
	/**
	 * The number of replies requested per page.
	 */
	int leftSize = 100;
	Map<String, String> condition = new HashMap<String, String>();
	List<Object> listLeft = new ArrayList<Object>();
	Dialog leftDialog;

	/**
	 * type selects how the result is applied: 0 replaces the rows (first load and after sending),
	 * 1 refreshes them (pull-down) and 2 appends (pull-up). It is stored in the CcHandler and read
	 * back in dealMessage through getObject(0).
	 */
	private void initLeftValue(final int type) {
		leftDialog = BaseMethodUtil.showDialogLoad(CommentDetailActivity.this);
		String param = "<opType>getReplyComment</opType><commentId>"
				+ postCommentModel.getCommentId() + "</commentId><size>"
				+ leftSize + "</size><page>" + leftPage + "</page>";

		baseInterface.getCcObjectList("", param, new CommentModel(),
				new CcHandler(leftDialog, type) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// onRefreshComplete runs after every response, so the pull indicator stops
						// even when dealMessage is not reached.
						listView_left.onRefreshComplete();
					}

					@Override
					public void hasNoNet() {
					}

					@SuppressWarnings("unchecked")
					@Override
					public void dealMessage(Message msg) {
						listLeft = (List<Object>) msg.obj;
						int type = (Integer) getObject(0);
						if (listLeft != null) {
							switch (type) {
							case 0:
								// With type 0 an empty list is still applied, so the adapter
								// switches to its footer hint.
								leftAdapter.updateList(listLeft);
								break;
							case 1:
								leftAdapter.refreshList(listLeft);
								break;
							case 2:
								leftAdapter.loadMoreList(listLeft);
								break;
							default:
								break;
							}
						}
						// Example: leftPage is 1 and a pull-up makes it 2; an empty or null reply
						// resets it to 1, while a non-empty reply makes oldLeftPage 2.
						if ((listLeft == null) || (listLeft.size() == 0)) {
							leftPage = oldLeftPage;
						} else {
							oldLeftPage = leftPage;
						}
					}
				});

	}

	private void uploadAll() {
		dgUp = BaseMethodUtil.showDialogLoad(CommentDetailActivity.this);
		// The reply text is passed through the escape helper before being embedded between the
		// content tags.
		String param = "<opType>addPostCommentReply</opType><userId>" + userId
				+ "</userId><commentId>" + postCommentModel.getCommentId()
				+ "</commentId><content>"
				+ StringUtil.getStringByEscapeBrackets(saveTextStr)
				+ "</content>";
		baseInterface.getCcStringResult("", param, new CcHandler(dgUp) {
			@Override
			public void hasNoNet() {
			}

			@Override
			public void dealMessage(Message msg) {
				switch (msg.what) {
				case 0:
					showToastShort("评论成功...");
					// On success the list is reloaded with type 0 at the current leftPage,
					// replacing the rows, and the input box is reset through refresh.
					initLeftValue(0);
					inputRelativeLayout.refresh();
					break;
				default:
					showToastShort("评论失败");
					break;
				}
			}
		});
	}

	List<ImageView> imageViews = new ArrayList<ImageView>();

	Dialog dgUp;
	String saveTextStr;

	Button btn_send;

	final class SendClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			saveTextStr = inputRelativeLayout.getString();
			// checkStrNull is false for input with no content; that input shows a hint toast and
			// sends nothing.
			if (!StringUtil.checkStrNull(saveTextStr)) {
				Toast.makeText(CommentDetailActivity.this, "写点内容再评论吧", Toast.LENGTH_SHORT).show();
			} else {
				uploadAll();
			}
		}
	}

	/**
	 * Handles the Message objects posted by CommentAdapter: what 0 asks to confirm a delete and
	 * what 1 asks to confirm a report. Only the left button acts; the right button does nothing.
	 */
	private Handler actionHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			final CommentModel model = (CommentModel) msg.obj;
			// arg1 is meaningful only for what 0, the delete case that needs the row position.
			final int postion = msg.arg1;
			switch (msg.what) {
			case 0:
				new MessageDialog(CommentDetailActivity.this).setDialogTitle(
						"确定删除此评论?").setDoubleBtn(null, null,
								new MessageDialog.OnDoubleBtnClick() {

									@Override
									public void onClickRight(View view) {
									}

									@Override
									public void onClickLeft(View view) {
										delPostComment(model.getCommentId(),
												postion);
									}
								});
				break;

			case 1:
				new MessageDialog(CommentDetailActivity.this).setDialogTitle(
						"提示").setDialogMsg("确定要举报该评论?").setDoubleBtn(null, null,
								new MessageDialog.OnDoubleBtnClick() {

									@Override
									public void onClickRight(View view) {
									}

									@Override
									public void onClickLeft(View view) {
										report(1, model.getCommentId());
									}
								});
				break;
			default:
				break;
			}
		}
	};

	int[] imgIds = { R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5,
			R.id.img6, R.id.img7, R.id.img8, R.id.img9 };

	TextView post_del, post_userName, post_regTime, post_desc, post_support,
			post_comment;
	LinearLayout content3;

	Dialog dialogReport;
	AlertDialog actionDialog;
}
