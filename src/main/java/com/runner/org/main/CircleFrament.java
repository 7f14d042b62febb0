/*
 * Shows the circle page: onCreateView inflates the menu, sets the title and starts a banner fed by
 * a getTopicBanner request, whose items open MainSociatyInfoActivity. Six menu rows send clicks to
 * onClick, which builds the target intent in a shared field and starts it. Every onResume asks the
 * server for red-point flags and shows or hides a hint icon beside the my-friends label. It also
 * holds a worker that gathers phone contacts into an item string for mailListHandler, and a
 * polling loop that repeats the red-point request.
 */
package com.runner.org.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.runner.org.BaseInterface;
import com.runner.org.BaseInterfaceImpl;
import com.runner.org.R;
import com.runner.org.entity.CheckMessage;
import com.runner.org.entity.TopicBannerModel;
import com.runner.org.friend.FllowFriendActivity;
import com.runner.org.friend.FriendMainActivity;
import com.runner.org.friend.SearchFriendActivity1;
import com.runner.org.friend.SupportPeopleActivity;
import com.runner.org.sociaty.MainSociatyActivity;
import com.runner.org.sociaty.MainSociatyCreateActivity;
import com.runner.org.sociaty.MainSociatyInfoActivity;
import com.runner.org.util.StringUtil;
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.view.BannerLayout;

/**
 * 圈子页面
 */
public class CircleFrament extends Fragment implements View.OnClickListener {

	
	private LinearLayout add_phoneBook;// 通讯录好友
	private LinearLayout add_soc;//创建圈子
	private LinearLayout find_friend;//查找好友
	private LinearLayout find_soc;// 查找圈子
	private LinearLayout me_soc;// 我的圈子
	private LinearLayout me_friend;// 我的好友
	private LinearLayout me_fllow;// 跟随好友

	private TextView me_friend_text;

	private BannerLayout bannerLayout;
	/**
	 * Holds the intent built by the latest onClick; each matching case overwrites it before it is
	 * started.
	 */
	private Intent intent = null;

	private Dialog pdDialog;
	CommomUtil commomUtil;
	String userId;
	Context context;
	CheckMessage model;
	
	BaseInterface baseInterface = new BaseInterfaceImpl();

	/**
	 * Runs on the looper of the thread that creates the fragment, so the contacts worker hands its
	 * result here instead of starting activities itself; what 0 carries the item string in obj for
	 * SupportPeopleActivity, anything else means no contacts were found.
	 */
	Handler mailListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Intent intent = new Intent(getActivity(),
						SupportPeopleActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("photoBook", msg.obj.toString());
				startActivity(intent);
			} else {
				commomUtil.showToast("未检查到您的通讯录好友");
			}
		}
	};

	public CircleFrament() {

	}

	/**
	 * Values given here live only in fields, not in the fragment arguments, so an instance the
	 * system recreates through the empty constructor has null context, userId and commomUtil.
	 */
	@SuppressLint("ValidFragment")
	public CircleFrament(Context context,String userId,CommomUtil commomUtil) {
		this.context = context;
		this.userId = userId;
		this.commomUtil = commomUtil;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main_menu_soc, null);
		initView(view);
		initTitle(view);
		initAdver(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// 初始标头
	private void initTitle(View view) {
		view.findViewById(R.id.title_left).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.titleText)).setText("圈子");
	}

	// 广告
	private void initAdver(View view) {
		bannerLayout = (BannerLayout) view.findViewById(R.id.bannerLayout);
		// The request is a tagged string naming the operation and the user; the TopicBannerModel
		// passed alongside matches the cast in the click callback below.
		bannerLayout.setBannerData("<opType>getTopicBanner</opType>"
				+ "<userId>" + userId + "</userId>", new TopicBannerModel());

		bannerLayout.setOnBannerItemClick(new BannerLayout.OnBannerItemClick() {

			@Override
			public void onClick(ImageView imageView, Object object) {
				TopicBannerModel topicBannerModel = (TopicBannerModel) object;
				Intent intent = new Intent(getActivity(),
						MainSociatyInfoActivity.class);
				intent.putExtra("socId", topicBannerModel.getTopicId());
				getActivity().startActivity(intent);

			}
		});

	}

	private void initView(View view) {
		find_soc = (LinearLayout) view.findViewById(R.id.find_soc);
		find_friend = (LinearLayout) view.findViewById(R.id.find_friend);

		add_soc = (LinearLayout) view.findViewById(R.id.add_soc);
		me_soc = (LinearLayout) view.findViewById(R.id.me_soc);

		me_friend = (LinearLayout) view.findViewById(R.id.me_friend);
		me_fllow = (LinearLayout) view.findViewById(R.id.me_fllow);
		me_friend_text = (TextView) view.findViewById(R.id.me_friend_text);
		// The hint starts hidden until getReadPointMethod reports new messages, friends or
		// verifications.
		drawHint(false);
		setViewOnClick();
	}

	private void drawHint(boolean isDraw) {
		// setCompoundDrawables relies on the drawable's bounds, so the hint is given its own
		// minimum width and height before being attached.
		Drawable rightDrawable = getResources().getDrawable(R.mipmap.hint);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
				rightDrawable.getMinimumHeight());
		if (isDraw) {
			me_friend_text.setCompoundDrawables(null, null, rightDrawable, null);// 画出来
		} else {
			me_friend_text.setCompoundDrawables(null, null, null, null);
		}
	}

	private void setViewOnClick() {
		find_soc.setOnClickListener(this);
		find_friend.setOnClickListener(this);
		add_soc.setOnClickListener(this);
		me_soc.setOnClickListener(this);
		me_friend.setOnClickListener(this);
		me_fllow.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.find_soc:// 查找圈子
			// find_soc and me_soc open the same activity and differ only in the page extra, 0 here
			// and 1 below.
			intent = new Intent(getActivity(), MainSociatyActivity.class);
			intent.putExtra("page", 0);
			break;
		case R.id.find_friend:// 添加好友
			intent = new Intent(getActivity(), SearchFriendActivity1.class);
			break;
		case R.id.add_soc:
			intent = new Intent(getActivity(), MainSociatyCreateActivity.class);
			break;
		case R.id.me_soc:// 我的圈子
			intent = new Intent(getActivity(), MainSociatyActivity.class);
			intent.putExtra("page", 1);
			break;
		case R.id.me_friend:// 我的好友
			intent = new Intent(getActivity(), FriendMainActivity.class);
			break;
		case R.id.me_fllow:// 跟随好友
			intent = new Intent(getActivity(), FllowFriendActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("userId", userId);
			break;
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	private void getMailList() {
		commomUtil.showToast("正在获取您的手机联系人,这个过程可能需要几分钟,请耐心等待");

		new Thread(new Runnable() {
			@Override
			public void run() {
				String contactsInfo = "";
				// Runs off the main thread because it issues one contacts query plus one phone
				// query per contact.
				ContentResolver cr = getActivity().getContentResolver();
				Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
						null, null, null, null);
				while (cur.moveToNext()) {
					int columnNameIndex = cur
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					String contactName = cur.getString(columnNameIndex);
					String contact_Id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));

					// A contact with two numbers yields two items carrying the same name and
					// different phones; a contact with no phone rows adds nothing.
					Cursor pCursor = cr
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ "=" + contact_Id, null, null);
					while (pCursor.moveToNext()) {
						String phone = pCursor
								.getString(pCursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						contactsInfo += "<item><name>" + contactName
								+ "</name><phone>" + phone + "</phone></item>";
					}
					// Each per-contact cursor is closed before the next contact is read, so only
					// one is open at a time besides the outer one.
					pCursor.close();
				}
				cur.close();

				Message msg = Message.obtain();
				msg.what = 0;

				// When StringUtil.checkStrNull rejects the collected text, what becomes 1 and obj
				// stays unset; otherwise what stays 0 and obj carries the text.
				if (!StringUtil.checkStrNull(contactsInfo)) {
					msg.what = 1;
				} else {
					msg.obj = contactsInfo;
				}
				mailListHandler.sendMessage(msg);
			}
		}).start();
	}

	private void getPointThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Repeats the red-point request every 20 seconds while MainActivity.req_start
				// stays true and the user is logged in.
				while (MainActivity.req_start) {
					if (commomUtil.checkIsLogin()) {

						getReadPointMethod();
						try {
							Thread.sleep(20000);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on each resume lets the hint pick up changes made in the activities this page
		// opens.
		getReadPointMethod();
	}

	private void getReadPointMethod() {
		String param = "<opType>getAllRedPoint</opType>" + "<userId>" + userId
				+ "</userId>";
		// A fresh CheckMessage is passed as the model for each request; the callback then replaces
		// the field with the object delivered in msg.obj.
		model = new CheckMessage();
		baseInterface.getCcObjectInfo("", param, model, new CcHandler() {

			@Override
			public void hasNoNet() {
			}

			@Override
			public void dealMessage(Message msg) {
				// A fragment left before the answer came has no resources to draw the hint with.
				if (!isAdded()) {
					return;
				}
				model = (CheckMessage) msg.obj;
				if (model == null) {
					// msg.what is rewritten from the result alone: a null model becomes 1 and
					// leaves the hint as it was, any model becomes 0.
					msg.what = 1;
				} else {
					msg.what = 0;
					msg.obj = model;
				}
				switch (msg.what) {
				case 0:

					CheckMessage cm = (CheckMessage) msg.obj;
					// Any one flag equal to "1" shows the hint; e.g. hasNewFriend "1" with the
					// other two "0" draws it, and all three other than "1" hide it.
					if ("1".equals(cm.getHasNewMsg())
							|| "1".equals(cm.getHasNewFriend())
							|| "1".equals(cm.getHasFriendVerify())) {
						drawHint(true);
					} else {
						drawHint(false);

					}
					break;
				default:
					break;
				}
			}
		});
	}



}
