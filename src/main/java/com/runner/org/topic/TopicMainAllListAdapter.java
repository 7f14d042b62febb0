/*
 * Backs the all-topics list with its own copy of the rows in myList, each expected to be a
 * TopicModel. Three update paths serve the activity: updateList replaces the rows, refreshList
 * replaces them only when the input is non-empty, and loadMoreList appends non-empty input.
 * getView reuses row views through a ViewHolder tag, fills in the title and browse count, and
 * chooses a state badge. Tapping a row opens TopicDetailActivity for that row's topic.
 */
package com.runner.org.topic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.topic.model.TopicModel;

import java.util.ArrayList;
import java.util.List;

public class TopicMainAllListAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Rows live in this adapter's own list; callers' lists are copied into it with addAll, so
	 * later changes to the caller's list do not alter the rows.
	 */
	private List<Object> myList = new ArrayList<Object>();
	private ViewHolder holder = null;
	private TopicModel info;

	public TopicMainAllListAdapter() {
	}

	public TopicMainAllListAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 初始化列表
	 * 
	 * @param list
	 */
	public void updateList(List<Object> list) {
		myList.clear();
		myList.addAll(list);
		notifyDataSetChanged();
		if (list.size() == 0) {

		}
	}

	/**
	 * 更新数据
	 * 
	 * @param list
	 */
	public void refreshList(List<Object> list) {
		if (list.size() != 0) {
			updateList(list);
		}
	}

	/**
	 * 更新
	 * 
	 * @param list
	 */
	public void loadMoreList(List<Object> list) {
		if (list.size() != 0) {
			myList.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row must be a TopicModel, or this cast fails.
		info = (TopicModel) myList.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_all_list, null);

			holder = new ViewHolder();

			holder.topic_title = (TextView) convertView.findViewById(R.id.topic_title);
			holder.topic_browseCount = (TextView) convertView.findViewById(R.id.topic_browseCount);
			holder.topic_state_img = (ImageView) convertView.findViewById(R.id.topic_state_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.topic_title.setText(info.getTopicName());
		holder.topic_browseCount.setText(info.getBrowseCount() + "次浏览");

		// The state string picks the badge: 0 means none, 1 shows the new badge, 2 shows the hot
		// badge, and any other number hides it. Each case sets visibility explicitly, because a
		// recycled view may still show the previous row's badge.
		switch (Integer.parseInt(info.getState())) {
		case 0:
			holder.topic_state_img.setVisibility(View.GONE);
			break;
		case 1:
			holder.topic_state_img.setVisibility(View.VISIBLE);
			holder.topic_state_img.setBackgroundResource(R.mipmap.topic_new);
			break;
		case 2:
			holder.topic_state_img.setVisibility(View.VISIBLE);
			holder.topic_state_img.setBackgroundResource(R.mipmap.topic_hot);
			break;
		default:
			holder.topic_state_img.setVisibility(View.GONE);
			break;
		}

		// The listener looks the row up in myList at click time, using the position captured when
		// the view was bound.
		final int itemPosition = position;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, TopicDetailActivity.class);

				it.putExtra("topicId", ((TopicModel) myList.get(itemPosition)).getTopicId());

				context.startActivity(it);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView topic_title, topic_browseCount;
		ImageView topic_state_img;
	}
}
