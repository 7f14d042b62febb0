/*
 * Backs the expandable "mine" list, where each group is a TopicMineModel holding a title and a
 * list of TopicModel children. updateList replaces the groups, then expands every group on the
 * list view passed to the constructor and removes the group indicator, so the groups appear open.
 * Group headers are made non-clickable and disabled. Child rows show a title and a browse count
 * and open TopicDetailActivity when tapped.
 */
package com.runner.org.topic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.runner.org.R;
import com.runner.org.topic.model.TopicMineModel;
import com.runner.org.topic.model.TopicModel;

import java.util.ArrayList;
import java.util.List;

public class TopicMainMineListAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * updateList uses this view to expand the groups, so only the two-argument constructor
	 * supports updates.
	 */
	PullToRefreshExpandableListView expandableListView;

	private List<Object> myList = new ArrayList<Object>();
	private ViewHolder holder = null;
	private TopicModel info;
	ViewHolderGroup holderGroup = null;

	public TopicMainMineListAdapter() {
	}

	public TopicMainMineListAdapter(Context context, PullToRefreshExpandableListView expandableListView) {
		super();
		this.context = context;
		this.expandableListView = expandableListView;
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
		// Expansion runs after notifyDataSetChanged so that the count reflects the new groups;
		// with two groups, positions 0 and 1 are expanded.
		int length = getGroupCount();
		for (int i = 0; i < length; i++) {
			expandableListView.getRefreshableView().expandGroup(i);
		}

		// Removing the indicator hides the expand arrow on group headers.
		expandableListView.getRefreshableView().setGroupIndicator(null);

		if (list.size() == 0) {

		}
	}

	/**
	 * 更新数据
	 * 
	 * @param list
	 */
	public void refreshList(List<Object> list) {
		// An empty list is ignored, so existing groups are never cleared through this path.
		if (list.size() != 0) {
			updateList(list);
		}
	}

	@Override
	public int getGroupCount() {
		return myList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the size of that group's topic list.
		TopicMineModel model = (TopicMineModel) myList.get(groupPosition);
		return model.getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return myList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		TopicMineModel model = (TopicMineModel) myList.get(groupPosition);
		return model.getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		// Every id above is 0, so none is stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TopicMineModel model = (TopicMineModel) myList.get(groupPosition);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_all_list_title, null);
			// The header is made non-clickable and disabled so it acts only as a label above its
			// children.
			convertView.setClickable(false);
			convertView.setEnabled(false);
			holderGroup = new ViewHolderGroup();

			holderGroup.topic_titleName = (TextView) convertView.findViewById(R.id.topic_version);
			convertView.setTag(holderGroup);
		}

		// The holder is read from the tag in both branches, whether the view is new or recycled.
		holderGroup = (ViewHolderGroup) convertView.getTag();

		holderGroup.topic_titleName.setText(model.getTitleName());
		holderGroup.topic_titleName.setBackgroundResource(R.color.C06);

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Children come from getChild, so each must be a TopicModel inside its group's list.
		info = (TopicModel) getChild(groupPosition, childPosition);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_all_list, null);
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

		// The listener calls getChild again at click time with the bound group and child
		// positions.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, TopicDetailActivity.class);

				it.putExtra("topicId", ((TopicModel) getChild(groupPosition, childPosition)).getTopicId());

				context.startActivity(it);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable so that their row click listeners take effect.
		return true;
	}

	class ViewHolder {
		TextView topic_title, topic_browseCount;
		ImageView topic_state_img;
	}

	class ViewHolderGroup {
		TextView topic_titleName;
	}

}
