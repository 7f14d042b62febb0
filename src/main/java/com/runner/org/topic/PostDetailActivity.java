/*
 * Shows one post in full and lets the user comment on it: a header with the author, text, like
 * count, up to nine pictures and a row of likers sits above a pull-to-refresh comment list, with a
 * composer for text and up to nine images below. onCreate reads the PostModel from the Intent and
 * then builds the title bar, the header and composer before the first comment load, because each
 * later step reads fields set by an earlier one. Every server call passes an XML-style param
 * string to baseInterface and a CcHandler wrapping a loading dialog, and handles the result code
 * in dealMessage. Sending a comment runs SendClick, sendChoose, uploadhandler (TO_UPLOAD_FILE),
 * toUploadFile, onUploadDone, uploadhandler (UPLOAD_FILE_DONE) and then uploadAll. The sort, floor
 * and paging fields, the header widgets and the static ImageValue selection are shared across
 * these paths.
 */
package com.runner.org.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.NewFriendModel;
import com.runner.org.entity.ShareModel;
import com.runner.org.entity.UploadResultModel;
import com.runner.org.friend.SupportPeopleActivity;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.imageutil.imageloader.ImageChooseActivity;
import com.runner.org.imageutil.imageloader.ShowPhotoByLocalActivity;
import com.runner.org.topic.model.PostCommentModel;
import com.runner.org.topic.model.PostModel;
import com.runner.org.util.FileUtils;
import com.runner.org.util.StringUtil;
import com.runner.org.util.UploadMoreUtil;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.input.InputRelativeLayout;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.mine.CcStringUtil;
import com.runner.org.util.popup.ActionItem;
import com.runner.org.util.popup.PopShare;
import com.runner.org.util.popup.TitlePopup;
import com.runner.org.util.show.ImagePagerActivity;
import com.runner.org.util.view.MessageDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 帖子详情
 * 
 */
public class PostDetailActivity extends BaseActivity implements
		UploadMoreUtil.OnUploadMoreProcessListener {

	// title
	TextView post_del;

	/**
	 * Created on the first tap of the more button; the click switch depends on initData adding its
	 * three actions in order.
	 */
	TitlePopup titlePopup;

	/**
	 * Header inflated in initView and added to the comment list as a header view, so the post
	 * scrolls together with its comments.
	 */
	View view;
	ImageView post_userHead;
	TextView post_userName, post_regTime, post_desc, post_support, post_comment;
	GridView zan_people, vp_img;
	LinearLayout content3;

	// left
	RelativeLayout re_left;
	ImageView img_left;
	PullToRefreshListView listView_left;
	PostCommentAdapter leftAdapter;

	/**
	 * sort and floor go into every comment request; the title bar toggles them, and each toggle
	 * reloads the list from the start.
	 */
	int leftPage = 1, leftSize = 100, sort = 0,// 0倒序，1正序
			floor = 0;// 0全部，1楼主
	/**
	 * Cursor sent as commentId: "0" asks for the first page, and a load-more sends the adapter's
	 * last comment id.
	 */
	String leftPostId = "0";
	Map<String, String> condition = new HashMap<>();
	/**
	 * Holds only the most recent page received; the adapter keeps the full list.
	 */
	List<Object> listLeft = new ArrayList<Object>();

	// comment
	Button btn_send;
	/**
	 * Holds the composer's text and images; getString is checked before leaving so an unsent draft
	 * is not lost silently.
	 */
	InputRelativeLayout inputRelativeLayout;

	Dialog dgUp;

	/**
	 * Request code for the camera, matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int TAKE_PHOTO = 1;
	public static final int TO_SELECT_PHOTO = 3;

	Dialog leftDialog;// 获取左侧评论列表dialog

	Dialog delPostCommentDialog;// 删除评论
	Dialog delPostDialog;// 删除帖子
	Dialog dgSend, supportPeopleDialog, dialogReport, dialogShare;
	AlertDialog actionDialog;


	PostModel postModel;
	ShareModel shareModel;// 分享信息
	PopShare popShare;

	SupportPeopleAdapter spAdapter;

	// 点击某条评论出现
	AlertDialog alertDelDialog, alertRePortDialog;

	/**
	 * Message codes handled by uploadhandler: TO_UPLOAD_FILE starts the upload, and
	 * UPLOAD_FILE_DONE carries the server's reply string.
	 */
	protected static final int UPLOAD_FILE_DONE = 2;// 上传文件响应
	protected static final int TO_UPLOAD_FILE = 1; // 上传文件
	private static final int UPLOAD_INIT_PROCESS = 4;// 初始化进度条
	private static final int UPLOAD_IN_PROCESS = 5; // 更新进度条

	/**
	 * Endpoint that toUploadFile passes to UploadMoreUtil for the comment images.
	 */
	private static String requestURL = "http://www.app.example:8080/api/upload/uploadImgeList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: getBundle must set postModel before anything reads it, and initView
		// must create leftAdapter, listView_left, content3 and more before initSupportPeople and
		// initLeftValue use them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_post_detail);
		getBundle();
		initHead_double_button(this);
		initView();
		initSupportPeople();// 点赞人
		initComment();
		initLeftValue(0);
	}

	private void getBundle() {
		// The post must arrive as a Serializable extra named "postModel"; every later step
		// dereferences it.
		postModel = (PostModel) getIntent()
				.getSerializableExtra("postModel");
	}

	@Override
	protected void initHead_double_button(Activity activity) {
		super.initHead_double_button(activity);
		titleText.setText("详情");

		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Leaves at once only when no image is selected and checkStrNull reports no text;
				// otherwise asks before discarding the draft.
				if (ImageValue.mSelectedImage.size() <= 0
						&& !StringUtil.checkStrNull(inputRelativeLayout
								.getString())) {
					finish();
				} else {
					// 图片或者文字有一个填了就弹框
					MessageDialog messageDialog = new MessageDialog(
							PostDetailActivity.this);
					messageDialog.setDialogTitle("确定要取消这次编辑?")
							.setDoubleBtn(null, null,
									new MessageDialog.OnDoubleBtnClick() {
										@Override
										public void onClickLeft(View view) {
											// ImageValue is static, so its selection is refreshed
											// before finishing instead of carrying over to the
											// next screen.
											ImageValue.refresh();
											finish();
										}

										@Override
										public void onClickRight(View view) {
										}
									});
				}
			}
		});

		title_right_linear1_btn1.setText("楼主");
		title_right_linear1_btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button label names the mode a tap will switch to, so it reads the opposite
				// of the current floor.
				if (floor == 0) {
					floor = 1;
					title_right_linear1_btn1.setText("全部");
				} else {
					floor = 0;
					title_right_linear1_btn1.setText("楼主");
				}

				// Reloads from the first page with type 0, which replaces the adapter's list.
				initLeftValue(0);
			}
		});
		title_right_linear1_btn2.setBackgroundResource(R.mipmap.more_point2);
		title_right_linear1_btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Built lazily so initData runs once and the actions are not added again on later
				// taps.
				if (titlePopup == null) {
					titlePopup = new TitlePopup(PostDetailActivity.this,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					initData();
				}

				titlePopup.show(view);
				// 监听
				titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
					@Override
					public void onItemClick(ActionItem item, final int position) {
						// Positions follow the order in initData: 0 report, 1 sort order, 2 share.
						switch (position) {
						case 0:// 举报
							MessageDialog messageDialog = new MessageDialog(
									PostDetailActivity.this);
							messageDialog
									.setDialogTitle("提示")
									.setDialogMsg("确定要举报?")
									.setDoubleBtn(
											null,
											null,
											new MessageDialog.OnDoubleBtnClick() {
												@Override
												public void onClickLeft(View view) {
													report(0, postModel
															.getPostId());
												}

												@Override
												public void onClickRight(
														View view) {
												}
											});
							break;
						case 1:// 倒序、正序排列
							// After the toggle the item's title names the order now in use, and
							// updateListView redraws that row.
							if (sort == 0) {
								sort = 1;
								item.setmTitle("正序");
							} else {
								sort = 0;
								item.setmTitle("倒序");
							}
							titlePopup.updateListView(item, position);
							initLeftValue(0);
							break;
						case 2:// 分享
							// popShare is created once; shareModel is cached after the first
							// successful fetch, so getShare only runs until one fetch succeeds.
							if (popShare == null) {
								popShare = new PopShare(PostDetailActivity.this);
							}

							if (shareModel == null) {
								getShare();
							} else {
								popShare.setShareModel(shareModel);
								popShare.show(title_right_linear1_btn2);
							}

							break;
						default:
							break;
						}

					}
				});
			}
		});

	}

	/** 获取分享信息 */
	private void getShare() {
		// The popup is shown from the callback, because the share data is only available after the
		// response arrives.
		dialogShare = BaseMethodUtil.showDialogLoad(this);
		String param = "<opType>getPostShare</opType>" + "<postId>"
				+ postModel.getPostId() + "</postId>";
		baseInterface.getCcObjectInfo("", param,
				new ShareModel(), new CcHandler(dialogShare) {
					@Override
					public void hasNoNet() {

					}

					@Override
					public void dealMessage(Message msg) {
						shareModel = (ShareModel) msg.obj;

						// Only rt "0" counts as success; anything else resets the cache to null so
						// the next tap fetches again.
						if (shareModel == null
								|| !shareModel.getRt().equals("0")) {
							shareModel = null;
							showToastShort("获取分享信息失败,请稍后再试");
							return;
						}

						popShare.setShareModel(shareModel);
						popShare.show(title_right_linear1_btn2);
					}
				});
	}

	/** 举报type=0帖子；1评论 */
	private void report(int type, String id) {
		// Sends either a post report or a comment report for the given id; any type other than 0
		// or 1 leaves param empty.
		dialogReport = BaseMethodUtil.showDialogLoad(this);

		String param = "";

		if (type == 0) {// 举报帖子
			param = "<opType>addPostReport</opType>" + "<userId>" + userId
					+ "</userId>" + "<postId>" + id + "</postId>";
		} else if (type == 1) {// 举报评论
			param = "<opType>addCommentReport</opType>" + "<userId>" + userId
					+ "</userId>" + "<commentId>" + id + "</commentId>";

		}

		baseInterface.getCcStringResult("", param,
				new CcHandler(dialogReport) {
					@Override
					public void hasNoNet() {

					}

					@Override
					public void dealMessage(Message msg) {
						// Server result codes 0 to 2 each get a toast; any other code shows
						// nothing.
						switch (msg.what) {
						case 0:// 举报成功
							showToastShort("举报成功");
							break;
						case 1:// 举报失败
							showToastShort("举报失败");
							break;
						case 2:// 已经举报过
							showToastShort("举报失败,已经举报过");
							break;
						}
					}
				});

	}

	/** 删除帖子 */
	private void delPost(String postId) {
		// Asks the server to delete the post as the current user; this is reachable only from the
		// author-only delete link.
		delPostDialog = BaseMethodUtil.showDialogLoad(this);

		String param = "<opType>delPost</opType>" + "<userId>" + userId
				+ "</userId>" + "<postId>" + postId + "</postId>";
		baseInterface.getCcStringResult("", param,
				new CcHandler(delPostDialog) {

					@Override
					public void hasNoNet() {

					}

					@Override
					public void dealMessage(Message msg) {

						switch (msg.what) {
						case 0:// 删除成功

							showToastShort("删除成功");
							// Announces the change with a TopicDetail broadcast, then closes the
							// screen because the post is gone.
							sendBroadcast(new Intent("TopicDetail"));
							finish();
							break;
						case 1:// 删除失败
							showToastShort("删除失败");
							break;
						case 2:// 帖子已经删除
							showToastShort("删除失败,已经删除过");
							// Code 2 also finishes the screen, since the post no longer exists
							// either way.
							finish();
							break;
						}

					}
				});

	}

	/** 删除评论 */
	private void delPostComment(String commentId, int postion) {
		// Deletes one comment, then reloads the list from the top instead of removing the row
		// locally.
		delPostCommentDialog = BaseMethodUtil.showDialogLoad(this);

		String param = "<opType>delPostComment</opType>" + "<userId>" + userId
				+ "</userId>" + "<commentId>" + commentId + "</commentId>";
		baseInterface.getCcStringResult("", param,
				new CcHandler(delPostCommentDialog, Integer.valueOf(postion)) {

					@Override
					public void hasNoNet() {

					}

					@Override
					public void dealMessage(Message msg) {

						switch (msg.what) {
						case 0:// 删除成功
							showToastShort("删除成功");
							// leftPage is reset and type 1 refreshes the list, so the deleted
							// comment disappears on reload.
							leftPage = 1;
							initLeftValue(1);// 0项加载完成；1刷新；2加载更多
							sendBroadcast(new Intent("TopicDetail"));
							break;
						case 1:// 删除失败
							showToastShort("删除失败");
							break;
						case 2:// 评论已经被删除
							showToastShort("删除失败,已经删除过");
							// A comment someone else already deleted is handled the same way:
							// reload so the list matches the server.
							leftPage = 1;
							initLeftValue(1);// 0项加载完成；1刷新；2加载更多
							break;
						}

					}
				});

	}

	/**
	 * PopupWindow初始化数据
	 */
	private void initData() {
		// 给标题栏弹窗添加子类
		titlePopup.addAction(new ActionItem(null, "举报"));
		// These positions are the indexes the onItemClick switch uses, so reordering them changes
		// which action runs.
		titlePopup.addAction(new ActionItem(null, "倒序"));
		titlePopup.addAction(new ActionItem(null, "分享"));

	}

	private void initView() {

		// Inflated without a parent; the list adds it later as a header, so the widgets below are
		// found through view, not the activity.
		view = getLayoutInflater().inflate(R.layout.activity_topic_post_detail_head, null);

		post_del = (TextView) view.findViewById(R.id.post_del);

		// The delete link is shown only when the viewer's userId equals the post author's id;
		// userId must be non-null here.
		if (userId.equals(postModel.getUserId())) {// 本人
			post_del.setVisibility(View.VISIBLE);

			post_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MessageDialog messageDialog = new MessageDialog(
							PostDetailActivity.this);
					messageDialog
							.setDialogTitle("提示")
							.setDialogMsg("删除此帖后，其中的所有回复都会被删除")
							.setDoubleBtn(null, null,
									new MessageDialog.OnDoubleBtnClick() {
										@Override
										public void onClickLeft(View view) {
											// 删除帖子
											delPost(postModel.getPostId());
										}

										@Override
										public void onClickRight(View view) {
										}
									});

				}
			});

		} else {// 别人
			post_del.setVisibility(View.GONE);
			post_del.setOnClickListener(null);
		}

		// 帖子
		post_userHead = (ImageView) view.findViewById(R.id.post_userHead);
		post_userHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commomUtil.goFriendUserDetail(postModel.getUserId());
			}
		});

		post_userName = (TextView) view.findViewById(R.id.post_userName);
		post_regTime = (TextView) view.findViewById(R.id.post_regTime);
		post_desc = (TextView) view.findViewById(R.id.post_desc);
		post_support = (TextView) view.findViewById(R.id.post_support);
		post_comment = (TextView) view.findViewById(R.id.post_comment);

		// 点赞的人
		zan_people = (GridView) view.findViewById(R.id.zan_people);

		spAdapter = new SupportPeopleAdapter();
		zan_people.setAdapter(spAdapter);

		content3 = (LinearLayout) view.findViewById(R.id.content3);

		// Opens the full liker list; its size matches the liker cells built in
		// SupportPeopleAdapter.
		more = (ImageButton) view.findViewById(R.id.zan_more);
		// The side is w1 / 11 - 20 in pixels. For w1 = 1080: 1080 / 11 = 98, minus 20 gives 78.
		// The same size is used for each head in SupportPeopleAdapter.
		more.setLayoutParams(new LinearLayout.LayoutParams(
				w1 / 11 - 20, w1 / 11 - 20));
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no likers only a toast shows; otherwise SupportPeopleActivity opens with
				// type 2 and the post id.
				if (supportPeopleList.size() == 0) {
					showToastShort("还没有任何人赞过哟!");
				} else {
					Intent intent = new Intent(PostDetailActivity.this,
							SupportPeopleActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("postId", postModel.getPostId());

					startActivity(intent);
				}
			}
		});

		// 图片显示
		for (int imgId : imgIds) {
			ImageView imageView = (ImageView) view.findViewById(imgId);
			imageViews.add(imageView);
		}

		// Must run after imageViews is filled, because it indexes imageViews by picture position.
		initByDetail();

		// 评论list
		re_left = (RelativeLayout) findViewById(R.id.re_left);
		img_left = ((ImageView) findViewById(R.id.img_left));
		listView_left = (PullToRefreshListView) findViewById(R.id.listView_left);
		initIndicator(listView_left);

		listView_left.getRefreshableView().setDividerHeight(10);
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		listView_left.getRefreshableView().addHeaderView(view);
		// The adapter receives the viewer id, the author id and actionHandler, which handles its
		// delete and report requests as messages carrying a PostCommentModel.
		leftAdapter = new PostCommentAdapter(this, userId, postModel.getUserId(),actionHandler);
		listView_left.setAdapter(leftAdapter);

		listView_left
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts at page 1 with type 1; pull-up increments leftPage
						// and uses type 2, which sends the last loaded id as the cursor.
						leftPage = 1;
						initLeftValue(1);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

						leftPage += 1;
						initLeftValue(2);
					}
				});
	}

	private void initComment() {
		// 评论图片
		inputRelativeLayout = (InputRelativeLayout) findViewById(R.id.inputRelativeLayout);
		// The composer accepts at most nine images, the same limit as the picker and the camera
		// path.
		inputRelativeLayout.setMax(9);

		vp_img = (GridView) findViewById(R.id.vp_img);
		vp_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The cell after the last bitmap is the add cell, which opens the camera/gallery
				// popup; other cells open a preview of that image, and request code 10 matches no
				// case in onActivityResult.
				if (position == ImageValue.bitmapList.size()) {
					new PopupWindows(PostDetailActivity.this, vp_img);
				} else {
					Intent intent = new Intent(PostDetailActivity.this,
							ShowPhotoByLocalActivity.class);
					intent.putExtra("ID", position);
					startActivityForResult(intent, 10);
				}
			}
		});

		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new SendClick());
	}

	/**
	 * 详情介绍
	 */
	private void initByDetail() {
		// Also called again after a like or unlike, so the icon, the click listener and the count
		// text are all reset on each call.
		ImageLoaderApp.getIns(R.mipmap.smallpanel).display(postModel.getUserHead(), post_userHead,0);
		post_userName.setText(postModel.getUserName());
		post_regTime.setText(postModel.getRegTime());
		post_desc.setText(postModel.getText());

		// isSupport "0" means the viewer has not liked the post: the empty icon shows and a tap
		// likes it; any other value shows the filled icon and a tap removes the like.
		if ("0".equals(postModel.getIsSupport())) {
			Drawable drawable = getResources().getDrawable(
					R.mipmap.topic_support_no);
			// setCompoundDrawables uses the drawable's bounds as they are, so they are set to its
			// minimum size first, or nothing would show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			post_support.setCompoundDrawables(null, null, drawable, null);

			post_support.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					addSupport(postModel);
				}
			});
		} else {
			Drawable drawable = getResources().getDrawable(
					R.mipmap.topic_support);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			post_support.setCompoundDrawables(null, null, drawable, null);

			post_support.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					delSupport(postModel);
				}
			});
		}

		// "0" or a value checkStrNull rejects shows no number; below 10000 the count shows as is;
		// above that it is abbreviated, e.g. 12345 gives 12345 / 1000 = 12, shown as "12K". A
		// non-empty count must be numeric.
		if ("0".equals(postModel.getSupportCount())
				|| !StringUtil.checkStrNull(postModel.getSupportCount())) {
			post_support.setText("");
		} else {
			int support = Integer.parseInt(postModel.getSupportCount());

			if (support < 10000) {
				post_support.setText(postModel.getSupportCount());
			} else if (support > 9999) {
				post_support.setText(support / 1000 + "K");
			} else {
				post_support.setText("");
			}
		}

		// 图片
		String picUrl = postModel.getPics();
		// pics is a comma-separated list of URLs, one per image view, so it can hold at most nine
		// entries.
		if (StringUtil.checkStrNull(picUrl)) {
			final String[] picUrls = picUrl.split(",");

			for (int i = 0; i < picUrls.length; i++) {
				String pic = picUrls[i];
				final int position = i;

				final ImageView imageView = imageViews.get(i);
				ImageLoaderApp.getIns(R.mipmap.smallpanel).display(pic, imageView,0);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				// Each shown picture gets a top margin and a layout weight before its params are
				// applied again.
				params.topMargin = 10;
				params.weight = w1;
				imageView.setLayoutParams(params);

				// A tap opens the pager on the whole URL array, starting at this picture's index,
				// with downloading enabled.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(PostDetailActivity.this, ImagePagerActivity.class);
						intent.putExtra("isDownload", 1);
						intent.putExtra("image_urls", picUrls);
						intent.putExtra("image_index", position);
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Replaced by each initSupportPeople response; SupportPeopleAdapter and the more button read
	 * it.
	 */
	List<Object> supportPeopleList = new ArrayList<Object>();

	/** 点赞人 */
	private void initSupportPeople() {
		supportPeopleDialog = BaseMethodUtil.showDialogLoad(this);

		// Asks for nine likers, the number of cells the grid shows.
		String param = "<opType>getPostSupportUser</opType>" + "<postId>"
				+ postModel.getPostId() + "</postId>" + "<size>9</size>"
				+ "<userId>" + userId + "</userId>";
		baseInterface.getCcObjectList("", param,
				new NewFriendModel(), new CcHandler(supportPeopleDialog) {
					@Override
					public void hasNoNet() {

					}

					@Override
					public void dealMessage(Message msg) {
						supportPeopleList = (List<Object>) msg.obj;

						// A null or empty list hides the liker section; the more button shows only
						// when more than nine come back.
						if (supportPeopleList == null) {
							content3.setVisibility(View.GONE);
						} else {

							if (supportPeopleList.size() == 0) {
								content3.setVisibility(View.GONE);
							} else {
								content3.setVisibility(View.VISIBLE);
								if (supportPeopleList.size() > 9) {
									more.setVisibility(View.VISIBLE);
								} else {
									more.setVisibility(View.GONE);
								}
							}

							// Redraws the grid from the newly assigned list; a null response skips
							// this.
							spAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/** 左侧评论列表 ,int type 0项加载完成；1刷新；2加载更多 */
	private void initLeftValue(final int type) {
		// Type 0 and type 1 both reset the cursor to "0"; only type 2 continues from the adapter's
		// last id.
		leftDialog = BaseMethodUtil.showDialogLoad(this);

		switch (type) {
		case 0:
			leftPostId = "0";
			break;
		case 1:
			leftPostId = "0";
			break;
		case 2:
			leftPostId = leftAdapter.getLastId();
			break;
		}

		String param = "";

		// floor selects the request: all comments or only the author's; the other fields are the
		// same.
		if (floor == 0) {
			param = "<opType>getPostComment</opType>" + "<commentId>"
					+ leftPostId + "</commentId>" + "<postId>"
					+ postModel.getPostId() + "</postId>" + "<sort>" + sort// 0倒序，1正序
					+ "</sort>" + "<size>" + leftSize + "</size>" + "<userId>"
					+ userId + "</userId>";
		} else {
			param = "<opType>getPostAuhtorComment</opType>" + "<commentId>"
					+ leftPostId + "</commentId>" + "<postId>"
					+ postModel.getPostId() + "</postId>" + "<sort>" + sort// 0倒序，1正序
					+ "</sort>" + "<size>" + leftSize + "</size>" + "<userId>"
					+ userId + "</userId>";
		}

		baseInterface.getCcObjectList("", param,
				new PostCommentModel(), new CcHandler(leftDialog, Integer.valueOf(type)) {

					@Override
					public void hasNoNet() {

					}

					@Override
					public void dealMessage(Message msg) {
						msg.what = (Integer) getObject(0);
						listLeft = (List<Object>) msg.obj;

						if (listLeft != null) {
							switch (msg.what) {
							case 0:
								leftAdapter.updateList(listLeft);
								break;
							case 1:
								leftAdapter.refreshList(listLeft);
								break;
							case 2:
								leftAdapter.loadMoreList(listLeft);
								break;
							}
						}
					}

					@Override
					public void handleMessage(Message msg) {
						// After the base handling, the pull-to-refresh indicator is closed on
						// every response, so a failed load does not leave it spinning.
						super.handleMessage(msg);
						listView_left.onRefreshComplete();
					}
				});
	}

	/** 点赞 */
	void addSupport(final PostModel model) {
		// On success the local model is updated instead of refetching the post, then the header
		// and likers are redrawn and a TopicDetail broadcast is sent.
		dg = BaseMethodUtil.showDialogLoad(this);

		String param = "<opType>addPostSupport</opType>" + "<userId>" + userId
				+ "</userId>" + "<postId>" + model.getPostId() + "</postId>";
		baseInterface.getCcStringResult("", param,
				new CcHandler(dg) {
					@Override
					public void hasNoNet() {

					}

					@Override
					public void dealMessage(Message msg) {
						// Result codes: 0 success, 1 failure, 2 deleted, 3 already liked; only
						// code 0 changes local state.
						switch (msg.what) {
						case 0:// 点赞成功

							showToastShort("点赞成功");
							// The new count comes from the local model; an empty count, shown as
							// none, counts as 0.
							int count = CcStringUtil.toInt(postModel
									.getSupportCount());

							// For example a count of "4" becomes "5", and initByDetail then swaps
							// the icon and sets the tap to unlike.
							postModel.setIsSupport("1");
							postModel.setSupportCount((count + 1) + "");

							initByDetail();
							initSupportPeople();// 点赞人
							sendBroadcast(new Intent("TopicDetail"));

							break;
						case 1:// 点赞失败
							showToastShort("点赞失败");
							break;
						case 2:// 评论已删除
							showToastShort("点赞失败,评论已删");
							break;
						case 3:// 已经点过赞
							showToastShort("已经点过赞");
							break;
						}
					}
				});
	}

	/** 取消点赞 */
	void delSupport(final PostModel model) {
		// Mirrors addSupport: on success the count drops by one and the header and likers are
		// redrawn.
		dg = BaseMethodUtil.showDialogLoad(this);

		String param = "<opType>delPostSupport</opType>" + "<userId>" + userId
				+ "</userId>" + "<postId>" + model.getPostId() + "</postId>";
		baseInterface.getCcStringResult("", param,
				new CcHandler(dg) {
					@Override
					public void hasNoNet() {

					}

					@Override
					public void dealMessage(Message msg) {
						switch (msg.what) {
						case 0:
							showToastShort("取消点赞成功");

							// As in addSupport the count is derived locally; a liked post's count
							// must be numeric here.
							int count = Integer.parseInt(postModel
									.getSupportCount());

							postModel.setIsSupport("0");
							// For example "5" becomes "4"; "1" becomes "0", which initByDetail
							// shows as no number.
							postModel.setSupportCount((count - 1) + "");

							initByDetail();
							initSupportPeople();// 点赞人
							sendBroadcast(new Intent("TopicDetail"));
							break;
						case 1:
							showToastShort("取消点赞失败");
							break;
						case 2:
							showToastShort("已经取消过");
							break;
						case 3:// 评论已经被删除
							showToastShort("取消点赞失败,评论已删");
							break;
						}
					}
				});
	}

	/**
	 * Full-screen bottom popup with camera, gallery and cancel buttons; it is shown from its
	 * constructor, so creating one is enough to display it.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch on the content dismisses the popup; returning false still lets the
					// touch reach the buttons.
					dismiss();

					return false;
				}
			});
			view.startAnimation( AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// A background drawable is set so touches outside the window dismiss it on older
			// platforms.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PostDetailActivity.this,ImageChooseActivity.class);
					// The gallery picker is told the same nine-image limit as the composer.
					intent.putExtra("photo_num", 9);
					startActivity(intent);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Starts the camera with EXTRA_OUTPUT pointing at a new file, so the full image is written
	 * there instead of returned in the result Intent.
	 */
	public void photo() {

		Intent openCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");

		File dir = new File(FileUtils.SDPATH_USER);
		if (!dir.exists()) {
			// mkdir creates only the last folder, so the parent of SDPATH_USER must already exist.
			dir.mkdir();
		}

		// The current time in milliseconds names the file, e.g. 1700000000000.jpg, so each shot
		// gets its own file.
		File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
		// Saved in a field because onActivityResult gets no path back from the camera.
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	private String path = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:

			// A photo actually taken is added only while fewer than nine images are selected, the
			// limit also set in initComment and PopupWindows.
			if (resultCode == RESULT_OK && ImageValue.mSelectedImage.size() < 9) {
				ImageValue.mSelectedImage.add(path);
			}
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including returns from the camera, the picker and the preview, so
		// the composer redraws the current selection.
		inputRelativeLayout.loading();
	}

	/**
	 * Parallel to list: index i is the form key for file i, and every key is "fileList".
	 */
	private String[] fileKeys;;
	private List<String> list = new ArrayList<String>();

	public void sendChoose() {
		// Maps each selected image to a .png path under SDPATH with the same base name, which is
		// the list that gets uploaded.
		list = new ArrayList<String>();
		this.fileKeys = new String[ImageValue.mSelectedImage.size()];
		for (int i = 0; i < ImageValue.mSelectedImage.size(); i++) {
			String imagePath = ImageValue.mSelectedImage.get(i);

			// This takes the part after the last '/' less its extension, e.g. ".../abc.jpg"
			// becomes "abc" and ".../abc" stays "abc", as InputRelativeLayout saved it.
			String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1)
					.replaceAll("\\.[^.]*$", "");

			list.add(FileUtils.SDPATH + fileName + ".png");

			fileKeys[i] = "fileList";
		}
		// dgSend stays open until the UPLOAD_FILE_DONE message dismisses it.
		dgSend = BaseMethodUtil.showDialogLoad(this);

		Message msg = Message.obtain();
		// With no images the upload is skipped and a success reply with empty fileNames is posted,
		// so a text-only comment takes the same path to uploadAll("").
		if (list.size() == 0) {
			msg.what = UPLOAD_FILE_DONE;
			msg.obj = "<rt>0</rt><fileNames></fileNames>";

		} else {
			msg.what = TO_UPLOAD_FILE;
		}
		// Both cases go through uploadhandler, so upload results and the no-image case are handled
		// in one place.
		uploadhandler.sendMessage(msg);
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	private Handler uploadhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case TO_UPLOAD_FILE:
				try {
					// Exceptions from starting the upload are only printed.
					toUploadFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UPLOAD_FILE_DONE: // 上传完成
				
				dgSend.dismiss();
				// The reply text is parsed into an UploadResultModel; rt "0" passes the server's
				// fileNames to uploadAll, and any other rt is shown as the error code.
				String byteStr = msg.obj.toString();

				UploadResultModel up = new UploadResultModel();
				try {
					up = (UploadResultModel) baseInterface.parseObject(
							byteStr.getBytes(), up);
					if (up != null) {
						String resultS = up.getRt();

						if ("0".equals(resultS)) {// 成功
							uploadAll(up.getFileNames());
						} else {
							Toast.makeText(PostDetailActivity.this, "上传失败，错误代码：" + resultS,
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(PostDetailActivity.this, "上传失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (IllegalAccessException e) {
					Toast.makeText(PostDetailActivity.this, "上传失败", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					Toast.makeText(PostDetailActivity.this, "上传失败", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					Toast.makeText(PostDetailActivity.this, "上传失败", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				} catch (InstantiationException e) {
					Toast.makeText(PostDetailActivity.this, "上传失败", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					Toast.makeText(PostDetailActivity.this, "上传失败", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(PostDetailActivity.this, "上传失败", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onUploadDone(int responseCode, String message) {

		// Forwards the upload reply to uploadhandler as UPLOAD_FILE_DONE, with the text in obj and
		// responseCode in arg1.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		uploadhandler.sendMessage(msg);

	}

	public void toUploadFile() {
		UploadMoreUtil uploadMoreUtil = UploadMoreUtil.getInstance();
		// The upload utility is a shared instance, so this activity registers itself as the
		// listener before each upload.
		uploadMoreUtil.setOnUploadMoreProcessListener(this);

		// An empty map is passed, so no extra form fields are sent with the files.
		Map<String, String> condition = new HashMap<String, String>();
		uploadMoreUtil.uploadFileByFileUrls(list, fileKeys, requestURL,
				condition);
	}

	/**
	 * Progress callbacks required by the listener interface; no progress is shown.
	 */
	@Override
	public void onUploadProcess(int uploadSize) {

	}

	@Override
	public void initUpload(int fileSize) {

	}

	/** 点击评论发送 */
	class SendClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The text is captured at click time because uploadAll sends it only after the images
			// finish uploading.
			saveTextStr = inputRelativeLayout.getString();
			int size = ImageValue.mSelectedImage.size();

			// At least one image or some text is required before anything is sent.
			if (size == 0 && !StringUtil.checkStrNull(saveTextStr)) {
				Toast.makeText(PostDetailActivity.this, "写点内容或照片再发布吧", Toast.LENGTH_SHORT)
						.show();
			} else {
				sendChoose();
			}

		}
	}

	String saveTextStr;

	/**
	 * Posts the comment with the uploaded file names; brackets in the text are escaped because the
	 * params are built as XML-style tags.
	 */
	private void uploadAll(String fileNames) {
		dgUp = BaseMethodUtil.showDialogLoad(this);

		String param = "<opType>addPostComment</opType>" + "<userId>" + userId
				+ "</userId>" + "<postId>" + postModel.getPostId()
				+ "</postId>" + "<pics>" + fileNames + "</pics>"// "1.png,2.png"
				+ "<content>"
				+ StringUtil.getStringByEscapeBrackets(saveTextStr)
				+ "</content>";

		baseInterface.getCcStringResult("", param,
				new CcHandler(dgUp) {
					@Override
					public void hasNoNet() {

					}

					@Override
					public void dealMessage(Message msg) {
						switch (msg.what) {
						case 0:// 发送成功
							showToastShort("评论成功");

							// Reloads only when the newest comments come first or the list is
							// empty.
							if (sort == 0 || leftAdapter.getListCount() == 0) {
								initLeftValue(0);
							}

							// 还原
							ImageValue.refresh();
							inputRelativeLayout.refresh();

							sendBroadcast(new Intent("TopicDetail"));
							break;
						default:
							showToastShort("评论失败");
						}
					}
				});
	}
	
	/**
	 * Receives comment actions from PostCommentAdapter: what 0 asks to delete and what 1 to report
	 * the comment in obj, and arg1 carries its position; both confirm first.
	 */
	private Handler actionHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			final PostCommentModel model = (PostCommentModel)msg.obj;
			switch (msg.what){
			case 0://删除
				MessageDialog messageDelDialog = new MessageDialog(PostDetailActivity.this);
				messageDelDialog
						.setDialogTitle("提示")
						.setDialogMsg("删除此评论后，其中的所有回复都会被删除")
						.setDoubleBtn(null, null,
								new MessageDialog.OnDoubleBtnClick() {
									@Override
									public void onClickLeft(View view) {
										// 删除评论
										delPostComment(model.getCommentId(),msg.arg1);
									}

									@Override
									public void onClickRight(View view) {
									}
								});
				
				break;
			case 1://举报
				MessageDialog messageDialog = new MessageDialog(PostDetailActivity.this);
				messageDialog
						.setDialogTitle("提示")
						.setDialogMsg("确定要举报该评论?")
						.setDoubleBtn(null, null,
								new MessageDialog.OnDoubleBtnClick() {
									@Override
									public void onClickLeft(View view) {
										report(1,model.getCommentId());
									}

									@Override
									public void onClickRight(View view) {
									}
								});
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Same draft check as the title bar's back button, so both exits behave alike.
		if (ImageValue.mSelectedImage.size() <= 0
				&& !StringUtil.checkStrNull(inputRelativeLayout.getString())) {
			finish();
		} else {
			// 图片或者文字有一个填了就弹框
			MessageDialog messageDialog = new MessageDialog(
					PostDetailActivity.this);
			messageDialog.setDialogTitle("确定要取消这次编辑?").setDoubleBtn(null,
					null, new MessageDialog.OnDoubleBtnClick() {
						@Override
						public void onClickLeft(View view) {
							ImageValue.refresh();
							PostDetailActivity.this.finish();
						}

						@Override
						public void onClickRight(View view) {
						}
					});
		}
	}

	/** 更多点赞 */
	ImageButton more;

	/**
	 * The nine picture slots in header order; initByDetail fills them by index from the
	 * comma-split URLs.
	 */
	int[] imgIds = new int[] { R.id.img1, R.id.img2, R.id.img3, R.id.img4,
			R.id.img5, R.id.img6, R.id.img7, R.id.img8, R.id.img9, };
	List<ImageView> imageViews = new ArrayList<ImageView>();

	/**
	 * Shows at most nine likers as head images; each tap opens that user's profile.
	 */
	class SupportPeopleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int size = supportPeopleList.size();
			// The cap matches the nine-user request, so extra likers are reached only through the
			// more button.
			if (size >= 9) {
				size = 9;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return supportPeopleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final NewFriendModel model = (NewFriendModel) supportPeopleList
					.get(position);

			// A new ImageView is built on every call instead of reusing convertView, so each cell
			// loads its head image again.
			ImageView imageView = new ImageView(PostDetailActivity.this);
			ImageLoaderApp.getIns(R.mipmap.smallpanel).display(model.getUserHead(), imageView,0);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					w1 / 11 - 20, w1 / 11 - 20));

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					commomUtil.goFriendUserDetail(model.getUserId());

				}
			});
			return imageView;
		}
	}
}
