/*
 * Drives one screen that works as a description editor (type 0), a single-line name editor (type
 * 1) or a society type picker (type 2), chosen by the "type" extra. onCreate reads the extras
 * before building views, because initView and initTitleFragment both branch on editTextType and
 * use the title, hint and text read there. The result goes back as a broadcast whose action is the
 * caller's intentName, carrying the text or the chosen SocTypeModel plus the type, and then the
 * activity finishes. In type 2 the list is filled asynchronously, and the loading dialog is handed
 * to the CcHandler.
 */
package com.runner.org.sociaty;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.entity.SocTypeModel;
import com.runner.org.sociaty.fragment.ListFragment;
import com.runner.org.sociaty.fragment.TitleTextFragment;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.mine.CcHandler;

import java.util.ArrayList;
import java.util.List;

public class MainSociatyCreateDescActivity extends BaseActivity implements
		View.OnClickListener {
	private FragmentManager manager;
	// 标题fragment
	private TitleTextFragment titleTextFragment;
	private ListFragment listFragment;

	// 描述界面、社团名称界面和社团类型界面共用一个activity，属性显示不同：
	// 描述界面是多行编辑框；名称界面是单行编辑框；社团类型是列表；(标题，hint，text)
	// type:0 为描述 type:1 为创建名称 type:2 为社团类型
	private Intent intent = null;
	private String descString = "";
	private String intentName = "";
	private String titleString = "";
	private String hintString = "";
	private EditText desc;
	private EditText name;
	private int editTextType = 0;
	private ListView listView;
	Dialog dialog;
	ListDataAdapter adapter;
	List<Object> list = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_soc_create_desc);
		manager = getSupportFragmentManager();
		// 初始化传输过来的intent
		initBundle();

		// 初始化哪块是否显示
		initView();

		// 初始化titleFragment
		initTitleFragment();
	}

	// 初始化控件
	private void initView() {
		desc = (EditText) findViewById(R.id.desc);
		name = (EditText) findViewById(R.id.name);
		// type 下拉列表
		listView = (ListView) findViewById(R.id.listView);
		adapter = new ListDataAdapter(this);
		listView.setAdapter(adapter);

		// 0: desc
		if (editTextType == 0) {
			desc.setVisibility(View.VISIBLE);
			desc.setHint(hintString);
			desc.setText(descString);
			name.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);

		} else if (editTextType == 1) {
			name.setVisibility(View.VISIBLE);
			name.setHint(hintString);
			name.setText(descString);

			desc.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);

		} else if (editTextType == 2) {
			name.setVisibility(View.GONE);
			desc.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// 初始化列表
			initList();
		}
	}

	// 初始化intent数据
	private void initBundle() {
		// getExtras() is used without a null check, so the activity must be started with extras. A
		// missing "type" key reads as 0, which gives the description mode.
		Bundle bundle = getIntent().getExtras();
		descString = bundle.getString("desc");
		intentName = bundle.getString("intentName");
		hintString = bundle.getString("hintString");
		titleString = bundle.getString("titleString");
		editTextType = bundle.getInt("type");
		Log.e("editTextType：", editTextType + "");
	}

	// 初始化titleFragment
	private void initTitleFragment() {
		// 获取titleFragment
		titleTextFragment = (TitleTextFragment) manager
				.findFragmentById(R.id.titleTextFragment);

		// title初始化赋值
		// 社团类型列表不显示保存按钮
		if (editTextType == 2) {
			// Type 2 hides the save button, so the only way to return a result is tapping a list
			// row. The listener is still attached but cannot fire while the button is hidden.
			titleTextFragment.right_btn.setVisibility(View.GONE);
			titleTextFragment.right_btn.setOnClickListener(this);
			titleTextFragment.initData(titleString, null, 0);
		} else {
			titleTextFragment.right_btn.setOnClickListener(this);
			titleTextFragment.initData(titleString, "保存", 0);
		}
	}

	// 初始化列表
	private void initList() {
		// 初始化列表数据
		dialog = BaseMethodUtil.showDialogLoad(this);
		String param = "<opType>getSocTypeList</opType>";
		// The request names its operation in the param string. dealMessage later casts msg.obj to
		// the returned list.
		baseInterface.getCcObjectList("", param, new SocTypeModel(),
				new CcHandler(dialog) {

					@Override
					public void dealMessage(Message msg) {
						list = (List<Object>) msg.obj;
						// A null result leaves the adapter's current rows in place, which is an
						// empty list on first load.
						if (list != null) {

							adapter.setDataList(list);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void hasNoNet() {

					}
				});

	}

	class ListDataAdapter extends BaseAdapter {
		private List<Object> data = new ArrayList<Object>();
		/**
		 * Copies into the adapter's own list, so later reassignment of the activity's list field
		 * does not change the rows. Callers must call notifyDataSetChanged afterwards, as
		 * dealMessage does.
		 */
		public void setDataList(List<Object> objList) {
			data.clear();
			data.addAll(objList);
		}
		public ListDataAdapter(Context context) {
			this.context = context;
		}
		Context context;
		@Override
		public int getCount() {
			Log.i("socList adapter size:", data.size() + "");
			return data.size();
		}
		@Override
		public Object getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Row ids are simply positions, so an id does not stay with an item if the data is
			// replaced.
			return i;
		}

		/**
		 * The holder is a shared field that getView reassigns on every call, so it only refers to
		 * the row being bound at that moment.
		 */
		ViewHolder holder;
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			final Object obj = data.get(i);
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_sociaty_list, null);
				holder = new ViewHolder();
				holder.list_bigName = (TextView) view
						.findViewById(R.id.list_bigText);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Every element is cast to SocTypeModel, so the adapter expects the list to hold only
			// that type.
			final SocTypeModel soc = (SocTypeModel) obj;
			holder.list_bigName.setText(soc.getSocTypeName());

			// The listener is set again on every bind so that recycled views broadcast their
			// current item rather than the one they first showed. For example, tapping row 3 sends
			// that row's SocTypeModel as "socType" with type 2.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 点击item，广播选中的社团类型并关闭当前界面
					Intent intent = new Intent(intentName);
					intent.putExtra("socType", soc);
					intent.putExtra("type", editTextType);
					sendBroadcast(intent);
					finish();
				}
			});
			return view;
		}

		/**
		 * Only list_bigName is looked up and filled; the other fields are never assigned here.
		 */
		class ViewHolder {
			TextView list_bigName, list_content_one, list_content_two,
					list_content_three, list_id;
			Button list_right_btn;
			ImageView list_right, list_logo;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title fragment's right button is expected to carry this id; all other clicks
		// are ignored.
		case R.id.title_right_button:
			intent = new Intent(intentName);
			// Type 0 returns the text under "desc" and type 1 under "name". Any other type sends
			// only the "type" extra.
			if (editTextType == 0)
				intent.putExtra("desc", desc.getText().toString());
			else if (editTextType == 1)
				intent.putExtra("name", name.getText().toString());
			intent.putExtra("type", editTextType);
			sendBroadcast(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
