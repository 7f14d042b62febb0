/*
 * Binds a list of topic posts to list rows and lets the user like or unlike each post. Callers
 * replace the data with updateList or refreshList and append pages with loadMoreList, using
 * getLastId as the paging cursor. getView fills each row from a PostModel and wires taps to the
 * poster's page, the post detail screen, the like toggle and an image pager. Like and unlike
 * requests go through baseInterface, and on a success code the handler edits the model stored at
 * the tapped position in myList and then redraws. The nested GridAdapter shows up to three
 * thumbnails for each post.
 */
package com.runner.org.topic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.runner.org.BaseInterface;
import com.runner.org.BaseInterfaceImpl;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.topic.model.PostModel;
import com.runner.org.util.StringUtil;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.mine.CcStringUtil;
import com.runner.org.util.show.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicPostAdapter extends BaseAdapter {
	Context context;
	String userId;
	/**
	 * Items are stored as Object, but every read casts them to PostModel, so only PostModel
	 * instances may be added.
	 */
	private List<Object> myList = new ArrayList<Object>();
	/**
	 * Shared field that each getView call overwrites; the click listeners capture model and
	 * position rather than reading holder later.
	 */
	ViewHolder holder;
	BaseInterface baseInterface = new BaseInterfaceImpl();
	LayoutInflater layoutInflater;
	CommomUtil commomUtil;
	/**
	 * Overwritten by each like or unlike call and handed to that call's CcHandler.
	 */
	Dialog dialog;
	Drawable drawable;
	public TopicPostAdapter(Context context,String userId) {
		this.context = context;
		this.userId = userId;
		commomUtil = CommomUtil.getIns(context);
		layoutInflater = LayoutInflater.from(context);
	}

	/** 获取最后一个Id值 */
	public String getLastId() {
		// An empty list yields "0", so the first page request carries id "0".
		String id = "0";
		if (myList.size() > 0) {
			// The last element is the cursor because loadMoreList appends new pages at the end.
			PostModel model = (PostModel) myList.get(myList.size() - 1);
			id = model.getPostId();
		}
		return id;
	}

	/** 刷新列表数据 */
	public void updateList(List<Object> list) {
		myList.clear();
		myList.addAll(list);
		notifyDataSetChanged();
		if (list.size() == 0) {
		}
	}

	/** 刷新列表 */
	public void refreshList(List<Object> list) {
		// An empty result leaves the current rows in place, whereas updateList clears the rows
		// even when given an empty list.
		if (list.size() != 0) {
			updateList(list);
		}
	}

	/** 加载更多 */
	public void loadMoreList(List<Object> list) {
		// Appends without checking for duplicates, so a post returned twice shows twice.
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Declared final so each listener below acts on the post this row was bound to.
		final PostModel model = (PostModel) myList.get(position);
		// Rows are recycled, so every view below gets its text, visibility and listener set on
		// each call to overwrite state left by a previous post.
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.item_topic_post, null);
			holder = new ViewHolder();
			holder.topic_userHead = (ImageView) convertView.findViewById(R.id.topic_userHead);
			holder.topic_userName = (TextView) convertView.findViewById(R.id.topic_userName);
			holder.topic_regTime = (TextView) convertView.findViewById(R.id.topic_regTime);
			holder.topic_desc = (TextView) convertView.findViewById(R.id.topic_desc);
			holder.topic_support = (TextView) convertView.findViewById(R.id.topic_support);
			holder.topic_comment = (TextView) convertView.findViewById(R.id.topic_comment);
			holder.gridView = (GridView) convertView.findViewById(R.id.gridView);
			holder.comment0 = (TextView) convertView.findViewById(R.id.comment0);
			holder.comment1 = (TextView) convertView.findViewById(R.id.comment1);
			holder.comment2 = (TextView) convertView.findViewById(R.id.comment2);
			holder.comment3 = (TextView) convertView.findViewById(R.id.comment3);
			holder.comment4 = (TextView) convertView.findViewById(R.id.comment4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoaderApp.getIns(R.mipmap.smallpanel).display(model.getUserHead(), holder.topic_userHead, 0);
		holder.topic_userHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commomUtil.goFriendUserDetail(model.getUserId());
			}
		});
		holder.topic_userName.setText(model.getUserName());
		holder.topic_regTime.setText(model.getRegTime());
		holder.topic_desc.setText(model.getText());
		// An isSupport value of "0" means not yet liked: the row shows the empty icon and a tap
		// adds a like. Any other value shows the liked icon and a tap removes the like.
		if("0".equals(model.getIsSupport())){
			drawable= context.getResources().getDrawable(R.mipmap.topic_support_no);
			// setCompoundDrawables does not size the drawable, so the bounds must be set first or
			// the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.topic_support.setCompoundDrawables(null, null, drawable, null);
			holder.topic_support.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addSupport(model,position);
				}
			});
		}else{
			drawable = context.getResources().getDrawable(R.mipmap.topic_support);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.topic_support.setCompoundDrawables(null, null, drawable, null);
			holder.topic_support.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delSupport(model,position);
				}
			});
		}
		// Example: "850" is shown as is, and "12345" parses to 12345, which is over 9999, so
		// 12345/1000 truncates to 12 and shows "12K". "0" or an empty string shows blank text.
		if(!"0".equals(model.getSupportCount())&&(StringUtil.checkStrNull(model.getSupportCount()))){//赞
			  int support = Integer.parseInt(model.getSupportCount());
			if(support<10000){
				holder.topic_support.setText(model.getSupportCount());
			}else if(support>9999){
				holder.topic_support.setText(support/1000+"K");
			}else{
				holder.topic_support.setText("");
			}
		}else{
			holder.topic_support.setText("");
		}
		// The comment count is shown raw with no K shortening.
		if(!"0".equals(model.getCommentCount())&&(StringUtil.checkStrNull(model.getCommentCount()))){//评论
			holder.topic_comment.setText(model.getCommentCount());	
		}else{
			holder.topic_comment.setText("");
		}
		// pics is a comma-separated list of image URLs, and it is split into the array the grid
		// uses.
		String picUrl = model.getPics();
		if (StringUtil.checkStrNull(picUrl)) {// 有图片
			holder.gridView.setVisibility(View.VISIBLE);//显示 
			// A new GridAdapter is built on every bind because each post has its own URL set.
			GridAdapter adapter = new GridAdapter(context, picUrl.split(","));
			holder.gridView.setAdapter(adapter);
		} else {
			holder.gridView.setVisibility(View.GONE);//不显示
		}	
		// Up to five preview comments are shown; each one is hidden when its text is null or
		// empty.
		if(model.getComment0()!=null && !"".equals(model.getComment0())){
			holder.comment0.setVisibility(View.VISIBLE);
			holder.comment0.setText(model.getComment0());
		}else{
			holder.comment0.setVisibility(View.GONE);
		}
		if(model.getComment1()!=null && !"".equals(model.getComment1())){
			holder.comment1.setVisibility(View.VISIBLE);
			holder.comment1.setText(model.getComment1());
		}else{
			holder.comment1.setVisibility(View.GONE);
		}
		if(model.getComment2()!=null && !"".equals(model.getComment2())){
			holder.comment2.setVisibility(View.VISIBLE);
			holder.comment2.setText(model.getComment2());
		}else{
			holder.comment2.setVisibility(View.GONE);
		}
		if(model.getComment3()!=null && !"".equals(model.getComment3())){
			holder.comment3.setVisibility(View.VISIBLE);
			holder.comment3.setText(model.getComment3());
		}else{
			holder.comment3.setVisibility(View.GONE);
		}
		if(model.getComment4()!=null && !"".equals(model.getComment4())){
			holder.comment4.setVisibility(View.VISIBLE);
			holder.comment4.setText(model.getComment4());
		}else{
			holder.comment4.setVisibility(View.GONE);
		}
		// Tapping the whole row opens PostDetailActivity with the model as the "postModel" extra,
		// which requires PostModel to be Serializable or Parcelable.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PostDetailActivity.class);
				intent.putExtra("postModel", model);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/** ViewHolder */
	class ViewHolder {
		ImageView topic_userHead;//用户信息
		TextView topic_userName,topic_regTime;
		TextView topic_desc;//描述 
		GridView  gridView;//图片显示列表
		TextView topic_support,topic_comment;//赞+评论
		TextView comment0,comment1,comment2,comment3,comment4;
	}
	/**
	 * 点赞
	 */
	void addSupport(final PostModel model,final int  position){
		dialog = BaseMethodUtil.showDialogLoad(context);
		// The operation type and both ids travel as tags in param.
		String param = "<opType>addPostSupport</opType><userId>"+userId+"</userId><postId>"+model.getPostId()+"</postId>";
		baseInterface.getCcStringResult("", param, new CcHandler(dialog){
			@Override
			public void hasNoNet() {
				//  网络请求错误
			}
			@Override
			public void dealMessage(Message msg) {
				// Codes 0 to 3 each show a toast, and only 0 changes the data. Any other code is
				// ignored here.
				int what = msg.what;
				switch (what) {
				case 0:
					BaseMethodUtil.getIns(context).showToastShort("点赞成功");
					// The post is read again from myList at the captured position, so the handler
					// updates whatever post sits at that index when the reply arrives.
					PostModel model = (PostModel) myList.get(position);
					// An empty count is shown as none, so it counts as 0 here.
					int attion = CcStringUtil.toInt(model.getSupportCount());
					model.setIsSupport("1");
					// Example: a count of "12" becomes "13" and isSupport becomes "1"; the redraw
					// then shows the liked icon and binds the tap to delSupport.
					model.setSupportCount(""+(attion+1));
					notifyDataSetChanged();
					break;
				case 1:
					BaseMethodUtil.getIns(context).showToastShort("点赞失败");
					break;
				case 2:
					BaseMethodUtil.getIns(context).showToastShort("点赞失败,评论已删");
					break;
				case 3:
					BaseMethodUtil.getIns(context).showToastShort("已经点过赞");
					break;
				}
			}
		});
	}
	/**
	 * 点击该方法取消赞
	 */
	void delSupport(final PostModel model,final int  position){
		dialog = BaseMethodUtil.showDialogLoad(context);
		// Same request shape as addSupport, but with opType delPostSupport.
		String param = "<opType>delPostSupport</opType><userId>"+userId+"</userId><postId>"+model.getPostId()+"</postId>";
		baseInterface.getCcStringResult("", param, new CcHandler(dialog){
			@Override
			public void hasNoNet() {
				//  网络请求错误
			}
			@Override
			public void dealMessage(Message msg) {
				int what = msg.what;
				// Codes 2 and 3 mean the opposite of what they mean in addSupport: here 2 is
				// "already unliked" and 3 is "comment deleted".
				switch (what) {
				case 0:
					BaseMethodUtil.getIns(context).showToastShort("取消点赞成功");
					PostModel model = (PostModel) myList.get(position);
					// Parsed with Integer.parseInt, so the count must be a numeric string; for
					// example, "13" becomes "12".
					int attion = Integer.parseInt(model.getSupportCount());
					model.setIsSupport("0");
					model.setSupportCount(""+(attion-1));
					notifyDataSetChanged();
					break;
				case 1:
					BaseMethodUtil.getIns(context).showToastShort("取消点赞失败");
					break;
				case 2:
					BaseMethodUtil.getIns(context).showToastShort("已经取消过");
					break;
				case 3:
					BaseMethodUtil.getIns(context).showToastShort("取消点赞失败,评论已删");
					break;
				}
			}
		});
	}
	/**
	 * An inner non-static class, so its listeners use the outer adapter's context.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private String[] picUrls;
		ViewHolder holder;
		public GridAdapter(Context context, String[] picUrls) {
			inflater = LayoutInflater.from(context);
			this.picUrls = picUrls;
		}
		public int getCount() {
			// Shows at most three cells: 2 URLs give 2 cells, and 5 URLs give 3.
			return picUrls.length<=3?picUrls.length:3;
		}
		public Object getItem(int arg0) {
			return null;
		}
		public long getItemId(int arg0) {
			return 0;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				holder.item_text = (TextView) convertView.findViewById(R.id.item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The third cell carries a label with the total picture count, so with 5 URLs it shows
			// 5. The label also appears when there are exactly 3 URLs.
			if (position == 2) {
				holder.item_text.setVisibility(View.VISIBLE);
				holder.item_text.setText("共"+picUrls.length+"张");
			}else{
				holder.item_text.setVisibility(View.GONE);
			}
			ViewGroup.LayoutParams params = holder.image.getLayoutParams();
			  // Each thumbnail is sized to one third of w1 in both width and height, so it is
			  // square.
			  params.width = BaseMethodUtil.getIns(context).w1/3;
			  params.height = BaseMethodUtil.getIns(context).w1/3;
			  holder.image.setLayoutParams(params);
			  ImageLoaderApp.getIns(R.mipmap.smallpanel).display(picUrls[position], holder.image,0);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent2 = new Intent(context, ImagePagerActivity.class);
					intent2.putExtra("isDownload", 1);//是否下载
					// The pager receives the full URL array, not just the three cells shown, along
					// with the index of the tapped cell.
					intent2.putExtra("image_urls", picUrls);
					intent2.putExtra("image_index",position);
					context.startActivity(intent2);
				}
			});
			return convertView;
		}
		public class ViewHolder {
			public  ImageView image;
			public  TextView item_text;
		}
	}
}
