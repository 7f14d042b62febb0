/*
 * Builds a chat-style input bar from its inflated children: a text field, a send button, a toggle
 * that swaps the soft keyboard for an image-choice panel, and a grid of picked images. Once
 * inflation finishes, Init_View looks up the children and wires focus and click listeners so that
 * the panel and the keyboard take turns. loading() decodes the paths in ImageValue.mSelectedImage
 * on a worker thread and saves each as a PNG. It then hands the bitmaps to the handler, which
 * refills ImageValue.bitmapList on the main thread and rebuilds the grid. The grid reads that
 * shared static list directly and adds one trailing tile for adding images.
 */
package com.runner.org.util.input;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.runner.org.R;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.util.FileUtils;
import com.runner.org.util.base.BaseMethodUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InputRelativeLayout extends RelativeLayout implements
		View.OnClickListener {
	private GridView vp_img;
	private View view;
	Button btn_send;
	Button photo_num;
	private Context context;
	private RelativeLayout btn_head;
	private EditText et_sendmessage;
	/**
	 * This is the image limit: when the list reaches it, the grid hides its add tile.
	 */
	int max=9;
	Activity activity;
	public InputRelativeLayout(Context context) {
		super(context);
		this.context = context;
		activity=(Activity)context;
		// Only this constructor records the activity reference and the screen size.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		w1=dm.widthPixels;
		h1=dm.heightPixels;
	}
	public void setMax(int max){
		this.max=max;
	}
	public void setHeadVisible(int visibility){
		btn_head.setVisibility(visibility);
	}
	public String getString(){
		String str="";
		// Returns an empty string rather than null when the field holds no text.
		if(et_sendmessage.getText()!=null){
			str=et_sendmessage.getText().toString();
		}
		return str;
	}
	public InputRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

	}

	public InputRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		onCreate();
	}

	private void onCreate() {

		Init_View();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_head:
			// Toggles the panel and hides the keyboard in either case.
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			hideInput(et_sendmessage);
			break;
		case R.id.et_sendmessage:
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
			} 
			showInput(et_sendmessage);
			break;
		}
	}

	
	/**
	 * Returns true only if the panel was visible and is now hidden.
	 */
	public boolean hideFaceView() {
		boolean result=false;
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
			result=true;
		}
		return result; 
	}
	/**
	 * Acts only from GONE, not INVISIBLE, and returns true only when it made the panel visible.
	 */
	public boolean showFaceView() {
		boolean result =false;
		if (view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
			result=true;
		}
		return result; 
	}
	/**
	 * 隐藏输入法
	 */
	private void hideInput(View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 显示输入法
	 */
	private void showInput(View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	private void Init_View() {
		vp_img = (GridView) findViewById(R.id.vp_img);
		
      	vp_img.setAdapter(new GridAdapter(context));
		
		// GridView获取焦点时显示图片选择面板，失去焦点时隐藏
		vp_img.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					showFaceView();
				}else{
					hideFaceView();
				}
				
			}
		});
		// 发送按钮
		btn_send = (Button) findViewById(R.id.btn_send);
		BaseMethodUtil.setButtonFocusChanged(btn_send, R.mipmap.input_button, R.mipmap.input_button_down);
		//初始化 输入框
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		
		// 输入框获取焦点时隐藏图片选择面板，失去焦点时显示
				et_sendmessage.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View arg0, boolean arg1) {
						if(arg1){
							hideFaceView();
						}else{
							showFaceView();
						}
						
					}
				});
				// Clicking a field that already has focus causes no focus change, so the click
				// handler hides the panel and shows the keyboard itself.
				et_sendmessage.setOnClickListener(this);
		
		// 输入面板和 图片选择面板切换 按钮
		btn_head = (RelativeLayout) findViewById(R.id.btn_head);
		btn_head.setOnClickListener(this);
		view = findViewById(R.id.ll_imagechoose);
		photo_num=(Button)findViewById(R.id.photo_num);
		
		
	}
	/**
	 * 刷新 gridview
	 */
	public void refresh() {
		// Rebuilds the grid from whatever ImageValue.bitmapList holds now, and clears the text and
		// the count badge.
		GridAdapter adapter = new GridAdapter(context);
		view.setVisibility(View.GONE);
		et_sendmessage.setText("");
		vp_img.setAdapter(adapter);
		photo_num.setVisibility(View.GONE);
		photo_num.setText("");
	}
	
	Dialog dg;
	/**
	 * Created without a looper argument, so it runs on the thread that builds the layout, normally
	 * the main thread where views may be touched.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// dg is set only in loading(), which is the only place that sends messages to this
			// handler.
			dg.dismiss();
			switch (msg.what) {
			case 1:
				// The list is cleared and refilled rather than replaced, because adapters read
				// ImageValue.bitmapList directly.
				ImageValue.bitmapList.clear();
				ImageValue.bitmapList.addAll((List<Bitmap>) msg.obj);
				GridAdapter adapter = new GridAdapter(context);
		      	vp_img.setAdapter(adapter);
		      	// For example, three decoded images set the badge to "3", and none hides it.
		      	if(ImageValue.bitmapList.size()==0){
		      		photo_num.setVisibility(View.GONE);
		      	}else{
		      		photo_num.setVisibility(View.VISIBLE);
		      		photo_num.setText(""+ImageValue.bitmapList.size());
		      	}
				break;

			}
			super.handleMessage(msg);
		};
	};

	public void loading() {
		//图片的处理
				if (view.getVisibility() == View.VISIBLE) {
					dg = BaseMethodUtil.showDialogLoad(context);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Filled here and handed to the grid's list on the main thread, which
							// draws from it meanwhile.
							List<Bitmap> bitmaps = new ArrayList<Bitmap>();
							for (int i = 0; i < ImageValue.mSelectedImage.size(); i++) {
								String str = ImageValue.mSelectedImage.get(i);

								try {
									// If decoding throws IOException, that image is skipped and
									// the list ends up shorter than the selection; if saving
									// throws, the bitmap has already been added.
									Bitmap bm = ImageValue.revitionImageSize(str);
									bitmaps.add(bm);
									// The name after the last '/', less its extension if it has one.
									String newStr = str.substring(str.lastIndexOf("/") + 1).replaceAll("\\.[^.]*$", "");
									FileUtils.saveBitmap(bm,
											FileUtils.SDPATH,
											""+ newStr, ".png");
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							Message message = new Message();
							message.what = 1;
							message.obj = bitmaps;
							handler.sendMessage(message);

						}
					}).start();
				}
	}
	/**
	 * Screen width and height in pixels, set only by the one-argument constructor.
	 */
	int w1;
	int h1;
	/**
	 * 自定义GridView适配器
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {

			// One more than the number of images, because the last position is the add tile.
			return ImageValue.bitmapList.size()+1;
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * GridView Item设置
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// convertView为null的时候初始化convertView。
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				// Caching the holder on the view means findViewById runs once per inflated item,
				// not on every recycle.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Example with max 9: nine images give ten positions, and position 9 is the add tile,
			// hidden because it equals max.
			if (position ==ImageValue.bitmapList.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.mipmap.picadd));
				if (position == max) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(ImageValue.bitmapList.get(position));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}
}
