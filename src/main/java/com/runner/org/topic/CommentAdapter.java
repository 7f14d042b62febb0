/*
 * Shows a list of comment objects as rows, or a single footer hint row when the list is empty.
 * Callers replace, append or remove items; replacing and removing recompute the empty flag and
 * notify the list. Each row shows a CommentModel's avatar, name, time and text. Clicks on the
 * row's action icon go to the supplied Handler as a Message: what 0 with the row position when the
 * comment's author is the viewer, and what 1 without a position otherwise.
 */
package com.runner.org.topic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.topic.model.CommentModel;
import com.runner.org.topic.model.PostCommentModel;
import com.runner.org.util.common.CommomUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	/**
	 * Backing data; getView casts each element to CommentModel, so only those should be stored
	 * here.
	 */
	private List<Object> myList = new ArrayList<Object>();
	/**
	 * When true, getCount reports one row and getView returns the footer instead of reading
	 * myList.
	 */
	boolean hasFootView = false;
	LayoutInflater layoutInflater;
	Context context;
	View footView;
	ViewHolder holder;
	String userId;
	String postUserId;
	Handler handler;
	CommomUtil commomUtil;

	public CommentAdapter(Context context, String userId, String postUserId,
			Handler handler) {
		this.context = context;
		this.userId = userId;
		this.postUserId = postUserId;
		this.handler = handler;
		commomUtil = CommomUtil.getIns(context);
		layoutInflater = LayoutInflater.from(context);
		// The footer is inflated once and the same instance is returned for every footer row.
		footView = layoutInflater.inflate(R.layout.mylistview_footview, null);
		footView.findViewById(R.id.mylistview_footer_hint_textview)
				.setVisibility(View.VISIBLE);
	}

	/**
	 * The position is an index into myList; if that removal empties the list, the footer hint
	 * takes over the display.
	 */
	public void remove(int postion) {
		myList.remove(postion);
		if (myList.size() == 0) {
			hasFootView = true;
		} else {
			hasFootView = false;
		}
		notifyDataSetChanged();
	}

	public void updateList(List<Object> list) {
		myList.clear();
		myList.addAll(list);
		if (myList.size() == 0) {
			hasFootView = true;
		} else {
			hasFootView = false;
		}
		notifyDataSetChanged();
	}

	/**
	 * An empty result is ignored, so a refresh that returns nothing keeps the rows already shown.
	 */
	public void refreshList(List<Object> list) {
		if (list.size() != 0) {
			updateList(list);
		}
	}

	/**
	 * Appends without recomputing hasFootView; an empty batch changes nothing and triggers no
	 * redraw.
	 */
	public void loadMoreList(List<Object> list) {
		if (list.size() != 0) {
			myList.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Example: with 0 items hasFootView is true and the list shows 1 row (the footer); with 3
		// items it shows 3.
		return hasFootView ? 1 : myList.size();
	}

	public int getListCount() {
		return myList.size();
	}

	/**
	 * Returns "0" for an empty list, otherwise the comment id of the last element.
	 */
	public String getLastId() {
		String id = "0";
		if (myList.size() > 0) {
			PostCommentModel postCommentModel = (PostCommentModel) myList
					.get(myList.size() - 1);
			id = postCommentModel.getCommentId();
		}
		return id;
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	// show list item
	@Override
	public View getView(final int position, View view, ViewGroup vGroup) {
		if (hasFootView) {
			footView.setVisibility(View.VISIBLE);
			return footView;
		} else {
			// The shared footer is hidden whenever real rows are being drawn.
			footView.setVisibility(View.GONE);

			final CommentModel model = (CommentModel) myList.get(position);
			// A recycled view is reused only if it is not the footer, because the footer carries
			// no ViewHolder tag; otherwise a fresh row is inflated and tagged.
			if (view != null && view != footView) {
				holder = (ViewHolder) view.getTag();
			} else {
				view = layoutInflater.inflate(R.layout.item_topic_post_comment,
						null);
				holder = new ViewHolder();
				holder.topic_userHead = (ImageView) view
						.findViewById(R.id.topic_userHead);
				holder.topic_del = (ImageView) view
						.findViewById(R.id.topic_del);
				holder.topic_floor = (TextView) view
						.findViewById(R.id.topic_floor);
				holder.topic_userName = (TextView) view
						.findViewById(R.id.topic_userName);
				holder.topic_regTime = (TextView) view
						.findViewById(R.id.topic_regTime);
				holder.topic_desc = (TextView) view
						.findViewById(R.id.topic_desc);
				holder.topic_support = (TextView) view
						.findViewById(R.id.topic_support);
				holder.topic_comment = (TextView) view
						.findViewById(R.id.topic_comment);
				holder.floor_host = (ImageView) view
						.findViewById(R.id.floor_host);

				view.setTag(holder);
			}
			// Listeners and contents are set on every bind, because a recycled row still holds the
			// previous item's listeners and text.
			ImageLoaderApp.getIns(R.mipmap.smallpanel).display(
					model.getUserHead(), holder.topic_userHead, 0);
			holder.topic_userHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					commomUtil.goFriendUserDetail(model.getUserId());
				}
			});
			holder.topic_userName.setText(model.getUserName());
			holder.topic_regTime.setText(model.getRegTime());
			holder.topic_desc.setText(model.getContent());
			holder.topic_comment.setVisibility(View.GONE);

			// The comment author's id is compared with the viewer's id to choose between the
			// delete icon and the more icon; getUserId() must not return null here.
			if (model.getUserId().equals(userId)) {
				holder.topic_del.setImageResource(R.mipmap.delete_box);
				holder.topic_del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Message msg = Message.obtain();
						msg.obj = model;
						msg.what = 0;
						// arg1 carries the adapter position so the receiver can remove this row
						// once the deletion succeeds.
						msg.arg1 = position;
						handler.sendMessage(msg);
					}
				});
			} else {
				holder.topic_del.setImageResource(R.mipmap.more_point);
				holder.topic_del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Message msg = Message.obtain();
						msg.obj = model;
						// The what 1 message sets no arg1; only the comment object travels with
						// it.
						msg.what = 1;
						handler.sendMessage(msg);
					}
				});
			}
		}
		return view;
	}

	class ViewHolder {
		ImageView img1, img2, img3, img4, img5, img6, img7, img8, img9,
				topic_userHead, floor_host, topic_del;
		TextView topic_comment, topic_floor, topic_support, topic_userName,
				topic_regTime, topic_desc;
		List<ImageView> imageViews = new ArrayList<ImageView>();
	}

	int[] imgIds = { R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5,
			R.id.img6, R.id.img7, R.id.img8, R.id.img9 };

}
