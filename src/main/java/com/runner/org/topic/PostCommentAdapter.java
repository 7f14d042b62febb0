/*
 * Feeds a ListView with the comments of one post, held as PostCommentModel objects in myList, or
 * with a single footer row when the list is empty. The hasFootView flag is shared state: remove
 * and updateList set it from the list size, and loadMoreList clears it when it appends rows.
 * getCount and getView both read it to choose between the footer and comment rows. Taps on a
 * comment row open other screens, or post a Message to the caller's Handler, which decides what to
 * do next.
 */
package com.runner.org.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.runner.org.BaseInterface;
import com.runner.org.BaseInterfaceImpl;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.topic.model.PostCommentModel;
import com.runner.org.util.StringUtil;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.show.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

public class PostCommentAdapter extends BaseAdapter{
	Context context;
	LayoutInflater layoutInflater;
	ViewHolder holder;
	/**
	 * When true, getCount reports one row and getView returns footView, whatever myList holds.
	 */
	boolean hasFootView=false;
	/**
	 * userId is compared with each comment's author to choose the delete or more action;
	 * postUserId marks comments by the post's author.
	 */
	String userId,postUserId;
	Handler handler;
	CommomUtil commomUtil;
	BaseInterface baseInterface=new BaseInterfaceImpl();
	private List<Object> myList= new ArrayList<Object>();
	View footView;

	public PostCommentAdapter(Context context,String userId,String postUserId,Handler handler){
		this.context=context;
		this.userId=userId;
		this.postUserId=postUserId;
		this.handler=handler;
		commomUtil=CommomUtil.getIns(context);
		layoutInflater=LayoutInflater.from(this.context);
		// One footer view is inflated here and reused for every empty-state render; its hint text
		// is made visible once at creation.
		footView=layoutInflater.inflate(R.layout.mylistview_footview, null);
		footView.findViewById(R.id.mylistview_footer_hint_textview).setVisibility(View.VISIBLE);
	}
	
	public void remove(int postion){
		// An out-of-range position throws before the flag is updated; removing the last remaining
		// item switches the adapter to the footer row.
		myList.remove(postion);
		if(myList.size()==0){//如果没数据显示“暂无数据”
			hasFootView=true;
		}else{
			hasFootView=false;
		}
		this.notifyDataSetChanged();
	}
	
	public void updateList(List<Object> list) {//更新list
		// Replaces the contents in place rather than keeping the caller's list, so later changes
		// to the caller's list do not reach the adapter.
		myList.clear();
		myList.addAll(list);
		if(myList.size()==0){//如果没数据显示“暂无数据”
			hasFootView=true;
		}else{
			hasFootView=false;
		}
		this.notifyDataSetChanged();
	}
	
	public void refreshList(List<Object> list) {// 刷新顶部新增数据
		// An empty result leaves the current rows and flag untouched, unlike updateList, which
		// would switch to the footer.
		if (list.size() != 0) {// 如果没有顶部新数据，不做任何操作
			this.updateList(list);
		}
	}

	public void loadMoreList(List<Object> list){//加载更多
		if(list.size()!=0){//没有更多数据，不做任何操作
			// Appending never turns the footer on; an empty page leaves both rows and flag as they
			// were.
			myList.addAll(list);
			hasFootView=false;
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		// With the footer showing this is 1 even though myList is empty, so callers needing the
		// real size use getListCount.
		return hasFootView?1:myList.size();// 如果没有数据，则返回脚部局,这一句默认返回list的大小
	}
	
	public int getListCount(){//获取列表数据条数
		return this.myList.size();
	}
	
	public String getLastId(){
		// "0" is returned when there are no comments; otherwise the last element is cast to
		// PostCommentModel, so any other element type there throws ClassCastException.
		String id="0";
		if(myList.size()>0){//取最后一条评论的id
			final PostCommentModel postCommentModel=(PostCommentModel) myList.get(myList.size()-1);
			id=postCommentModel.getCommentId();
		}
		return id;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the comment model; getItemId always returns 0.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	int []imgIds={R.id.img1,R.id.img2,R.id.img3,R.id.img4,R.id.img5,R.id.img6,R.id.img7,R.id.img8,R.id.img9};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {			
		View finalView = null;
		if (hasFootView) {
			footView.setVisibility(View.VISIBLE);
			finalView = this.footView;
		} else {
			footView.setVisibility(View.GONE);
			final PostCommentModel model=(PostCommentModel)myList.get(position);
			// The footer has no ViewHolder tag, so a recycled footer must be replaced by a freshly
			// inflated row rather than read through getTag.
			if (null == convertView || convertView == footView) {
				convertView = layoutInflater.inflate(R.layout.item_topic_post_comment, null);
				holder=new ViewHolder();
				holder.topic_userHead=(ImageView) convertView.findViewById(R.id.topic_userHead);
				holder.topic_del=(ImageView) convertView.findViewById(R.id.topic_del);			
				holder.topic_floor=(TextView) convertView.findViewById(R.id.topic_floor);			
				holder.topic_userName=(TextView) convertView.findViewById(R.id.topic_userName);			
				holder.topic_regTime=(TextView) convertView.findViewById(R.id.topic_regTime);
				holder.topic_desc=(TextView) convertView.findViewById(R.id.topic_desc);
				holder.topic_support=(TextView) convertView.findViewById(R.id.topic_support);
				holder.topic_comment=(TextView) convertView.findViewById(R.id.topic_comment);

				holder.floor_host=(ImageView) convertView.findViewById(R.id.floor_host);
				holder.img1=(ImageView) convertView.findViewById(R.id.img1);			
				holder.img2=(ImageView) convertView.findViewById(R.id.img2);			
				holder.img3=(ImageView) convertView.findViewById(R.id.img3);			
				holder.img4=(ImageView) convertView.findViewById(R.id.img4);
				holder.img5=(ImageView) convertView.findViewById(R.id.img5);
				holder.img6=(ImageView) convertView.findViewById(R.id.img6);
				holder.img7=(ImageView) convertView.findViewById(R.id.img7);
				holder.img8=(ImageView) convertView.findViewById(R.id.img8);
				holder.img9=(ImageView) convertView.findViewById(R.id.img9);
				// The list order img1 to img9 matches picture order, so imageViews index i shows
				// picUrls[i].
				holder.imageViews.add(holder.img1);
				holder.imageViews.add(holder.img2);
				holder.imageViews.add(holder.img3);
				holder.imageViews.add(holder.img4);
				holder.imageViews.add(holder.img5);
				holder.imageViews.add(holder.img6);
				holder.imageViews.add(holder.img7);
				holder.imageViews.add(holder.img8);
				holder.imageViews.add(holder.img9);
				convertView.setTag(holder);					
			} else {
				// holder is a field reassigned on every call, so it only refers to the row
				// currently being bound.
				holder=(ViewHolder) convertView.getTag();
			}
			ImageLoaderApp.getIns(R.mipmap.smallpanel).display(model.getUserHead(),
					holder.topic_userHead,0);
			// Listeners are set again on every bind so a recycled row never keeps the previous
			// comment's model.
			holder.topic_userHead.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					commomUtil.goFriendUserDetail(model.getUserId());
				}
			});
			holder.topic_userName.setText(model.getUserName());
			holder.topic_regTime.setText(model.getRegTime());
			holder.topic_desc.setText(model.getContent());
			holder.topic_floor.setText(model.getFloor()+"楼 ");
			if(!"0".equals(model.getCommentCount())&&StringUtil.checkStrNull(model.getCommentCount())){//如果评论数不为0且有值
				holder.topic_comment.setText(model.getCommentCount());
				// parseInt throws NumberFormatException if the count is not numeric. Counts of
				// 10000 and above are shown in thousands with integer division, so 12345 becomes
				// "12K".
				int comentCount=Integer.parseInt(model.getCommentCount());
				if(comentCount<10000){//评论数小于1W直接显示
					holder.topic_comment.setText(model.getCommentCount());
				}else{
					if(comentCount>9999){
						holder.topic_comment.setText(comentCount/1000+"K");
					}else{
						holder.topic_comment.setText("");
					}
				}
			}else{
				holder.topic_comment.setText("");
			}

	        if(model.getUserId().equals(userId)){
	        	holder.topic_del.setImageResource(R.mipmap.delete_box);
		        holder.topic_del.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						// what 0 marks a delete request on the viewer's own comment and carries
						// the row position in arg1; what 1 below carries only the model.
						Message msg=Message.obtain();
	                	msg.obj=model;
	                	msg.what=0;
	                	msg.arg1=position;
	                	handler.sendMessage(msg);
					}
				});
	        }else{
	        	holder.topic_del.setImageResource(R.mipmap.more_point);
        		holder.topic_del.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
	                	Message msg=Message.obtain();
	                	msg.obj=model;
	                	msg.what=1;
	                	handler.sendMessage(msg);
					}
				});
	        }
	        
	        if(model.getUserId().equals(postUserId)){//判断是否楼主
	        	holder.floor_host.setVisibility(View.VISIBLE);
	        }else{
	        	holder.floor_host.setVisibility(View.GONE);
	        }
	        String pic=model.getPics();
			if(StringUtil.checkStrNull(pic)){//如果正常有值
				// For "a,b,c", size is 3, so img1 to img3 are shown and img4 to img9 hidden; URLs
				// past the ninth get no view but still go to the pager.
				final String[] picUrls=pic.split(",");
				int size=picUrls.length;//图片的数量
				for (int i= 0; i < holder.imageViews.size(); i++) {//全部图片的装载容器
					final int imgPosition = i;
					final ImageView imageview = holder.imageViews.get(imgPosition);
					if(i<size){//小于图片的总数就显示
						imageview.setVisibility(View.VISIBLE);
						String imgUrl = picUrls[i];
						ImageLoaderApp.getIns(R.mipmap.smallpanel).display(imgUrl,imageview,0);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageview.getLayoutParams();
						params.topMargin=10;
						params.weight=BaseMethodUtil.getIns(context).w1;//让图片可以随着零件自适应宽度大小，不会被挤没
						imageview.setLayoutParams(params);
						imageview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
						            Intent imagePagerIntent = new Intent(context,ImagePagerActivity.class);
						            imagePagerIntent.putExtra("isDownload", 1);
						            // The whole URL array is passed with the tapped index so the
						            // pager can open at that picture and page through the rest.
						            imagePagerIntent.putExtra("image_urls", picUrls);
						            imagePagerIntent.putExtra("image_index", imgPosition);
						            context.startActivity(imagePagerIntent);
							}
						});
					}else{
						imageview.setVisibility(View.GONE);
					}
				}
			}else{
				// Hides all nine slots so a recycled row does not show the previous comment's
				// pictures.
				for (final ImageView image:holder.imageViews) {
					image.setVisibility(View.GONE);
				}
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,CommentDetailActivity.class);
					// Passing the model as an extra requires PostCommentModel to be Serializable
					// or Parcelable.
					intent.putExtra("postCommentModel", model);
					context.startActivity(intent);
				}
			});
			finalView = convertView;
		}
		return finalView;
	}
	
	
	/**
	 * Caches the row's child views once per inflated row, so findViewById is not repeated when a
	 * row is recycled.
	 */
	class ViewHolder{
		ImageView floor_host;
		ImageView topic_userHead,topic_del;
		TextView topic_floor,topic_userName,topic_regTime,topic_desc,
		topic_support,topic_comment;
		ImageView img1,img2,img3,img4,img5,img6,img7,img8,img9;
		List<ImageView> imageViews=new ArrayList<ImageView>();
	}
}
