/*
 * Lists the user's circles, fetched with the findMySocs request. Tapping a circle opens
 * PostCreateActivity for it, with the intent's fileUrl as the only selected image, and closes this
 * screen. A second path shares to a circle directly. shareSoc queues TO_UPLOAD_FILE, toUploadFile
 * sends listFile through UploadMoreUtil, and onUploadDone forwards the reply as UPLOAD_FILE_DONE.
 * The handler parses that reply and, when rt is "0", calls uploadAll to create the post.
 */
package com.runner.org.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.R;
import com.runner.org.entity.UploadResultModel;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.sociaty.Sociaty;
import com.runner.org.topic.PostCreateActivity;
import com.runner.org.util.FileUtils;
import com.runner.org.util.UploadMoreUtil;
import com.runner.org.util.UploadUtil;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.mine.CcHandler;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class MineSocListActivity extends BaseActivity implements
		UploadMoreUtil.OnUploadMoreProcessListener {
	/**
	 * Message codes for uploadhandler; only TO_UPLOAD_FILE and UPLOAD_FILE_DONE are handled there.
	 */
	public static final int TO_SELECT_PHOTO = 3;
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	PullToRefreshListView listView;
	ListDataAdapter adapter;
	List<Object> list = new ArrayList<Object>();
	/**
	 * Set by shareSoc and read later by uploadAll when the post is created.
	 */
	String socId;
	ImageView img;
	private static String requestURL = "http://api.runner.example:8080/run/upload/uploadImgeList";
	/**
	 * Paths to upload, paired by index with fileKeys.
	 */
	List<String> listFile = new ArrayList<String>();
	private String[] fileKeys;
	/**
	 * Taken from the "fileUrl" intent extra; null if the caller did not supply it.
	 */
	String fileUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_title);
		// Runs first so fileUrl is ready before any row can be tapped.
		getBundle();
		initHead_default(this);
		initView();
		getData();
	}

	/**
	 * 获取传过来的值
	 */
	private void getBundle() {
		fileUrl = getIntent().getStringExtra("fileUrl");

	}

	@Override
	protected void initHead_default(Activity activitys) {
		super.initHead_default(activitys);
		titleText.setText("选择圈子");
	}

	/**
	 * 获取列表
	 */
	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Pull-to-refresh is off; the list loads once, in onCreate.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		img = (ImageView) findViewById(R.id.img);
		adapter = new ListDataAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		String param = "<opType>findMySocs</opType><userId>" + userId + "</userId>";
		baseInterface.getCcObjectList("", param, new Sociaty(),
				new CcHandler() {
					@Override
					public void hasNoNet() {
					}

					@Override
					public void dealMessage(Message msg) {
						// A null result leaves the screen unchanged; an empty list shows the img
						// placeholder, and otherwise the adapter takes the list.
						if (msg.obj != null) {
							list = (List<Object>) msg.obj;
							if (list.size() == 0) {
								img.setVisibility(View.VISIBLE);
							} else {
								adapter.setDataList(list);
							}
						}
					}
				});
	}

	class ListDataAdapter extends BaseAdapter {
		/**
		 * One holder field reused across calls and reassigned on each getView.
		 */
		ViewHolder holder;
		Context context;

		public ListDataAdapter(Context context) {
			this.context = context;
		}

		private List<Object> data = new ArrayList<Object>();

		public void setDataList(List<Object> objList) {
			// Keeps the given list itself and redraws the ListView.
			data = objList;
			ListDataAdapter.this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every item must be a Sociaty, or this cast throws.
			final Sociaty soc = (Sociaty) data.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_list,
						null);
				holder = new ViewHolder();
				holder.list_bigName = (TextView) convertView
						.findViewById(R.id.list_bigName);
				holder.list_bigName.setGravity(Gravity.CENTER);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.list_bigName.setText(soc.getSocName());
            // A new listener on each bind captures this position's soc, so recycled rows open the
            // right circle.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(MineSocListActivity.this,
                            PostCreateActivity.class);
                    // 话题id
                    it.putExtra("topicId", soc.getSocId());
                    // Replaces the shared static selection with fileUrl alone.
                    ImageValue.mSelectedImage.clear();
                    ImageValue.mSelectedImage.add(fileUrl);
					startActivity(it);
					// Closes the picker so Back from the post screen skips it.
					finish();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView list_bigName;
		}
	}

	/**
	 * 圈圈会
	 */
	private void shareSoc(String socId) {
		this.socId = socId;
		// Only one key, "fileList", while listFile is appended to and never cleared, so a second
		// call leaves two paths and one key.
		fileKeys = new String[1];
		listFile.add(fileUrl);
		fileKeys[0] = "fileList";
		// dg comes from the base class and is dismissed when UPLOAD_FILE_DONE arrives.
		dg = BaseMethodUtil.showDialogLoad(MineSocListActivity.this);
		Message msg = Message.obtain();
		msg.what = TO_UPLOAD_FILE;
		uploadhandler.sendMessage(msg);
	}

	private Handler uploadhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 执行上传文件
			switch (msg.what) {
			// Exceptions from toUploadFile are only printed; no done message follows and the
			// dialog stays up.
			case TO_UPLOAD_FILE:
				try {
					toUploadFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 上传结束
			case UPLOAD_FILE_DONE:
				dg.dismiss();
				// Message shown on failure: response code, body and UploadUtil's request time in
				// seconds.
				String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj
						+ "\n耗时：" + UploadUtil.getRequestTime() + "秒";
				// msg.obj must be non-null; onUploadDone stores the server's reply string there.
				String byteStr = msg.obj.toString();
				UploadResultModel up = new UploadResultModel();
				try {
					up = (UploadResultModel) baseInterface.parseObject(
							byteStr.getBytes(), up);
					if (up != null) {
						String resultS = up.getRt();
						// rt "0" means the files were stored; the reply's file names become the
						// post's pictures.
						if ("0".equals(resultS)) {
							uploadAll(up.getFileNames());
						} else {
							Toast.makeText(MineSocListActivity.this,
									"上传失败，错误代码：" + result, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(MineSocListActivity.this, "上传失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (IllegalAccessException e) {
					Toast.makeText(MineSocListActivity.this, "上传失败",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					Toast.makeText(MineSocListActivity.this, "上传失败",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					Toast.makeText(MineSocListActivity.this, "上传失败",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (InstantiationException e) {
					Toast.makeText(MineSocListActivity.this, "上传失败",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					Toast.makeText(MineSocListActivity.this, "上传失败",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(MineSocListActivity.this, "上传失败",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** 上传服务器响应回调 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		uploadhandler.sendMessage(msg);
	}

	/**
	 * 上传不同文件，使用不同fileKey方式
	 */
	public void toUploadFile() {
		UploadMoreUtil uploadMoreUtil = UploadMoreUtil.getInstance();
		uploadMoreUtil.setOnUploadMoreProcessListener(this);
		Map<String, String> condition = new HashMap<String, String>();
		// Sends the single path under its matching key with no extra form fields.
		uploadMoreUtil.uploadFileByFileUrls(listFile, fileKeys, requestURL,
				condition);
	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}

	@Override
	public void initUpload(int fileSize) {

	}

	private void uploadAll(String fileNames) {
		dg = BaseMethodUtil.showDialogLoad(MineSocListActivity.this);
		// Request body: the opType addPost, user id, the socId saved by shareSoc, the uploaded
		// file names as pics, and a fixed post text.
		String param = "<opType>addPost</opType><userId>" + userId
				+ "</userId><socId>" + socId
				+ "</socId><pics>" + fileNames
				+ "</pics><text>我跑的数据，棒棒哒</text>";
		baseInterface.getCcStringResult("", param, new CcHandler(dg) {
			@Override
			public void hasNoNet() {
			}

			@Override
			public void dealMessage(Message msg) {
				// what 0 means success: the directory at FileUtils.SDPATH is deleted and the
				// screen closes; any other value only shows a failure toast.
				switch (msg.what) {
				case 0:
					showToastShort("分享成功...");
					FileUtils.deleteDir(FileUtils.SDPATH);
					finish();
					break;
				default:
					showToastShort("分享失败");
					break;
				}
			}
		});
	}
}
