/*
 * Shows another runner's profile from a UserInfo passed in the launching Intent, and lets the
 * viewer follow or unfollow, add or delete the friend, open a chat, or open the follow and fan
 * lists. onCreate reads the extra, finds the views, sizes the header image, then fills the views
 * in initByData. Follow and friend buttons send a tag-wrapped request string through
 * baseInterface; on success the profile is re-fetched with getUserDetail into userHandler, which
 * replaces userInfo and runs initByData again, so labels follow the server's state. Each such
 * button's click listener is removed while its request is pending and restored when the response
 * arrives.
 */
package com.runner.org.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.UserInfo;
import com.runner.org.friend.FllowFriendActivity;
import com.runner.org.friend.MsgActivity;
import com.runner.org.sociaty.fragment.TitleTextFragment;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.mine.CcStringUtil;

import java.util.Map;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener
{
	private FragmentManager manager;
	private TitleTextFragment titleTextFragment;
	private ImageView mine_userHead, mine_img;
	private TextView  mine_userName, mine_userSign,  followCountView, fansCountView;
	/**
	 * Replaced first by initBundle from the Intent and later by each userHandler response;
	 * initByData always reads whichever value is current.
	 */
	private UserInfo userInfo = new UserInfo();
	/**
	 * The profile owner's id, set once at launch; every request and navigation uses it, even after
	 * userInfo is replaced by a refresh.
	 */
	private String  friendId;
	// 运动总里程 运动总时间
	private TextView runDistanceView, runTimeView, runCalorieView;
	private Button support, del_friend,friend;
	private Map<String, String> condition;
	/**
	 * Pixel sizes: the background's are set in initImage, the avatar's are read on its first
	 * pre-draw pass.
	 */
	int bgHeight, bgWidth, headHeight, headWidth;
	private Intent intent = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		manager = getSupportFragmentManager();
		// initBundle must run before initByData, which reads userInfo and friendId, and initView
		// before initImage and initByData, which use the views it finds.
		initBundle();
		initView();
		initImage();
		initByData();
	}
   private void initView()
   {
	   titleTextFragment = (TitleTextFragment) manager.findFragmentById(R.id.titleTextFragment);
	   titleTextFragment.initData("用户详情", null, 0);
	   mine_userHead = (ImageView) findViewById(R.id.mine_userHead);
	   mine_img = (ImageView) findViewById(R.id.mine_img); 
	   mine_userName = (TextView) findViewById(R.id.mine_userName);
	   mine_userSign = (TextView) findViewById(R.id.mine_userSign);
	  
	   runDistanceView = (TextView) findViewById(R.id.tx1);
	   runTimeView = (TextView) findViewById(R.id.tx2);
	   runCalorieView = (TextView) findViewById(R.id.tx3);
	   support = (Button) findViewById(R.id.support);
	   del_friend = (Button) findViewById(R.id.del_friend);
	   friend = (Button)findViewById(R.id.friend);
	   followCountView = (TextView) findViewById(R.id.s_1);
	   fansCountView = (TextView) findViewById(R.id.s_2);
	   support.setVisibility(View.GONE);//如果不是从本人的界面跳过来，这两首药显示出来
	   del_friend.setVisibility(View.GONE);
  	   friend.setVisibility(View.GONE);
   }
   private void initBundle()
   {
	   // The launching Intent must carry a UserInfo under the key "userInfo"; friendId is taken
	   // from it at once.
	   userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
	   friendId = userInfo.getUserId();
   }
   private void initByData()
	{
	    ImageLoaderApp.getIns(R.mipmap.default_bg).display(userInfo.getBgPic(), mine_img, 0);
		ImageLoaderApp.getIns(R.color.C02).display(userInfo.getUserHead(),mine_userHead, 0);
		mine_userName.setText(userInfo.getUserName());
		if (!userInfo.getUserSign().isEmpty())
		{
			mine_userSign.setText(userInfo.getUserSign());
		} else
		{
			mine_userSign.setText("亲~ 他还未设置签名哦~~");
		}
		// Distance and calorie get unit suffixes appended, while run time is shown exactly as the
		// string it arrives as.
		runDistanceView.setText(userInfo.getRunDistance() + "Km");
		runTimeView.setText(userInfo.getRunTime());
		runCalorieView.setText(userInfo.getRunCalorie() + "Ka");
		followCountView.setText("关注：" + userInfo.getFollowcount());
		fansCountView.setText("粉丝：" + userInfo.getFanscount());
		followCountView.setOnClickListener(this);
		fansCountView.setOnClickListener(this);
		// Action buttons appear only when the profile belongs to someone other than the viewer; on
		// one's own profile all three stay hidden as initView left them.
		if(!userId.equals(friendId))
		{
		support.setOnClickListener(this);
		support.setVisibility(View.VISIBLE);
		// Any value other than exactly "yes", null included, counts as not followed, so the button
		// offers to follow.
		if ("yes".equals(userInfo.getIsfollow()))
		{
			support.setText("取消关注");
		} else
		{
			support.setText("添加关注");
		}
		del_friend.setOnClickListener(this);
		del_friend.setVisibility(View.VISIBLE);
		// Chat is offered only to friends; for non-friends the chat button is hidden again, which
		// matters when a refresh after deleting a friend re-runs this method.
		if ("yes".equals(userInfo.getIsfriend()))
		{
			del_friend.setText("删除好友");
			friend.setVisibility(View.VISIBLE);
			friend.setText("找他聊天");
			friend.setOnClickListener(this);
		} else
		{
			del_friend.setText("添加好友");
			friend.setVisibility(View.GONE);
		}
		}
	}
   /**
    * Set after the first pre-draw pass so the avatar margin is adjusted once; the listener stays
    * registered but does nothing afterwards.
    */
   boolean hasMeasured = false;

	private void initImage()
	{
		bgWidth = w1;
		// Keeps a 4:3 ratio with integer division done first: w1 = 1080 gives 1080 / 4 * 3 = 810,
		// and w1 = 1081 also gives 810.
		bgHeight = w1 / 4 * 3;
		mine_img.setLayoutParams(new RelativeLayout.LayoutParams(bgWidth, bgHeight));

		// The avatar's size is unknown until layout, so its margin is set in a pre-draw callback
		// rather than here.
		ViewTreeObserver vto = mine_userHead.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{

			@Override
			public boolean onPreDraw()
			{
				if (!hasMeasured)
				{
					headHeight = mine_userHead.getMeasuredHeight();
					headWidth = mine_userHead.getMeasuredWidth();

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mine_userHead
							.getLayoutParams();
					// Pushes the avatar down so its middle lines up with bgHeight: bgHeight 810
					// and headHeight 200 give a top margin of 810 - 100 = 710.
					params.topMargin = bgHeight - headHeight / 2;
					mine_userHead.setLayoutParams(params);

					headHeight = mine_userHead.getMeasuredHeight();
					headWidth = mine_userHead.getMeasuredWidth();

					RelativeLayout.LayoutParams paramsBg = (RelativeLayout.LayoutParams) mine_userHead
							.getLayoutParams();
					paramsBg.topMargin = bgHeight - headHeight / 2;
					mine_userHead.setLayoutParams(paramsBg);
					hasMeasured = true;
				}
				// Returning true lets the current frame draw.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 跳转到关注
		case R.id.s_1:
			intent = new Intent(this, FllowFriendActivity.class);
			// type 0 opens the follow list and type 1 the fan list, both for friendId rather than
			// the viewer.
			intent.putExtra("type", 0);
			intent.putExtra("userId", friendId);
			startActivity(intent);
			break;
		// 跳转到粉丝
		case R.id.s_2:
			intent = new Intent(this, FllowFriendActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("userId", friendId);
			startActivity(intent);
			break;
		case R.id.support:
			// Detaching the listener blocks repeat taps until the request's handler reattaches it,
			// on success or failure.
			support.setOnClickListener(null);
			// The action is chosen from the cached flag, which the refresh after each success
			// updates before the next tap.
			if ("yes".equals(userInfo.getIsfollow()))
			{
				delFllowThread();// 取消关注
			} else
			{
				fllowThread();
			}
			break;
		case R.id.del_friend:
			del_friend.setOnClickListener(null);
			if ("yes".equals(userInfo.getIsfriend()))
			{
				delFriendThread();// 删除好友
			} else
			{
				addFriendThread();
			}
			break;
	    case R.id.friend:
	    	intent = new Intent(this,MsgActivity.class);
	    	intent.putExtra("friendId", friendId);
	    	intent.putExtra("friendName",userInfo.getUserName());
	    	startActivity(intent);
	    	break;
		}

	}

	// 点击了关注
	private void fllowThread()
	{

		// userId is the viewer and friendId the profile owner; the other three requests use the
		// same shape with a different opType.
		String param = "<opType>addFollows</opType><userId>" + userId + "</userId><friendId>" + friendId + "</friendId>";
		baseInterface.getCcStringResult("", param, new CcHandler()
		{

			@Override
			public void hasNoNet()
			{
			}

			@Override
			public void dealMessage(Message msg)
			{
				// what 0 is handled as success and 1 as failure; any other value only reattaches
				// the listener.
				switch (msg.what)
				{
				case 0:
					showToastShort("关注成功...");
					// On success the profile is re-fetched, so userHandler redraws the buttons and
					// counts from the server's new state.
					commomUtil.getUserDetail(friendId, userHandler, true);
					break;
				case 1:
					showToastShort("关注失败...");
					break;
				}
				support.setOnClickListener(UserInfoActivity.this);
			}
		});

	}

	// 点击了取消关注
	private void delFllowThread()
	{
		String param = "<opType>delFollows</opType><userId>" + userId + "</userId><friendId>" + friendId + "</friendId>";
		baseInterface.getCcStringResult("", param, new CcHandler()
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
					showToastShort("取消关注成功...");
					commomUtil.getUserDetail(friendId, userHandler, true);
					break;
				case 1:
					showToastShort("关注失败...");
					break;
				}
				support.setOnClickListener(UserInfoActivity.this);
			}
		});
	}

	// 点击了添加好友
	private void addFriendThread()
	{
		// Unlike the other requests, this one also carries a fixed greeting as remarkMsg.
		String param = "<opType>addFriend</opType><userId>" + userId + "</userId><friendId>" + friendId
				+ "</friendId><remarkMsg>你好</remarkMsg>";
		baseInterface.getCcStringResult("", param, new CcHandler()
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
					showToastShort("已给他发送验证消息...");
					commomUtil.getUserDetail(friendId, userHandler, true);
					break;
				case 1:
					showToastShort("添加好友失败...");
					break;
				}
				del_friend.setOnClickListener(UserInfoActivity.this);
			}
		});
	}

	@Override
	public void finish()
	{
		super.finish();
		// Broadcasts "MineInfo" on every finish, including the one userHandler forces after a
		// failed refresh.
		sendBroadcast(new Intent("MineInfo"));
	}

	// 点击了删除好友
	private void delFriendThread()
	{
		String param = "<opType>delFriend</opType><userId>" + userId + "</userId><friendId>" + friendId + "</friendId>";
		baseInterface.getCcStringResult("", param, new CcHandler()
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
					showToastShort("删除好友成功...");
					// Only deletion also broadcasts "refreshFriend" before re-fetching the
					// profile.
					sendBroadcast(new Intent("refreshFriend"));
					commomUtil.getUserDetail(friendId, userHandler, true);
					break;
				case 1:
					showToastShort("删除好友失败...");
					break;
				}
				del_friend.setOnClickListener(UserInfoActivity.this);
			}
		});
	}

	/**
	 * Receives every profile refresh; a null object, or an rt that fails checkRt against "0", ends
	 * the screen after a toast.
	 */
	private CcHandler userHandler = new CcHandler()
	{

		@Override
		public void hasNoNet()
		{

		}

		@Override
		public void dealMessage(Message msg)
		{

			// A good response replaces the whole profile, and initByData re-applies labels,
			// visibility and listeners from it.
			userInfo = (UserInfo) msg.obj;
			if (userInfo != null && CcStringUtil.checkRt(userInfo.getRt(), "0"))
			{
				initByData();
			} else
			{
				showToast("获取用户信息失败,请稍后");
				finish();
			}
		}
	};
}
