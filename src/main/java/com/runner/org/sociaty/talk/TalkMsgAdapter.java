/*
 * Renders a group chat list in which each row shows either the current user's bubble layout or
 * another member's, chosen by comparing the message's userId with the id given to the constructor.
 * update() replaces the whole list and marks which messages show a time header; getView() then
 * reads that mark along with the message type. Type "0" messages are shown as text passed through
 * the expression converter. Type "1" messages are shown as an image, and clicking it opens
 * ImagePagerActivity. The list starts empty, so nothing is drawn until update() is called.
 */
package com.runner.org.sociaty.talk;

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
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.input.emoji.FaceConversionUtil;
import com.runner.org.util.show.ImagePagerActivity;
import com.runner.org.util.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TalkMsgAdapter extends BaseAdapter{

	private Context mContext;
	private LinkedList<MessageModel> mInfos;//聊天消息列表
	CommomUtil commomUtil;
	private String userId;
	/**
	 * Send-time strings already seen in the current update() batch; this decides which messages
	 * get a visible time header.
	 */
	private List<String> timeList=new ArrayList<String>();
	public TalkMsgAdapter(Context context,String userId,CommomUtil commomUtil){
		mContext=context;
		this.commomUtil=commomUtil;
		mInfos=new LinkedList<MessageModel>();
		this.userId=userId;
	}
	public int getCount() {
		return mInfos.size();
	}

	public Object getItem(int position) {
		return mInfos.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageModel msg=mInfos.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_talk_msg, null);
			holder = new ViewHolder();
			holder.imageView=(RoundAngleImageView)convertView.findViewById(R.id.chat_userHeadImage);
			holder.msg_userName=(TextView)convertView.findViewById(R.id.msg_userName);
			holder.remark=(TextView)convertView.findViewById(R.id.msg_remark);
			holder.heImageView=(RoundAngleImageView)convertView.findViewById(R.id.chat_he_userHeadImage);
			holder.msg_he_userName=(TextView)convertView.findViewById(R.id.msg_he_userName);
			holder.he_remark=(TextView)convertView.findViewById(R.id.msg_he_remark);
			holder.heRel=(LinearLayout)convertView.findViewById(R.id.heChat);
			holder.meRel=(LinearLayout)convertView.findViewById(R.id.allChat);
			holder.time=(TextView)convertView.findViewById(R.id.timeAll);
			holder.msg_he_remark_re=(RelativeLayout)convertView.findViewById(R.id.msg_he_remark_re);
			holder.msg_remark_re=(RelativeLayout)convertView.findViewById(R.id.msg_remark_re);
			holder.msg_he_image=(ImageView)convertView.findViewById(R.id.msg_he_image);
			holder.msg_image=(ImageView)convertView.findViewById(R.id.msg_image);
			convertView.setTag(holder);
		}
		// Rows are recycled, so each branch below sets the visibility of both paired views;
		// otherwise a reused row would keep the layout of its previous message.
		holder=(ViewHolder)convertView.getTag();
		// "0" is set by update() for the first message carrying a given send time. For example,
		// send times "10:00", "10:00", "10:05" give headers on the first and third rows only.
		if(msg.getShowTime().equals("0")){
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(msg.getSendtime());
		}else{
			holder.time.setVisibility(View.GONE);
		}
		if(userId.equals(msg.getUserId())){//我
			holder.heRel.setVisibility(View.GONE);
			holder.meRel.setVisibility(View.VISIBLE);
			holder.msg_userName.setText(msg.getUserName());
			ImageLoaderApp.getIns(R.mipmap.smallpanel).display(msg.getUserLogo(),holder.imageView,0);
			holder.msg_he_remark_re.setVisibility(View.GONE);
			holder.msg_remark_re.setVisibility(View.VISIBLE);
			if("0".equals(msg.getType())){
				holder.msg_image.setVisibility(View.GONE);
				holder.remark.setVisibility(View.VISIBLE);
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, msg.getUserMsg());
				holder.remark.setText(spannableString);
				// A recycled row may still carry an image listener from an earlier image message,
				// so the listener is removed here.
				holder.msg_image.setOnClickListener(null);
			}else if("1".equals(msg.getType())){
				holder.msg_image.setVisibility(View.VISIBLE);
				holder.remark.setVisibility(View.GONE);
				ImageLoaderApp.getIns(R.mipmap.smallpanel).display(msg.getUserMsg(),holder.msg_image,0);
				// The message body holds the image URL or URLs, so the same string is both
				// displayed and handed to the pager.
				holder.msg_image.setOnClickListener(new ImageClick(msg.getUserMsg()));
			}
			
		}else{//他
			holder.meRel.setVisibility(View.GONE);
			holder.heRel.setVisibility(View.VISIBLE);
			holder.msg_he_userName.setText(msg.getUserName());
			ImageLoaderApp.getIns(R.mipmap.smallpanel).display(msg.getUserLogo(),holder.heImageView,0);
			holder.msg_he_remark_re.setVisibility(View.VISIBLE);
			holder.msg_remark_re.setVisibility(View.GONE);
			if("0".equals(msg.getType())){
				holder.msg_he_image.setVisibility(View.GONE);
				holder.he_remark.setVisibility(View.VISIBLE);
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, msg.getUserMsg());
				holder.he_remark.setText(spannableString);
				holder.msg_he_image.setOnClickListener(null);
			}else if("1".equals(msg.getType())){
				holder.msg_he_image.setVisibility(View.VISIBLE);
				holder.he_remark.setVisibility(View.GONE);
				ImageLoaderApp.getIns(R.mipmap.smallpanel).display(msg.getUserMsg(),holder.msg_he_image,0);
				holder.msg_he_image.setOnClickListener(new ImageClick(msg.getUserMsg()));
			}
			// Only other members' avatars are clickable; the click opens that sender's detail page
			// through commomUtil.
			holder.heImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        commomUtil.goFriendUserDetail(msg.getUserId());
                    }
                });
		}
		return convertView;
	}
	class ImageClick implements View.OnClickListener{
		/**
		 * The message may hold several image URLs separated by commas, e.g. "a.jpg,b.jpg" becomes
		 * two entries; the pager always opens at the first one.
		 */
		String[] urls;
		public ImageClick(String url){
			urls=url.split(",");
		}
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(mContext,ImagePagerActivity.class);
			intent.putExtra("isDownload",1);
			intent.putExtra("image_urls",urls);
			intent.putExtra("image_index", 0);
			mContext.startActivity(intent);
		}
		
	}
	/**
	 * Does not call notifyDataSetChanged, so the list view keeps showing the old rows until
	 * something else triggers a refresh.
	 */
	public void clearList(){
		mInfos.clear();
	}
	class ViewHolder  {
		RoundAngleImageView imageView;
		RoundAngleImageView heImageView;
		TextView msg_userName;
		TextView msg_he_userName;
		TextView remark;
		TextView he_remark;
		LinearLayout heRel;
		LinearLayout meRel;
		TextView time;
		RelativeLayout msg_he_remark_re;
		RelativeLayout msg_remark_re;
		ImageView msg_he_image;
		ImageView msg_image;
	}
	/**
	 * Every element of datas must be a MessageModel, or the cast below throws. The models
	 * themselves are changed, since their showTime is overwritten on each call.
	 */
	public void update(List<Object> datas) {
		mInfos.clear();
		timeList.clear();
		for(int i=0;i<datas.size();i++){
			MessageModel msgMode=(MessageModel)datas.get(i);
			if(!timeList.contains(msgMode.getSendtime())){
				timeList.add(msgMode.getSendtime());
				msgMode.setShowTime("0");
			}else{
				msgMode.setShowTime("1");
			}
			mInfos.add(msgMode);
		}
		// A single notification for the whole batch redraws all rows at once.
		notifyDataSetChanged();
	}
}
