/*
 * Feeds an expandable list of friends grouped by the first letter of their names. Each friend is
 * added to the AssortPinyinList grouping, whose keys are then sorted with LanguageComparator_CN.
 * All group and child lookups go through that grouping, not through listFriend. updateListView
 * loads new data: it replaces the list, clears the old grouping, regroups, redraws and expands
 * every group.
 */
package com.runner.org.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.NewFriendModel;
import com.runner.org.friend.util.LanguageComparator_CN;
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

public class PinyinAdapter extends BaseExpandableListAdapter {

	private ViewHolder holder;
	private AssortPinyinList assort = new AssortPinyinList();// 首字母集合工具类
	private LanguageComparator_CN cnSort = new LanguageComparator_CN();
	private LayoutInflater inflater; // 界面装载器
	private Context context;
	String userId;
	private List<Object> listFriend = null;	
	CommomUtil commomUtil;


	public List<Object> getListFriend() {
		return listFriend;
	}

	public PinyinAdapter(Context context, String userId) {
		this.context = context;
		this.userId = userId;
		inflater = LayoutInflater.from(context);
		commomUtil = CommomUtil.getIns(context);
		this.listFriend = new ArrayList<Object>();
		// The list is still empty here, so this only leaves an empty, sorted grouping.
		sort();// 将集合进行排序归类 添加进 hashList<String<List<T>> 对象中
	}

	/**
	 * 更新listview
	 * 
	 * @param list
	 */
	public void updateListView(List<Object> list, ExpandableListView eListView) {
		this.listFriend = list;
		// Without this reset, the previous friends would stay in their groups next to the new
		// ones.
		assort.resetHashList();
		sort();
		this.notifyDataSetChanged();

		// 展开所有group
		for (int i = 0, length = getGroupCount(); i < length; i++) {
			eListView.expandGroup(i);
		}

	}

	/** 将集合进行排序归类 */
	private void sort() {
		// Each item must be a NewFriendModel, since the view methods cast them.
		for (Object object : listFriend) {
			assort.getHashList().add(object);
		}
		assort.getHashList().sortKeyComparator(cnSort);
	}

	/** 获取孩子 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return assort.getHashList().getValueIndex(groupPosition, childPosition);
	}

	/**获得孩子ID*/
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/** 获得孩子视图 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		// Positions index the sorted grouping, so (0, 1) is the second friend under the first
		// letter.
		final NewFriendModel info = (NewFriendModel) assort.getHashList().getValueIndex(groupPosition, childPosition);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item, null);
			holder = new ViewHolder();
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.userDesc = (TextView) convertView
					.findViewById(R.id.user_desc);
			holder.userSex = (ImageView) convertView.findViewById(R.id.user_sex);
			holder.userHead = (RoundAngleImageView) convertView
					.findViewById(R.id.user_pic);
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();
		holder.userName.setText(info.getUserName());
		holder.userDesc.setText(info.getUserSign());

		ImageLoaderApp.getIns(0).display(info.getUserHead(), holder.userHead, 0);
		convertView.setOnClickListener(new View.OnClickListener() {
			// The friend is captured when the row is bound, so a click opens that friend's profile
			// even if the grouping is rebuilt later.
			final NewFriendModel infos = (NewFriendModel) assort.getHashList().getValueIndex(groupPosition, childPosition);

			@Override
			public void onClick(View v) {
				commomUtil.goFriendUserDetail(infos.getUserId());
			}
		});
		return convertView;
	}

	/** 获取孩子数量 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return assort.getHashList().getValueListIndex(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return assort.getHashList().getValueListIndex(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return assort.getHashList().size();
	}

	/** 获得组ID*/
	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	/** 获得组View*/
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// The header text comes from the group's first friend, so every group must hold at least
		// one item.
		NewFriendModel model = (NewFriendModel) assort.getHashList().getValueIndex(groupPosition, 0);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_friend_list_group_item,
					null);
			convertView.setClickable(true);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.name);
		// getFirstChar derives the header from that friend's user name.
		textView.setText(assort.getFirstChar(model.getUserName()));
		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	class ViewHolder {
		TextView userName;
		TextView userDesc;
		ImageView userSex;
		ImageView userHead;
	}

	/**
	 * Exposes the grouping, so callers see the same group order the list shows.
	 */
	public AssortPinyinList getAssort() {
		return assort;
	}

}
