/*
 * Backs a chat list of messages, each drawn either on the current user's side or on the other
 * side, as emoji-converted text or as a tappable image. Rows are kept in mInfos in display order:
 * update replaces them, refresh puts older rows in front, and addItemLast appends newer ones. All
 * three mark each row's showTime through timeList so that only the first row with a given
 * send-time string shows a time header. getView reads that mark when it binds a row.
 */
package com.runner.org.friend;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.sociaty.talk.MessageModel;
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.input.emoji.FaceConversionUtil;
import com.runner.org.util.show.ImagePagerActivity;
import com.runner.org.util.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MsgAdapter extends BaseAdapter {

	/**
	 * Rows in display order, top to bottom; getFirstId and getLastId read its two ends.
	 */
	private LinkedList<MessageModel> mInfos;
	private Context mContext;
	/**
	 * Send-time strings that already have a header row. update clears it, but addItemLast keeps
	 * it, so appended rows are checked against the whole list.
	 */
	List<String> timeList = new ArrayList<String>();
	private String userId;
	private CommomUtil commomUtil;
	/**
	 * getView calls equals on Id to compare it with each message's sender, so Id must not be null.
	 */
	public MsgAdapter(Context context,String Id,CommomUtil commomUtil) {
		mContext = context;
		this.commomUtil = commomUtil;
		mInfos = new LinkedList<MessageModel>();
		this.userId = Id;
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	public void clearList() {
		mInfos.clear();
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;
	}

	/** 得到当前listview最后一条ID */
	public String getLastId() {
		// Returns "0" when the list is empty; otherwise returns the id of the bottom row.
		String id = "0";
		if (mInfos.size() > 0) {
			id = mInfos.get(mInfos.size() - 1).getMessageId();
		}
		return id;
	}

	/** 得到当前listview开头一条ID */
	public String getFirstId() {
		// Returns "0" when the list is empty; otherwise returns the id of the top row.
		String id = "0";
		if (mInfos.size() > 0) {
			id = mInfos.get(0).getMessageId();
		}
		return id;
	}

	/**
	 * <p>
	 * Description: [第一次获取数据后添加进列表]
	 * </p>
	 */
	public void update(List<MessageModel> mDatas) {
		// Both collections are cleared so the marks are recomputed from scratch; for example, send
		// times [10:00, 10:00, 10:05] give showTime "0", "1", "0".
		mInfos.clear();
		timeList.clear();
		for (int i = 0; i < mDatas.size(); i++) {
			MessageModel msgMode = mDatas.get(i);
			// A row matches on an equal string anywhere earlier in the list, not only in the row
			// just above it.
			if (!timeList.contains(msgMode.getSendtime())) {
				timeList.add(msgMode.getSendtime());
				msgMode.setShowTime("0");
			}else{
				msgMode.setShowTime("1");
			}
			mInfos.add(msgMode);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * <p>
	 * Description: [获取更多列表，添加到列表开头]
	 * </p>
	 */
	public void refresh(List<MessageModel> mDatas) {
		// An empty page changes nothing and triggers no redraw.
		if (mDatas.size() > 0) {
			for (int i = 0; i < mDatas.size(); i++) {
				MessageModel msgMode = mDatas.get(i);
				if (!timeList.contains(msgMode.getSendtime())) {
					timeList.add(msgMode.getSendtime());
					msgMode.setShowTime("0");
				}else{
					msgMode.setShowTime("1");
				}
			}
			// This changes the caller's list. The incoming rows come first, then the current ones:
			// loaded [C, D] plus incoming [A, B] gives [A, B, C, D]. update marks the headers
			// afresh, so a time shared with a current row shows on its earliest row.
			mDatas.addAll(mInfos);
			update(mDatas);
		}
	}

	/** 附加到列表底部 */
	public void addItemLast(List<MessageModel> datas) {
		for (MessageModel obj : datas) {
			// Example: with 10:05 already shown, appending rows timed 10:05 and 10:07 marks them
			// "1" and "0".
			if (!timeList.contains(obj.getSendtime())) {
				timeList.add(obj.getSendtime());
				obj.setShowTime("0");
			}else{
				obj.setShowTime("1");
			}
			mInfos.add(obj);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are recycled, so every branch below sets visibility and listeners explicitly
		// instead of relying on the inflated defaults.
		final MessageModel msg = mInfos.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_talk_msg, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (RoundAngleImageView) convertView.findViewById(R.id.chat_userHeadImage);
			holder.msg_userName = (TextView) convertView.findViewById(R.id.msg_userName);
			holder.remark = (TextView) convertView.findViewById(R.id.msg_remark);
			holder.heImageView = (RoundAngleImageView) convertView.findViewById(R.id.chat_he_userHeadImage);
			holder.msg_he_userName = (TextView) convertView.findViewById(R.id.msg_he_userName);
			holder.he_remark = (TextView) convertView.findViewById(R.id.msg_he_remark);
			holder.heRel = (LinearLayout) convertView.findViewById(R.id.heChat);
			holder.meRel = (LinearLayout) convertView.findViewById(R.id.allChat);
			holder.time = (TextView) convertView.findViewById(R.id.timeAll);
			holder.msg_he_remark_re = (RelativeLayout) convertView.findViewById(R.id.msg_he_remark_re);
			holder.msg_remark_re = (RelativeLayout) convertView.findViewById(R.id.msg_remark_re);
			holder.msg_he_image = (ImageView) convertView.findViewById(R.id.msg_he_image);
			holder.msg_image = (ImageView) convertView.findViewById(R.id.msg_image);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		// "0" is the mark that update, refresh and addItemLast give to the first row with this
		// send time.
		if (msg.getShowTime().equals("0")) {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(msg.getSendtime());
		} else {
			holder.time.setVisibility(View.GONE);
		}
		// A matching sender draws the message in the "me" half and hides the "he" half; any other
		// sender draws it in the "he" half.
		if (userId.equals(msg.getUserId())) {

			holder.heRel.setVisibility(View.GONE);
			holder.meRel.setVisibility(View.VISIBLE);
			holder.msg_userName.setText(msg.getUserName());
			ImageLoaderApp.getIns(R.mipmap.smallpanel).display(msg.getUserLogo(), holder.imageView, 0);
			holder.msg_he_remark_re.setVisibility(View.GONE);
			holder.msg_remark_re.setVisibility(View.VISIBLE);
			// Type "0" is text run through the emoji converter; type "1" treats getUserMsg as
			// image URLs.
			if ("0".equals(msg.getType())) {
				holder.msg_image.setVisibility(View.GONE);
				holder.remark.setVisibility(View.VISIBLE);
				SpannableString spannableString = FaceConversionUtil
						.getInstace().getExpressionString(mContext,
								msg.getUserMsg());
				holder.remark.setText(spannableString);
				// Clears an ImageClick that this recycled view may still hold from an image row.
				holder.msg_image.setOnClickListener(null);
			} else if("1".equals(msg.getType())){
				holder.msg_image.setVisibility(View.VISIBLE);
				holder.remark.setVisibility(View.GONE);
				ImageLoaderApp.getIns(R.mipmap.smallpanel).display(msg.getUserMsg(), holder.msg_image, 0);
				// The whole getUserMsg string goes to ImageClick, which splits it into separate
				// URLs.
				holder.msg_image.setOnClickListener(new ImageClick(msg.getUserMsg()));
			}

		} else {

			holder.meRel.setVisibility(View.GONE);
			holder.heRel.setVisibility(View.VISIBLE);
			holder.msg_he_userName.setText(msg.getUserName());
			ImageLoaderApp.getIns(R.mipmap.smallpanel).display(msg.getUserLogo(), holder.heImageView, 0);
			holder.msg_he_remark_re.setVisibility(View.VISIBLE);
			holder.msg_remark_re.setVisibility(View.GONE);
			if ("0".equals(msg.getType())) {
				holder.msg_he_image.setVisibility(View.GONE);
				holder.he_remark.setVisibility(View.VISIBLE);
				SpannableString spannableString = FaceConversionUtil
						.getInstace().getExpressionString(mContext,
								msg.getUserMsg());
				holder.he_remark.setText(spannableString);
				holder.msg_he_image.setOnClickListener(null);
			} else if("1".equals(msg.getType())){
				holder.msg_he_image.setVisibility(View.VISIBLE);
				holder.he_remark.setVisibility(View.GONE);
				ImageLoaderApp.getIns(R.mipmap.smallpanel).display(msg.getUserMsg(),holder.msg_he_image, 0);
				holder.msg_he_image.setOnClickListener(new ImageClick(msg.getUserMsg()));
			}
			
			// Only the other user's avatar opens a profile; a tap passes the sender's id to
			// goFriendUserDetail.
			holder.heImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					commomUtil.goFriendUserDetail(msg.getUserId());
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Caches the lookups for both halves of the item_talk_msg layout, so findViewById runs only
	 * when a row is first inflated.
	 */
	class ViewHolder {
		RoundAngleImageView imageView;
		RoundAngleImageView heImageView;
		TextView msg_userName;
		TextView he_remark;
		TextView msg_he_userName;
		TextView remark;
		TextView time;
		LinearLayout heRel;
		LinearLayout meRel;
		RelativeLayout msg_he_remark_re;
		RelativeLayout msg_remark_re;
		ImageView msg_he_image;
		ImageView msg_image;
	}
	class ImageClick implements View.OnClickListener{
		
		String[] urls;
		
		public ImageClick(String url) {
			// The string is split on commas, so "a.jpg,b.jpg" gives two pages; url must not be
			// null.
			urls = url.split(",");
		}
		
		@Override
		public void onClick(View v) {
			
		    // Starts the pager from the adapter's context, opening at the first image with the
		    // download flag set to 1.
		    Intent intent = new Intent(mContext, ImagePagerActivity.class);
			intent.putExtra("isDownload", 1);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", 0);
			
			mContext.startActivity(intent);
		}
	}
}
