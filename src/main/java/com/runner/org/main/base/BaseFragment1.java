package com.runner.org.main.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.runner.org.BaseInterface;
import com.runner.org.BaseInterfaceImpl;
import com.runner.org.R;
import com.runner.org.entity.CheckMessage;
import com.runner.org.entity.TopicBannerModel;
import com.runner.org.friend.FllowFriendActivity;
import com.runner.org.friend.FriendMainActivity;
import com.runner.org.friend.SearchFriendActivity1;
import com.runner.org.sociaty.MainSociatyActivity;
import com.runner.org.sociaty.MainSociatyCreateActivity;
import com.runner.org.sociaty.MainSociatyInfoActivity;
import com.runner.org.util.base.BaseFragment;
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.view.BannerLayout;

public class BaseFragment1 extends BaseFragment implements View.OnClickListener{
	private Intent intent = null;
	BaseInterface baseInterface = new BaseInterfaceImpl();
	View view = null;
	Context context;
	String userId;
	CommomUtil commomUtil;
	private TextView me_friend_text;
	private LinearLayout find_soc;
	private LinearLayout find_friend;
	private LinearLayout add_phoneBook;
	private LinearLayout add_soc;
	private LinearLayout me_soc;
	private LinearLayout me_friend;
	private LinearLayout me_fllow;
	private BannerLayout bannerLayout;
	CheckMessage model;

	public BaseFragment1() {
	}

	@SuppressLint("ValidFragment")
	public BaseFragment1(Context context, String userId, CommomUtil commomUtil) {
		this.context = context;
		this.userId = userId;
		this.commomUtil = commomUtil;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept, so returning to this fragment reuses the same view
		// and the widgets already bound to it.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_main_menu_soc, container,
					false);

		}
		isPrepared = true;
		return view;
	}

	@Override
	protected void lazyLoad() {
		// initView, initTitle and initAdver all look up children of the cached view, so they can
		// only run after onCreateView has inflated it.
		initView(view);
		initTitle(view);
		initAdver(view);
	}

	private void initTitle(View view) {
		view.findViewById(R.id.title_left).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.titleText)).setText("圈子");
	}

	private void initAdver(View view) {
		bannerLayout = (BannerLayout) view.findViewById(R.id.bannerLayout);
		bannerLayout.setBannerData("<opType>getTopicBanner</opType>"
				+ "<userId>" + userId + "</userId>", new TopicBannerModel());
		bannerLayout.setOnBannerItemClick(new BannerLayout.OnBannerItemClick() {
			@Override
			public void onClick(ImageView imageView, Object object) {
				TopicBannerModel topicBannerModel = (TopicBannerModel) object;
				Intent intent = new Intent(getActivity(),
						MainSociatyInfoActivity.class);
				// The banner's topic id is passed under the "socId" key that
				// MainSociatyInfoActivity receives.
				intent.putExtra("socId", topicBannerModel.getTopicId());
				getActivity().startActivity(intent);
			}

		});
		// Scrolling is stopped in onPause and restarted in onResume, so every path that shows the
		// banner has to start it.
		bannerLayout.startScroll(5);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// bannerLayout stays null until lazyLoad has run, so a pause before the first load must
		// not touch it.
		if (bannerLayout !=null) {
			bannerLayout.stopScroll();
		}
	}

	private void initView(View view) {
		find_soc = (LinearLayout) view.findViewById(R.id.find_soc);
		find_friend = (LinearLayout) view.findViewById(R.id.find_friend);
		add_soc = (LinearLayout) view.findViewById(R.id.add_soc);
		me_soc = (LinearLayout) view.findViewById(R.id.me_soc);
		me_friend = (LinearLayout) view.findViewById(R.id.me_friend);
		me_fllow = (LinearLayout) view.findViewById(R.id.me_fllow);
		me_friend_text = (TextView) view.findViewById(R.id.me_friend_text);
		// The hint starts hidden and is only shown once the red-point request reports something
		// new.
		drawHint(false);
		setViewOnClick();
	}
	
	// Shows or hides the red-dot hint next to the friends entry
	private void drawHint(boolean isDraw){
		Drawable drawable = getResources().getDrawable(R.mipmap.hint);
		// setCompoundDrawables draws with the drawable's existing bounds, so without these bounds
		// the hint would have zero size and not appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		if (isDraw){
			me_friend_text.setCompoundDrawables(null, null, drawable, null);
		}else{
			me_friend_text.setCompoundDrawables(null, null, null, null);
		}
	}
	private void setViewOnClick() {
		find_soc.setOnClickListener(this);
		find_friend.setOnClickListener(this);
		add_soc.setOnClickListener(this);
		me_soc.setOnClickListener(this);
		me_friend.setOnClickListener(this);
		me_fllow.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.find_soc:
			intent = new Intent(getActivity(), MainSociatyActivity.class);
			intent.putExtra("page", 0);
			break;
		case R.id.find_friend:
			intent = new Intent(getActivity(), SearchFriendActivity1.class);
			break;
		case R.id.add_soc:
			intent = new Intent(getActivity(), MainSociatyCreateActivity.class);
			break;
		case R.id.me_soc:
			intent = new Intent(getActivity(), MainSociatyActivity.class);
			intent.putExtra("page", 1);
			break;
		case R.id.me_friend:
			intent = new Intent(getActivity(), FriendMainActivity.class);
			break;
		case R.id.me_fllow:
			intent = new Intent(getActivity(), FllowFriendActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("userId", userId);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Skipped before the first load, because the widgets and banner are not bound yet.
		if (mHasLoadedOnce) {
			getReadPointMethod();
			if (bannerLayout !=null) {
				bannerLayout.startScroll(5);
			}
		}
	}
	
	private void getReadPointMethod(){
		String param = "<opType>getAllRedPoint</opType>" + "<userId>"
				+ userId + "</userId>";
		model = new CheckMessage();
		baseInterface.getCcObjectInfo("", param, model, new CcHandler() {
			@Override
			public void hasNoNet() {
			}
			@Override
			public void dealMessage(Message msg) {
				// A fragment left before the answer came has no resources to draw the hint with.
				if (!isAdded()) {
					return;
				}
				model = (CheckMessage) msg.obj;
				// A null result is mapped to what = 1, which the switch ignores, so a failed
				// request leaves the hint as it was.
				if (model == null) {
					msg.what = 1;
				} else {
					msg.what = 0;
					msg.obj = model;
				}
				switch (msg.what) {
				case 0:
					CheckMessage cm = (CheckMessage) msg.obj;
					// The dot shows if any one of the three flags is "1". Comparing from the
					// literal side means a null flag just counts as not set.
					if ("1".equals(cm.getHasNewMsg())
							||"1".equals(cm.getHasNewFriend()) 
							|| "1".equals(cm.getHasFriendVerify())) {
						drawHint(true);
					} else {
						drawHint(false);
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
}
