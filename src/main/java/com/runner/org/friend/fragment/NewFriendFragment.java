/*
 * Shows the current user's pending friend requests in a pull-to-refresh list whose rows can be
 * accepted, opened or swiped to delete. lazyLoad wires up the list, the adapter and a
 * "refreshNewFriend" receiver, then eventThread fetches the requests by userId and swaps them into
 * the shared list field that the inner adapter reads on every call. A successful delete reloads by
 * calling eventThread directly; a successful accept reloads through the broadcast, which the
 * receiver routes through handler back to eventThread. lazyLoad must run after onCreateView, since
 * it looks up the list inside the cached view.
 */
package com.runner.org.friend.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.BaseInterface;
import com.runner.org.BaseInterfaceImpl;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.NewFriendModel;
import com.runner.org.friend.swipe.SimpleSwipeListener;
import com.runner.org.friend.swipe.SwipeLayout;
import com.runner.org.friend.swipe.adapter.BaseSwipeAdapter;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.base.BaseFragment;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.mine.CcBroadcastReceiver;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友列表
 */
@SuppressLint("ValidFragment")
public class NewFriendFragment extends BaseFragment{

    View view;
    private PullToRefreshListView listView ;
    /**
     * Rows as returned by the server, cast to NewFriendModel when drawn; eventThread replaces the
     * whole list rather than adding to it, and the adapter reads this field directly, so new
     * contents show after notifyDataSetChanged.
     */
    private List<Object> list = new ArrayList<Object>();
    private NearFriendAdapter adapter ;
    private BaseInterface baseInterface = new BaseInterfaceImpl();
    CommomUtil commomUtil;

    /**
     * Any message reloads the list, whatever its what value; the receiver posts here so the reload
     * runs on the looper of the thread that created the fragment.
     */
    Handler handler = new Handler(){
       @Override
       public void handleMessage(Message msg) {
           super.handleMessage(msg);
           eventThread();
       }
   };

    /**
     * Leaves userId null and code 0, so requests then carry the text null as the user id.
     */
    public NewFriendFragment() {
    }

    /**
     * userId is placed into every request this fragment builds.
     */
    public NewFriendFragment(String userId,int code) {
        this.userId = userId;
        this.code = code;
    }

    /**
     * Replaced on each eventThread call by a new loading dialog, which is handed to that call's
     * CcHandler.
     */
    Dialog dialog;
    String userId;
    int code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated only once and kept, so a later onCreateView returns the same view
        // instead of building a new one.
        if (view == null) {
            view = inflater.inflate(R.layout.listview_default2, container,false);
        }
        // Flag inherited from the base fragment, set once the view exists.
        isPrepared = true;
        return view;
    }

    @Override
    protected void lazyLoad() {
        // Looked up here rather than in onCreateView, so listView stays null until lazyLoad runs,
        // and eventThread's handler depends on it.
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);//获取下拉刷新的list

        // Only pulling down from the top triggers a refresh; there is no load-more from the
        // bottom.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                eventThread();
            }
        });

        adapter = new NearFriendAdapter(getActivity());
        listView.setAdapter(adapter);
        commomUtil = CommomUtil.getIns(getActivity());

        // Initial load; later loads come from pull-to-refresh, the broadcast receiver or a
        // successful delete.
        eventThread();

        ((BaseActivity)getActivity()).addReceivers("refreshNewFriend", new CcBroadcastReceiver() {
            @Override
            public void onReceived(Context context, Intent intent, Message msg) {
                // Posts to handler instead of calling eventThread here; handler reloads for any
                // message.
                handler.sendEmptyMessage(0);
            }
        });
    }

    public void eventThread(){

        //显示加载进度对话框
        dialog = BaseMethodUtil.showDialogLoad(getActivity());
        // userId is inserted as-is; for example, userId 42 gives
        // <opType>getVerifyFriendList</opType><userId>42</userId>.
        String params = "<opType>getVerifyFriendList</opType><userId>"+userId+"</userId>";

        baseInterface.getCcObjectList("",params, new NewFriendModel(),new CcHandler(dialog) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Ends the pull-to-refresh indicator for every message this handler gets, after
                // super.handleMessage has run.
                listView.onRefreshComplete();
            }

            @Override
            public void hasNoNet() {

            }

            @Override
            public void dealMessage(Message msg) {
                // A null result leaves the previous rows on screen.
                if (msg.obj != null) {
                    list = (List<Object>) msg.obj;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 新的朋友删除
     * @param friendId
     */
    public void del(String friendId){
        // friendId comes from the row's getUserId, while userId is this fragment's own user.
        String params = "<opType>delVerifyMsg</opType><friendId>"+friendId+"</friendId><userId>"+userId+"</userId>";
        baseInterface.getCcStringResult("",params, new CcHandler() {
            @Override
            public void hasNoNet() {

            }

            @Override
            public void dealMessage(Message msg) {
                // Only what 0 counts as success and triggers a full reload; every other code shows
                // the failure toast.
                switch (msg.what){
                    case 0:{
                        commomUtil.showToast("删除成功");
                        eventThread();
                    }break;
                    default:{
                        commomUtil.showToast("删除失败");
                    }
                }
            }
        });
    }


    /**
     * Adapter over the outer list field: generateView builds a row and its ViewHolder, and
     * fillValues rebinds that row's text, avatar and click handlers each time it is shown at a
     * position.
     */
    class NearFriendAdapter extends BaseSwipeAdapter {

        /**
         * Holds whichever row was last built or filled; fillValues copies it into vh so the delete
         * handler keeps its own row.
         */
        ViewHolder holder;
        Context context;

        public NearFriendAdapter(Context context) {
            this.context = context;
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // The same swipe container id is used for every row.
            return R.id.swipe;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            // Inflated with no parent, so each call yields a fresh row; the holder is stored in
            // the view's tag for fillValues to read back.
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_newfriend_item,null);
            holder = new ViewHolder();
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);//用户名称
            holder.userDesc = (TextView) convertView.findViewById(R.id.user_desc);//个性签名
            holder.userSex = (ImageView) convertView.findViewById(R.id.user_sex);//性别
            holder.userRecevice = (Button) convertView.findViewById(R.id.user_recevice);//接受按钮
            holder.userReceviced = (TextView) convertView.findViewById(R.id.user_receviced);//已接受状态
            holder.userHead = (RoundAngleImageView) convertView.findViewById(R.id.user_pic);//用户头像
            holder.swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
            holder.delete = (LinearLayout) convertView.findViewById(R.id.ll_menu);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public void fillValues(final int position, View convertView) {

            // Expects every list element to be a NewFriendModel; any other type throws
            // ClassCastException here.
            final NewFriendModel info = (NewFriendModel)list.get (position);
            holder = (ViewHolder) convertView.getTag();
            holder.userName.setText(info.getUserName());//用户名称
            holder.userDesc.setText(info.getMsg());//个性签名
            ImageLoaderApp.getIns(0).display(info.getUserHead(),holder.userHead,0);//用户头像
            // Only the exact string "0" shows the accept button; any other state, null included,
            // shows the accepted label and clears the button's listener, so a recycled row cannot
            // fire an old accept.
            if ("0".equals(info.getState())) {//未接受
                holder.userRecevice.setVisibility(View.VISIBLE);
                holder.userReceviced.setVisibility(View.GONE);
                holder.userRecevice.setOnClickListener(new View.OnClickListener() {//好友接受事件
                    // Evaluated when the listener is created, so the click uses the row fetched
                    // during this fill, not the list as it is at click time.
                    NewFriendModel info = (NewFriendModel) list.get(position);
                    @Override
                    public void onClick(View view) {
                        acceptFriend(info.getUserId());
                    }
                });
            } else {//已接受
                holder.userRecevice.setVisibility(View.GONE);
                holder.userReceviced.setVisibility(View.VISIBLE);
                holder.userRecevice.setOnClickListener(null);

            }
            //新的好友列表详细
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time, so it uses whatever list holds at that position then.
                    NewFriendModel info = (NewFriendModel) list.get(position);
                    commomUtil.goFriendUserDetail(info.getUserId());
                }
            });

            final ViewHolder vh  = holder;
            holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {}
            });
            holder.swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
                @Override
                public void onDoubleClick(SwipeLayout layout, boolean surface) {}
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the swipe menu first, then deletes by the row's user id as read from
                    // list at click time.
                    vh.swipeLayout.close();
                    NewFriendModel model = (NewFriendModel) list.get(position);
                    del(model.getUserId());
                }
            });
        }
        /**
         * ViewHolder对象
          */
        class ViewHolder{

            TextView userName,//用户名
                    userDesc,//个性签名
                    userReceviced;//已接受状态
            ImageView userSex;//用户性别
            Button userRecevice;//好友接收
            ImageView userHead;//用户头像
            SwipeLayout swipeLayout;
            LinearLayout delete;
        }

        /**
         * 接受好友信息的网络请求
         * @param friendId
         */
        private void acceptFriend(final String friendId){
            String params = "<opType>acceptFriend</opType><friendId>"+friendId+"</friendId><userId>"+userId+"</userId>";
            baseInterface.getCcStringResult("",params,new CcHandler() {
                @Override
                public void hasNoNet() {}
                @Override
                public void dealMessage(Message msg) {
                    // Codes 1 and 2 each show their own toast; any other code shows nothing.
                    switch (msg.what){
                        case 0:{
                            // On success, three broadcasts refresh this list, the friend list and
                            // the talk list, and then the friend's detail page opens.
                            BaseMethodUtil.getIns(getActivity()).showToastShort("已成功添加");
                            //当好友申请接收成功后，此刻刷新好友邀请列表
                            // This broadcast reaches this fragment's own receiver, which reloads
                            // the pending list.
                            getActivity().sendBroadcast(new Intent("refreshNewFriend"));
                            //当好友申请接收成功后，此刻刷新好友列表
                            getActivity().sendBroadcast(new Intent("refreshFriend"));
                            //刷新消息列表
                            getActivity().sendBroadcast(new Intent("refreshNewTalk"));
                            //根据好友id跳转到好友的人信息界面
                            commomUtil.goFriendUserDetail(friendId);
                        }break;
                        case 1:{
                            BaseMethodUtil.getIns(getActivity()).showToastShort("网络异常");
                        }break;
                        case 2:{
                            BaseMethodUtil.getIns(getActivity()).showToastShort("验证失败");
                        }break;
                    }
                }
            });
        }
    }
}
