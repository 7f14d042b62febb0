/*
 * A reusable pull-to-refresh list whose rows are drawn one of four ways, picked by viewType: 0
 * circles, 1 and 2 users, 3 circle types. Hosts call getListData, which saves every argument in
 * fields and sends the request string through BaseInterfaceImpl. The CcHandler callback then
 * replaces the adapter with the returned list. Pull-down repeats the saved request. Row taps,
 * long-press deletes and the accept button read the saved cls, deleteParam, acceptParam, socUserId
 * and brName. After a delete or accept succeeds, the fragment broadcasts brName so the host can
 * reload.
 */
package com.runner.org.sociaty.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.BaseInterface;
import com.runner.org.BaseInterfaceImpl;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.SocTypeModel;
import com.runner.org.sociaty.Sociaty;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListFragment extends Fragment
{
	/**
	 * Public so that hosts can reach the list widget directly.
	 */
	public PullToRefreshListView listView;

	/**
	 * Replaced by a new adapter on every delivered result rather than updated in place.
	 */
	private ListDataAdapter adapter;

	private Map<String, String> condition;

	private AlertDialog dg;

	private String userId;

	/**
	 * Holds the last delivered list. Each result replaces it; nothing is appended.
	 */
	private List<Object> listSociaty = new ArrayList<Object>();

	private BaseInterface baseInterface = new BaseInterfaceImpl();

	private Dialog dialog = null;
	/**
	 * These fields hold the last getListData call's arguments. Pull-down, getView, and the tap and
	 * delete handlers read them when they run, so a new call also changes how rows already on
	 * screen behave on their next tap or redraw.
	 */
	private Class cls = null;
	private String intentName = null;
	private Object object = null;
	private int viewType = 0;
	private Intent intent = null;
	private String deleteParam = "";
	private boolean isDelete = false;

	/**
	 * Request prefix for the accept button on type 2 rows. It stays empty unless a host calls
	 * setAcceptParam.
	 */
	private String acceptParam = "";
	/**
	 * Action broadcast after a successful delete or accept. A host that registers a receiver on
	 * the same string reloads its list.
	 */
	private String brName = "";

	/**
	 * A row whose user id equals this value never gets the long-press delete.
	 */
	private String socUserId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.main_soc_fragment_list, container, false);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The current user's ID, read from stored preferences.
		userId = CommomUtil.getIns(getActivity()).getDefaultValue("userId");
		listView = (PullToRefreshListView) view.findViewById(R.id.list);
		// Only pull-down is enabled; the pull-up listener below just ends the animation.
		listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		listView.getRefreshableView().setDividerHeight(1);
		initIndicator(listView);
		// Starts with an empty adapter, so the list is blank until the first result arrives.
		adapter = new ListDataAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{

				// Repeats the last request with the stored arguments. The intentName overload
				// leaves cls as it was, so a refresh after it reuses the older value.
				getListData(viewType, cls, param, showDialog, deleteParam, isDelete, object);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{

				// No paging happens. The handler only stops the pull-up indicator on the main
				// thread.
				handlerUpTo.sendEmptyMessage(0);
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Exists only to call onRefreshComplete from a posted message.
	 */
	private Handler handlerUpTo = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			listView.onRefreshComplete();
		}
	};

	public void showToast(String toast)
	{
		Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * getLoadingLayoutProxy(true, false) targets the header layout and (false, true) the footer,
	 * so pull and release labels are set separately for each end.
	 */
	public void initIndicator(PullToRefreshListView listView)
	{
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setLoadingDrawable(null);
		startLabels.setPullLabel(getResources().getString(R.string.head_pull_label));
		startLabels.setRefreshingLabel(getResources().getString(R.string.head_refreshing_label));
		startLabels.setReleaseLabel(getResources().getString(R.string.head_release_label));
		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setLoadingDrawable(null);
		endLabels.setPullLabel(getResources().getString(R.string.foot_pull_label));
		endLabels.setRefreshingLabel(getResources().getString(R.string.foot_refreshing_label));
		endLabels.setReleaseLabel(getResources().getString(R.string.foot_release_label));
	}

	public void setAcceptParam(String acceptParam)
	{
		this.acceptParam = acceptParam;
	}

	public void setBrName(String brName)
	{
		this.brName = brName;
	}

	public void setSocUserId(String socUserId)
	{
		this.socUserId = socUserId;
	}

	/**
	 * Saved with the other arguments so pull-down can resend the identical request.
	 */
	private boolean showDialog = false;
	private String param = "";

	/**
	 * Saves all arguments first, then starts the request, whose result arrives in
	 * handler.dealMessage. With showDialog true, a loading dialog is created and passed to the
	 * handler through setDialog.
	 */
	public void getListData(int type, Class cls, String param, boolean showDialog, String deleteParam, boolean isDelete,
			Object object)
	{
		this.viewType = type;
		this.deleteParam = deleteParam;
		this.isDelete = isDelete;
		this.cls = cls;
		this.showDialog = showDialog;
		this.param = param;
		this.object = object;
		if (showDialog == true)
		{
			dialog = BaseMethodUtil.showDialogLoad(getActivity());
			handler.setDialog(dialog);
		}
		// The shown hosts pass a new Sociaty() as object; rows are later cast to Sociaty for types
		// 0 to 2 and to SocTypeModel for type 3.
		baseInterface.getCcObjectList("", param, object, handler);
	}
	
	/**
	 * Unlike the Class overload, this one does not set cls. Row taps only open screens if an
	 * earlier call set cls.
	 */
	public void getListData(int type, String intentName, String param, boolean showDialog, String deleteParam, boolean isDelete,
			Object object)
	{
		this.viewType = type;
		this.deleteParam = deleteParam;
		this.isDelete = isDelete;
		this.intentName = intentName;
		this.showDialog = showDialog;
		this.param = param;
		this.object = object;
		if (showDialog == true)
		{
			dialog = BaseMethodUtil.showDialogLoad(getActivity());
			handler.setDialog(dialog);
		}
		baseInterface.getCcObjectList("", param, object, handler);
	}

	/**
	 * Installs a new empty list and posts it to the result handler under what 100.
	 */
	public void clearList()
	{
		listSociaty = new ArrayList<Object>();
		handler.sendMessage(handler.obtainMessage(100, listSociaty));
	}

	@SuppressWarnings("unchecked")
	private CcHandler handler = new CcHandler()
	{
		@Override
		public void hasNoNet()
		{

		}

		@Override
		public void dealMessage(Message msg)
		{
			// A null result leaves the previous adapter on screen, although listSociaty itself
			// becomes null.
			listSociaty = (List<Object>) msg.obj;
			if (listSociaty != null)
			{
				// The adapter keeps the given list reference without copying it.
				adapter = new ListDataAdapter(listSociaty);
				listView.setAdapter(adapter);
			}
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message this handler receives, result or not, ends the pull-down refresh
			// indicator after super has dispatched it.
			listView.onRefreshComplete();
		}
		
	};


	/**
	 * Draws rows from the list it was given. The outer viewType decides, for every row, which cast
	 * and fields are used.
	 */
	class ListDataAdapter extends BaseAdapter
	{
		private List<Object> data = new ArrayList<Object>();
		/**
		 * Shared by all getView calls and only meaningful within the current call.
		 */
		ViewHolder holder;

		public ListDataAdapter()
		{

		}

		public ListDataAdapter(List<Object> objList)
		{
			this.data = objList;
		}

		public void setDataList(List<Object> objList)
		{
			this.data = objList;
		}

		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int i)
		{
			return data.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			// final so the tap listener below can capture this row's item.
			final Object obj = data.get(i);
			if (view == null)
			{
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_sociaty_list, null);
				holder = new ViewHolder();
				holder.list_logo = (ImageView) view.findViewById(R.id.list_logo);
				holder.list_bigText = (TextView) view.findViewById(R.id.list_bigText);
				holder.list_bigName = (TextView) view.findViewById(R.id.list_bigName);
				holder.list_content_one = (TextView) view.findViewById(R.id.list_content_one);
				holder.list_content_two = (TextView) view.findViewById(R.id.list_content_two);
				holder.list_content_three = (TextView) view.findViewById(R.id.list_content_three);
				holder.list_right = (ImageView) view.findViewById(R.id.list_right);
				holder.list_id = (TextView) view.findViewById(R.id.list_id);
				holder.list_right_btn = (Button) view.findViewById(R.id.list_right_btn);
				// The holder is stored as the view's tag, so recycled views skip the findViewById
				// calls in the else branch.
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			// Recycled views may still carry a long-press listener from a deletable row, so it is
			// cleared before the rules below decide again.
			view.setOnLongClickListener(null);
			// 如果与圈子有关
			if (viewType == 0)
            {
                // With viewType 0, every item must be a Sociaty.
                final Sociaty soc = (Sociaty) obj;
                ImageLoaderApp.getIns(0).display(soc.getSocLogo(), holder.list_logo, 0);
                holder.list_bigName.setText(soc.getSocName());
                holder.list_id.setText(soc.getSocId());
                holder.list_content_one.setText(soc.getCountUser());
                // drawImg puts an icon to the left of the text; list_person marks the member
                // count.
                drawImg(R.mipmap.list_person, holder.list_content_one);
                holder.list_content_two.setText(soc.getCityName());
                drawImg(R.mipmap.list_addr, holder.list_content_two);
                if (isDelete)
                {
                    // 不是创始人
                    if (!soc.getUserId().equals(socUserId))
                    {
                        // Long-press opens a confirm dialog. Only the left button acts: it posts
                        // this row's Sociaty with the current viewType to handlerDeleteClick.
                        view.setOnLongClickListener(new View.OnLongClickListener()
                        {

                            @Override
                            public boolean onLongClick(View v)
                            {
                                new MessageDialog(getActivity()).setDialogTitle("确定删除?").setDoubleBtn(null, null,
                                        new MessageDialog.OnDoubleBtnClick()
                                {

                                    @Override
                                    public void onClickRight(View view)
                                    {

                                    }

                                    @Override
                                    public void onClickLeft(View view)
                                    {
                                        Message message = Message.obtain();
                                        message.obj = soc;
                                        message.what = viewType;
                                        handlerDeleteClick.sendMessage(message);
                                        Log.e("initData:", viewType + "");
                                    }
                                });
                                // Returning true consumes the long press, so the row's tap
                                // listener does not also fire.
                                return true;
                            }
                        });
                    }
                }
            }
			// 如果查看用户信息
			else if (1 == viewType)
            {
                // User rows show the head image, name and id. They follow the same delete rule as
                // circle rows.
                final Sociaty soc = (Sociaty) obj;
                ImageLoaderApp.getIns(0).display(soc.getUserHead(), holder.list_logo, 0);
                holder.list_bigName.setText(soc.getUserName());
                holder.list_id.setText(soc.getUserId());
                holder.list_content_one.setText(soc.getCountUser());
                drawImg(R.mipmap.list_person, holder.list_content_one);
                holder.list_content_two.setText(soc.getComments());
                if (isDelete)
                {
                    if (!soc.getUserId().equals(socUserId))
                    {
                        view.setOnLongClickListener(new View.OnLongClickListener()
                        {

                            @Override
                            public boolean onLongClick(View v)
                            {
                                new MessageDialog(getActivity()).setDialogTitle("确定删除?").setDoubleBtn(null, null,
                                        new MessageDialog.OnDoubleBtnClick()
                                {

                                    @Override
                                    public void onClickRight(View view)
                                    {

                                    }

                                    @Override
                                    public void onClickLeft(View view)
                                    {
                                        Message message = Message.obtain();
                                        message.obj = soc;
                                        message.what = viewType;
                                        handlerDeleteClick.sendMessage(message);
                                    }
                                });
                                return true;
                            }
                        });
                    }
                }
            }
			// 如果查看好友信息
			else if (2 == viewType)
            {
                final Sociaty soc = (Sociaty) obj;
                ImageLoaderApp.getIns(0).display(soc.getUserHead(), holder.list_logo, 0);
                holder.list_bigName.setText(soc.getUserName());
                holder.list_id.setText(soc.getUserId());
                holder.list_content_one.setText(soc.getCountUser());
                drawImg(R.mipmap.list_person, holder.list_content_one);
                holder.list_content_two.setText(soc.getComments());
                // The arrow is hidden and the accept button shown in its place. Tapping the button
                // sends acceptParam plus this row's user id.
                holder.list_right.setVisibility(View.GONE);
                holder.list_right_btn.setVisibility(View.VISIBLE);
                holder.list_right_btn.setBackgroundResource(R.mipmap.accept_btn);
                holder.list_right_btn.setText("同意");
                holder.list_right_btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        acceptThread(soc.getUserId());
                    }
                });
                if (isDelete)
                {
                    if (!soc.getUserId().equals(socUserId))
                    {
                        view.setOnLongClickListener(new View.OnLongClickListener()
                        {

                            @Override
                            public boolean onLongClick(View v)
                            {
                                new MessageDialog(getActivity()).setDialogTitle("确定删除?").setDoubleBtn(null, null,
                                        new MessageDialog.OnDoubleBtnClick()
                                {

                                    @Override
                                    public void onClickRight(View view)
                                    {

                                    }

                                    @Override
                                    public void onClickLeft(View view)
                                    {
                                        Message message = Message.obtain();
                                        message.obj = soc;
                                        message.what = viewType;
                                        handlerDeleteClick.sendMessage(message);
                                    }
                                });
                                return true;
                            }
                        });
                    }
                }
            }
			else if (3 == viewType)
            {
                // Circle-type rows only set list_bigText, have no delete action, and on tap pass
                // their socTypeId instead of the whole object.
                final SocTypeModel soc = (SocTypeModel) obj;
                holder.list_bigText.setText(soc.getSocTypeName());
            }
			// Rows are tappable only when cls is set. For types 1 and 2, the handler then ignores
			// cls and opens the user detail instead.
			if (cls != null)
			{
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Message message = Message.obtain();
						message.obj = obj;
						// viewType is read when the tap happens, so it follows the latest
						// getListData call.
						message.what = viewType;
						handlerClick.sendMessage(message);
					}
				});
			}

			return view;
		}

		private void drawImg(int id, TextView textView)
		{
			Drawable img_off = getResources().getDrawable(id);
			// A compound drawable needs bounds before setCompoundDrawables. An icon with a 24×24
			// minimum size gets (0, 0, 24, 24).
			img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
			textView.setCompoundDrawables(img_off, null, null, null);
		}

		/**
		 * Case 0 starts cls with the Sociaty under "model". Cases 1 and 2 open the user detail for
		 * the row's user id. Case 3 starts cls with a "socTypeId" extra.
		 */
		private Handler handlerClick = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
                super.handleMessage(msg);
                Sociaty soc = null;
                switch (msg.what)
                {
                    // 圈子列表
                    case 0:
                        soc = (Sociaty) msg.obj;
                        // Stored in the outer intent field, which keeps only the most recent
                        // intent.
                        intent = new Intent(getActivity(), cls);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("model", soc);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        break;
                    case 1:
                        soc = (Sociaty) msg.obj;
                        CommomUtil.getIns(getActivity()).goFriendUserDetail(soc.getUserId());
                        break;
                    case 2:
                        soc = (Sociaty) msg.obj;
                        CommomUtil.getIns(getActivity()).goFriendUserDetail(soc.getUserId());
                        break;
                    case 3:
                        SocTypeModel socType = (SocTypeModel) msg.obj;
                        intent = new Intent(getActivity(), cls);
                        intent.putExtra("socTypeId", socType.getSocTypeId());
                        getActivity().startActivity(intent);
                        break;
                }
            };
		};

		/**
		 * Cases 0, 1 and 2 all send deleteParam plus the row's getUserId(), so circle rows also
		 * append a user id. Type 3 rows never post here.
		 */
		private Handler handlerDeleteClick = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				super.handleMessage(msg);
				Sociaty soc = null;
				switch (msg.what)
				{
				// 圈子
                    case 0:
                    case 1:
                        soc = (Sociaty) msg.obj;
                        deleteThread(deleteParam, soc.getUserId());
                        break;
                    // 好友
                    case 2:
                        soc = (Sociaty) msg.obj;
                        deleteThread(deleteParam, soc.getUserId());
                        break;
                }
            };
        };

        class ViewHolder
        {
            ImageView list_logo, list_right;
            TextView list_bigName, list_bigText, list_content_one, list_content_two, list_content_three, list_id;
            Button list_right_btn;
        }

        private void deleteThread(String deleteParam, String id)
        {
            // For example, deleteParam "<opType>outSoc</opType><socId>7</socId>" and id 42 give
            // "<opType>outSoc</opType><socId>7</socId><userId>42</userId>".
            String param = deleteParam + "<userId>" + id + "</userId>";
            baseInterface.getCcStringResult("", param, deleteHandler);
        }

        private CcHandler deleteHandler = new CcHandler()
        {
            @Override
            public void hasNoNet()
            {

            }

            @Override
            public void dealMessage(Message msg)
            {
                // what 0 means success and 1 failure. Any other value shows nothing and sends no
                // broadcast.
                switch (msg.what)
                {
                    case 0:
                        Log.e("initData:", "4");
                        showToast("删除成功...");
                        // Triggers the host's reload; MainSociatyPerson, for instance, re-runs its
                        // initData.
                        getActivity().sendBroadcast(new Intent(brName));
                        break;
                    case 1:
                        showToast("删除失败...");
                        break;
                }
            }
        };

        private void deletePeople(String userId)
        {
            param = deleteParam + "<userId>" + userId + "</userId>";
            baseInterface.getCcStringResult("", param, deletePeopleHandler);
        }

        private CcHandler deletePeopleHandler = new CcHandler()
        {
            @Override
            public void hasNoNet()
            {

            }

            @Override
            public void dealMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 0:
                        showToast("删除成功...");
                        getActivity().sendBroadcast(new Intent(brName));
                        break;
                    case 1:
                        showToast("删除失败...");
                        break;
                }
            }
        };
    }

	private void acceptThread(String id)
	{
		// acceptParam is empty unless a host set it, so then only the userId element is sent.
		String param = acceptParam + "<userId>" + id + "</userId>";
		baseInterface.getCcStringResult("", param, acceptHandler);
	}

	private CcHandler acceptHandler = new CcHandler()
	{
		@Override
		public void hasNoNet()
		{

		}

		@Override
		public void dealMessage(Message msg)
		{
			// Same outcome handling as deleteHandler. On success, broadcasting brName makes the
			// host reload the list, so the accepted user's row can change or disappear.
			switch (msg.what)
			{
			case 0:
				showToast("添加成功...");
				getActivity().sendBroadcast(new Intent(brName));
				break;
			case 1:
				showToast("添加失败...");
				break;
			}
		}
	};

}
