/*
 * Shows incoming friend requests in a swipeable list, where the user can accept a request or swipe
 * to delete it. getDataThread sends a getVerifyFriendList request, and the handler swaps the
 * shared list field, which NearFriendAdapter reads directly for its count and rows. After an
 * accept, the activity broadcasts "refreshNewFriend"; its own receiver, registered in onCreate and
 * removed in onDestroy, then calls getDataThread again. A successful delete reloads the list
 * directly. Requests are tag strings built from the userId held by the base activity.
 */
package com.runner.org.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.runner.org.IBaseMethod;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.NewFriendModel;
import com.runner.org.friend.swipe.SimpleSwipeListener;
import com.runner.org.friend.swipe.SwipeLayout;
import com.runner.org.friend.swipe.adapter.BaseSwipeAdapter;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewFriendActivity extends BaseActivity implements IBaseMethod {
	private Intent intent;
	/**
	 * The handler replaces this list wholesale after each load. It is typed Object, but fillValues
	 * casts every item to NewFriendModel.
	 */
	private List<Object> list = new ArrayList<Object>();
	private NearFriendAdapter adapter;
	private ListView listView;
	private Map<String, String> condition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_refresh_listview);
		initView();
		getDataThread(0);
		// The null check stops a second registration if the receiver is already set.
		if (null == brRefreshNewFriend) {
			brRefreshNewFriend = new BroadcastReceiverForNewFriend();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("refreshNewFriend");
			registerReceiver(brRefreshNewFriend, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions from unregistering are swallowed so teardown continues; the field goes back
		// to null only when unregistering succeeds.
		if (null != brRefreshNewFriend) {
			try {
				unregisterReceiver(brRefreshNewFriend);
				brRefreshNewFriend = null;
			} catch (Exception e) {
			}
		}
	}

	private BroadcastReceiver brRefreshNewFriend;

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initView() {
		listView = (ListView) findViewById(R.id.listView);
		// The adapter casts this context back to NewFriendActivity, so it must be built with the
		// activity itself.
		adapter = new NearFriendAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void getBundle() {

	}

	private CcHandler handler = new CcHandler() {

		@Override
		public void hasNoNet() {
		}

		@Override
		public void dealMessage(Message msg) {
			// A failed load (null) keeps the current list; only a success (0) triggers a redraw.
			if (msg.obj != null) {
				list = (List<Object>) msg.obj;
			}

			// Code 0 is success and 2 is a network error; any other code is ignored.
			switch (msg.what) {

			case 0:// 成功
				adapter.notifyDataSetChanged();
				break;

			case 2:// 网络异常
				showToast("网络异常");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void getDataThread(int state) {
		// The state argument is not read; every call sends the same request for the current
		// userId.
		String values = "<opType>getVerifyFriendList</opType>" + "<userId>"
				+ userId + "</userId>";
		baseInterface.getCcObjectList("", values, new NewFriendModel(), handler);
	}

	class NearFriendAdapter extends BaseSwipeAdapter {

		/**
		 * Shared across rows and reassigned on every bind, so click handlers must capture their
		 * own copy.
		 */
		ViewHolder holder;
		Context context;
		NewFriendActivity activity;

		public NearFriendAdapter(Context context) {
			this.context = context;
			activity = (NewFriendActivity) context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		/**
		 * Runs only when a row is created; binding happens in fillValues, which reads the holder
		 * back from the view's tag.
		 */
		@Override
		public View generateView(int position, ViewGroup parent) {
			View convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.friend_newfriend_item, null);
			holder = new ViewHolder();
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.userDesc = (TextView) convertView
					.findViewById(R.id.user_desc);
			holder.userSex = (ImageView) convertView.findViewById(R.id.user_sex);
			holder.userRecevice = (Button) convertView
					.findViewById(R.id.user_recevice);
			holder.userReceviced = (TextView) convertView
					.findViewById(R.id.user_receviced);
			holder.userHead = (RoundAngleImageView) convertView
					.findViewById(R.id.user_pic);
			holder.swipeLayout = (SwipeLayout) convertView
					.findViewById(getSwipeLayoutResourceId(position));
			holder.delete = (LinearLayout) convertView
					.findViewById(R.id.ll_menu);
			convertView.setTag(holder);

			return convertView;
		}

		@Override
		public void fillValues(final int position, View convertView) {
			final NewFriendModel info = (NewFriendModel) list.get(position);
			holder = (ViewHolder) convertView.getTag();
			holder.userName.setText(info.getUserName());
			holder.userDesc.setText(info.getMsg());
			info.getUserSex();

			ImageLoaderApp.getIns(0).display(info.getUserHead(), holder.userHead, 0);

			// State "0" is a pending request and shows the accept button. Any other state shows
			// the accepted label and clears the button's listener, so a recycled row cannot send
			// an accept.
			if ("0".equals(info.getState())) {
				holder.userRecevice.setVisibility(View.VISIBLE);
				holder.userReceviced.setVisibility(View.GONE);
				holder.userRecevice.setOnClickListener(new View.OnClickListener() {
					// This model is fixed when the row is bound, while the row click and the
					// delete click below look up list by position at the moment of the click.
					final NewFriendModel infos = (NewFriendModel) list
							.get(position);

					@Override
					public void onClick(View v) {
						acceptFriend(infos.getUserId());
					}
				});
			} else {
				holder.userRecevice.setVisibility(View.GONE);
				holder.userReceviced.setVisibility(View.VISIBLE);
				holder.userRecevice.setOnClickListener(null);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NewFriendModel infos = (NewFriendModel) list.get(position);
					commomUtil.goFriendUserDetail(infos.getUserId());

				}
			});
			
			// Captured as final because holder points at another row after later binds; without
			// this copy, delete would close whichever row was bound last.
			final ViewHolder vh = holder;
			

			holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
				@Override
				public void onOpen(SwipeLayout layout) {

				}
			});
	

			holder.swipeLayout
					.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
						@Override
						public void onDoubleClick(SwipeLayout layout,
								boolean surface) {

						}
					});

			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The row is closed first; the model to delete is then looked up by position
					// in the current list.
					vh.swipeLayout.close();
					 
					final NewFriendModel model = (NewFriendModel) list.get(position);
					del(model.getUserId());
				}
			});

		}

		/**
		 * Sends acceptFriend for the friend and the current user. On success it shows a toast,
		 * fires five refresh broadcasts (one of them reloads this list) and opens the new friend's
		 * profile.
		 */
		private void acceptFriend(String friendId) {
			String values = "<opType>acceptFriend</opType>" + "<friendId>"
					+ friendId + "</friendId>" + "<userId>" + userId
					+ "</userId>";
			baseInterface.getCcStringResult("", values, new CcHandler() {
				@Override
				public void dealMessage(Message msg) {
					switch (msg.what) {

					case 0:// 成功
						showToast("已成功添加");
						// 发送广播给newfriend界面，对newfriend界面进行刷新
						sendBroadcast(new Intent("refreshNewFriend"));
						sendBroadcast(new Intent("refreshFriend"));
						// 发送广播给friend提示界面，对friend提示界面进行刷新
						sendBroadcast(new Intent("friendHint1"));
						sendBroadcast(new Intent("friendHint2"));

						sendBroadcast(new Intent("refreshNewTalk"));

						// On success the new friend's profile is opened.
						commomUtil.goFriendUserDetail(friendId);
						break;

					// In this handler code 1 is the network error and 2 is a failed verification,
					// unlike the load handler.
					case 1:// 网络异常
						showToast("网络异常");
						break;

					case 2:// 验证失败
						showToast("验证失败");
						break;

					default:
						break;
					}
				}

				@Override
				public void hasNoNet() {

				}
			});

		}

		class ViewHolder {
			TextView userName;
			TextView userDesc;
			ImageView userSex;
			Button userRecevice;
			TextView userReceviced;
			RoundAngleImageView userHead;
			SwipeLayout swipeLayout;
			LinearLayout delete;
		}
	}

	/**
	 * Deletes the request from this friend and reloads the list on success; code 1 means the
	 * delete failed and 2 means a network error.
	 */
	public void del(String friendId) {

		String values = "<opType>delVerifyMsg</opType>"
				+ "<friendId>" + friendId
				+ "</friendId>" + "<userId>" + userId + "</userId>";
		baseInterface.getCcStringResult("", values, new CcHandler() {
			@Override
			public void dealMessage(Message msg) {
				switch (msg.what) {

				case 0:// 成功
					showToast("删除成功");
					getDataThread(2);
					break;

				case 1:// 删除失败
					showToast("删除失败");
					break;
					
				case 2:// 网络异常
					showToast("网络异常");
					break;

				default:
					break;
				}
			}

			@Override
			public void hasNoNet() {

			}
		});
	}
	/**
	 * Reloads the list whenever the "refreshNewFriend" action arrives.
	 */
	class BroadcastReceiverForNewFriend extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			getDataThread(0);
		}
	}

}
