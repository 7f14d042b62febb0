/*
 * Records a run on a map screen. It waits for the location service to report a fix, centres the
 * map, and either resumes a stored run passed in the launching intent or resets to idle. The user
 * can then start, pause, continue or stop. Broadcast callbacks drive the map: single segments are
 * drawn as they arrive, and a full redraw splits the service's point list into colored runs on a
 * worker thread, then draws them on the main thread. State is shared mainly through static fields
 * of SportService.SportConfig (position, totals, point list, running flag) and through drawFlag
 * and the two segment maps. Stopping either discards a run without distance or serializes its
 * points with Gson and uploads them.
 */
package com.runner.org.sport;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.BaseFile;
import com.runner.org.entity.Sport;
import com.runner.org.mine.MineSportInfoPagerActivity;
import com.runner.org.sport.service.NewLatlng;
import com.runner.org.sport.service.SportService;
import com.runner.org.sport.service.SportService.SportConfig;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.mine.CcAppUtil;
import com.runner.org.util.mine.CcBroadcastReceiver;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.stepcounter.ActionReceiver;
import com.runner.org.util.stepcounter.SettingsActivity;
import com.runner.org.util.stepcounter.StepCounterService;
import com.runner.org.util.stepcounter.StepDetector;
import com.runner.org.util.view.MessageDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses inherited members app, userId, baseInterface, commomUtil, showToast and addReceivers, which
 * are not declared here.
 */
public class SportMainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Arrives as the "lastSportModel" intent extra, and is later replaced by the final point of a
	 * resumed, paused, queried or uploaded run; handlerNewSport reads the upload metadata from it.
	 */
	SportModel lastSportModel = null;
	/**
	 * Holds either the points of a stored run loaded in getLastSport, or a copy of
	 * SportConfig.points built for upload in uploadNewValue.
	 */
	List<SportModel> lastSportModels = new ArrayList<SportModel>();
	/**
	 * Set to true once the map reports that it has finished loading.
	 */
	boolean isHome = false;

	SportDBManager sportDBManager;
	LatLng latLng1;
	LatLng latLng2;
	LatLng latLng3;
	LatLng latLng4;

	private Handler handlerSport = new Handler() {
		// Posted by loadView's polling thread once the service has a nonzero fix, so the dialog is
		// dismissed and the map is set up on the main thread.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			initMap();
		};
	};

	// 更新地图
	Handler handlerUpdateMap = new Handler() {
		// Runs for each "updateMap" broadcast and moves the location dot to the latest SportConfig
		// position, using re as the accuracy radius and a fixed heading of 100.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(SportConfig.re)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(SportConfig.lat)
					.longitude(SportConfig.lon).build();
			mBaiduMap = mMapView.getMap();
			mBaiduMap.setMyLocationData(locData);
			mCurrentMode = LocationMode.NORMAL;
			MyLocationConfiguration config = new MyLocationConfiguration(
					mCurrentMode, false, null);
			mBaiduMap.setMyLocationConfigeration(config);
		};
	};

	/**
	 * Decides whether the back key closes the screen; onKeyDown only finishes while this is true.
	 */
	boolean isBack = false;

	/**
	 * 绘制所有点
	 */
	Handler handlerUpdateAllPoint = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			drawAllPoint();
		}
	};

	/**
	 * 绘制线1
	 */
	Handler handlerDrawPoint1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = (Intent) msg.obj;
			List<LatLng> lls = new ArrayList<LatLng>();
			NewLatlng newLatlng1 = (NewLatlng) intent
					.getSerializableExtra("newLatlng1");
			NewLatlng newLatlng2 = (NewLatlng) intent
					.getSerializableExtra("newLatlng2");
			LatLng latLng1 = new LatLng(newLatlng1.lat,
					newLatlng1.lon);
			LatLng latLng2 = new LatLng(newLatlng2.lat,
					newLatlng2.lon);
			lls.add(latLng1);
			lls.add(latLng2);
			ooPolylineDefault.points(lls);
			mBaiduMap.addOverlay(ooPolylineDefault);
			showByValue();
		}
	};

	/**
	 * 绘制线2
	 */
	Handler handlerDrawPoint2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = (Intent) msg.obj;
			List<LatLng> lls = new ArrayList<LatLng>();
			NewLatlng newLatlng1 = (NewLatlng) intent
					.getSerializableExtra("newLatlng1");
			NewLatlng newLatlng2 = (NewLatlng) intent
					.getSerializableExtra("newLatlng2");
			LatLng latLng1 = new LatLng(newLatlng1.lat,
					newLatlng1.lon);
			LatLng latLng2 = new LatLng(newLatlng2.lat,
					newLatlng2.lon);
			lls.add(latLng1);
			lls.add(latLng2);
			ooPolylineGray.points(lls);
			mBaiduMap.addOverlay(ooPolylineGray);
		}
	};

	/**
	 * 绘制所有点
	 */
	private Handler handlerDrawAllPoint = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			drawAllPoint(listSportModel);
		}
	};

	/**
	 * Snapshot of the SportModel of each entry in SportConfig.points, rebuilt on every full
	 * redraw.
	 */
	List<SportModel> listSportModel = new ArrayList<SportModel>();
	/**
	 * Default-colour runs of consecutive points, keyed by the string form of mapCodeDefault; each
	 * value becomes one polyline.
	 */
	Map<String, List<LatLng>> latlngDefaultMap = new HashMap<String, List<LatLng>>();
	/**
	 * Two-point gray segments for paused steps, keyed by the string form of mapCodeGray.
	 */
	Map<String, List<LatLng>> latlngGrayMap = new HashMap<String, List<LatLng>>();
	/**
	 * First point of the list being redrawn; the start marker is placed there.
	 */
	LatLng startLatlng = null;
	int mapCodeDefault = 0;
	int mapCodeGray = 0;
	/**
	 * False from the moment a full redraw snapshots the points until getHandlerDrawAllPoint2
	 * finishes. While it is false, incremental drawPoint broadcasts and new redraw requests are
	 * dropped.
	 */
	boolean drawFlag = true;

	/**
	 * 绘制所有点
	 */
	private Handler getHandlerDrawAllPoint2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Gray segments are drawn only inside this branch, so they appear only when at least
			// one default run exists. drawFlag is re-enabled either way.
			if (latlngDefaultMap.size() > 0) {
				// Wipes the incrementally drawn segments and recycles old marker bitmaps, so only
				// the recomputed set remains.
				mapClear();

				mBaiduMap = mMapView.getMap();

				// startLatlng is set whenever the list was nonempty, and addDefault adds nothing
				// for an empty list, so it is non-null here.
				drawMarker(startLatlng.latitude, startLatlng.longitude,
						R.mipmap.po, 16);

				for (String key : latlngDefaultMap.keySet()) {
					// A run holding one point cannot form a line, so it is skipped.
					if (latlngDefaultMap.get(key).size() > 1) {
						ooPolylineDefault.points(latlngDefaultMap.get(key));
						mBaiduMap.addOverlay(ooPolylineDefault);
					}
				}

				// Resets the keys so the next redraw numbers its runs and segments from the start
				// again.
				startLatlng = null;
				latlngDefaultMap.clear();
				mapCodeDefault = 0;

				for (String key : latlngGrayMap.keySet()) {
					if (latlngGrayMap.get(key).size() > 1) {
						ooPolylineGray.points(latlngGrayMap.get(key));
						mBaiduMap.addOverlay(ooPolylineGray);
					}
				}
				latlngGrayMap.clear();
				mapCodeGray = 0;

			}

			drawFlag = true;
		}
	};

	/**
	 * 添加灰色线点
	 * 
	 * @param list
	 * @param index
	 * @param latLng
	 */
	private void addGray(List<SportModel> list, int index, LatLng latLng) {
		// Stores a segment from latLng to the point at index + 1 under the next gray key. The last
		// index has no following point, so nothing is added for it. Example: with three points and
		// index 1, the segment joins points 1 and 2.
		if (list.size() > 1 && index + 1 < list.size()) {
			List<LatLng> listTemp = new ArrayList<LatLng>();
			listTemp.add(latLng);
			SportModel currModel = list.get(index + 1);
			latLng = new LatLng(currModel.getLat(), currModel.getLon());
			listTemp.add(latLng);
			latlngGrayMap.put("" + mapCodeGray, listTemp);
			mapCodeGray++;
		}
	}

	/**
	 * 添加默认线点
	 * 
	 * @param list
	 * @param latLng
	 */
	private void addDefault(List<SportModel> list, LatLng latLng, boolean flag) {
		// With flag true a new run is opened. mapCodeDefault is incremented first, so the first
		// run started this way is keyed "1". With flag false the point is appended to the current
		// key's list, which is created if absent. That happens under key "0" when the first point
		// was paused and no run has been opened yet.
		if (list.size() > 0) {
			List<LatLng> listTemp;
			if (flag) {
				mapCodeDefault++;
				listTemp = new ArrayList<LatLng>();
			} else {
				listTemp = latlngDefaultMap.get("" + mapCodeDefault);
				if (listTemp == null) {
					listTemp = new ArrayList<LatLng>();
				}
			}
			listTemp.add(latLng);
			latlngDefaultMap.put("" + mapCodeDefault, listTemp);
		}
	}

	/**
	 * Server result of the last upload, passed to the detail screen on success.
	 */
	private Sport sport = new Sport();
	private MapView mMapView = null;// 地图控件
	// 百度地图对象
	private BaiduMap mBaiduMap = null;
	private MyLocationConfiguration.LocationMode mCurrentMode;

	int uploadState = 0;
	private BaseFile baseFile = new BaseFile();

	// 检查上一次记录
	private Handler gpsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			checkLast();
		}
	};

	Handler handlerBitmap = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Recycles each bitmap and descriptor that drawMarker created, then empties both lists so that
	 * none is recycled twice.
	 */
	private void mapClear() {
		if (mBaiduMap != null) {
			mBaiduMap.clear();
		}
		for (BitmapDescriptor bitmapDescriptor : bitmapDescriptorList) {
			bitmapDescriptor.recycle();
		}
		for (Bitmap bitmap : bitmapsList) {
			bitmap.recycle();
		}
		bitmapsList.clear();
		bitmapDescriptorList.clear();
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {

		// Besides the built-in switches, any ZoomControls or ImageView child of the map view is
		// hidden as well.
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls || child instanceof ImageView) {
				child.setVisibility(View.GONE);
			}
		}
		// 初始化地图
		LatLng center_point = new LatLng(SportConfig.lat, SportConfig.lon);// 定义一个中心点的坐标
		// Centres on the first fix reported by the service at zoom 16; loadView only calls this
		// once lat and lon are both nonzero.
		MapStatus mMapStatus = new MapStatus.Builder().target(center_point)
				.zoom(16.0f).build();// 定义地图状态
		// 初始化地图到中心点
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		mBaiduMap.setMapStatus(mMapStatusUpdate);// 改变地图状态
		mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);// 禁用旋转手势

		// 定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(SportConfig.re)
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(SportConfig.lat)
				.longitude(SportConfig.lon).build();
		mBaiduMap.setMyLocationData(locData);
		mCurrentMode = LocationMode.NORMAL;
		MyLocationConfiguration config = new MyLocationConfiguration(
				mCurrentMode, false, null);
		mBaiduMap.setMyLocationConfigeration(config);
		// The callback fires asynchronously after the map has finished loading, not during
		// initMap.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				isHome = true;
			}
		});

		// Leads through loadGps to checkLast one second later, which decides between resuming and
		// resetting.
		checkNet();
	}

	private ImageView point_curr;
	private ImageView point_scale;
	private ImageView btnStart;
	private ImageView btnPause;
	private ImageView btnContinue;
	private ImageView btnStop;
	private ImageView gpsValue;
	private TextView timer;
	private TextView timer2;
	private TextView locValue;
	private TextView locValue2;
	private TextView kaValue;
	private TextView kmValue;
	private TextView t2;
	private TextView t4;
	private TextView t6;

	View sportBottom;
	LinearLayout sport_main_li;
	RelativeLayout sport_time_re;
	TextView sport_time_text;
	private LinearLayout btn_linear;

	private Typeface fontFace;
	View viewSportAll;

	ProgressDialog progressDialog;

	/**
	 * Looks up the views, routes each button's clicks to onClick, and applies the font loaded from
	 * the "Haettenschweiler.TTF" asset to the clock and value fields.
	 */
	private void initBaseView() {
		sport_main_li = (LinearLayout) findViewById(R.id.sport_main_li);
		sport_time_re = (RelativeLayout) findViewById(R.id.sport_time_re);
		sport_time_text = (TextView) findViewById(R.id.sport_time_text);
		viewSportAll = findViewById(R.id.sportAll);
		sportBottom = findViewById(R.id.sportBottom);
		// 回到当前位置
		point_curr = (ImageView) findViewById(R.id.point_curr);
		// 展开/收起
		point_scale = (ImageView) findViewById(R.id.point_scale);
		// 开始
		btnStart = (ImageView) findViewById(R.id.btnStart);
		// 停止
		btnStop = (ImageView) findViewById(R.id.btnStop);
		// 暂停
		btnPause = (ImageView) findViewById(R.id.btnPause);
		// 继续
		btnContinue = (ImageView) findViewById(R.id.btnContinue);
		btn_linear = (LinearLayout) findViewById(R.id.btn_linear);

		point_curr.setOnClickListener(this);
		point_scale.setOnClickListener(this);
		btnStart.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnPause.setOnClickListener(this);
		btnContinue.setOnClickListener(this);

		// 计时
		timer = (TextView) findViewById(R.id.chronometer);
		timer2 = (TextView) findViewById(R.id.chronometer2);
		fontFace = Typeface.createFromAsset(getAssets(), "Haettenschweiler.TTF");
		timer.setTypeface(fontFace);
		timer2.setTypeface(fontFace);

		// 公里
		locValue = (TextView) findViewById(R.id.locValue);
		locValue2 = (TextView) findViewById(R.id.locValue2);
		locValue.setTypeface(fontFace);
		locValue2.setTypeface(fontFace);
		t2 = (TextView) findViewById(R.id.t2);
		t2.setTypeface(fontFace);
		t4 = (TextView) findViewById(R.id.t4);
		t4.setTypeface(fontFace);
		t6 = (TextView) findViewById(R.id.t6);
		t6.setTypeface(fontFace);
		// 卡路里
		kaValue = (TextView) findViewById(R.id.kaValue);
		kaValue.setTypeface(fontFace);
		// 公里小时
		kmValue = (TextView) findViewById(R.id.kmValue);
		kmValue.setTypeface(fontFace);
		// GPS信号
		gpsValue = (ImageView) findViewById(R.id.gpsValue);
	}

	/**
	 * mMapView and mBaiduMap must be set before any handler or broadcast callback touches the map;
	 * onCreate calls this before loadView and before registering the map receivers.
	 */
	private void initView() {
		initBaseView();
		gpsValue = (ImageView) findViewById(R.id.gpsValue);
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
	}

	private void checkNet() {
		loadGps();
	}

	/**
	 * 延时一秒后检查上一次运动记录
	 */
	private void loadGps() {
		// Sleeps on a worker thread, then posts to gpsHandler so that checkLast runs on the main
		// thread.
		app.executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1 * 1000);
					gpsHandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. initView must run before the receivers and loadView use the map, and
		// initTimer must create handlerTime before startTimer's task can send ticks to it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SCREEN_OFF");
		filter.addAction("android.intent.action.SCREEN_ON");
		// Screen on/off events go to actionReceiver, which onDestroy unregisters.
		registerReceiver(actionReceiver, filter);
		lastSportModels.clear();
		lastSportModel = (SportModel) getIntent().getSerializableExtra(
				"lastSportModel");
		sportDBManager = new SportDBManager(this);
		gson = new Gson();

		// 默认有效线
		ooPolylineDefault = new PolylineOptions().width(12).color(
				getResources().getColor(R.color.m1));
		// 暂停时的灰色线
		ooPolylineGray = new PolylineOptions().width(12).color(
				Color.GRAY);
		SportService.start(this, userId);
		initView();
		initStep();
		initTimer();

		addReceivers("updateMap", new CcBroadcastReceiver() {
			@Override
			public void onReceived(Context context, Intent intent, Message msg) {
				handlerUpdateMap.sendEmptyMessage(0);
			}
		});
		// 更新状态
		addReceivers("updateStatu", new CcBroadcastReceiver() {
			@Override
			public void onReceived(Context context, Intent intent, Message msg) {
				// sportStart treats statu 1 as a usable fix, so the signal indicator is shown only
				// while statu is 0.
				if (SportService.SportConfig.statu == 0) {
					gpsValue.setVisibility(View.VISIBLE);
				} else {
					gpsValue.setVisibility(View.GONE);
				}
			}
		});
		// 绘制起始点
		addReceivers("drawStart", new CcBroadcastReceiver() {
			@Override
			public void onReceived(Context context, Intent intent, Message msg) {
				drawMarker(SportService.SportConfig.lat,
						SportService.SportConfig.lon, R.mipmap.po, 16);
			}
		});
		// 更新所有点
		addReceivers("updateAllPoint", new CcBroadcastReceiver() {
			@Override
			public void onReceived(Context context, Intent intent, Message msg) {
				// While a full redraw is running, new redraw requests are dropped; the redraw in
				// progress reflects the points snapshotted at its start.
				if (drawFlag) {
					handlerUpdateAllPoint.sendEmptyMessage(0);
				}
			}
		});
		addReceivers("drawPoint1", new CcBroadcastReceiver() {
			@Override
			public void onReceived(Context context, Intent intent, Message msg) {
				if (drawFlag) {
					// The triggering Intent rides along in msg.obj, so the handler can read the
					// two endpoint extras.
					msg.obj = intent;
					handlerDrawPoint1.sendMessage(msg);
				}
			}
		});
		addReceivers("drawPoint2", new CcBroadcastReceiver() {
			@Override
			public void onReceived(Context context, Intent intent, Message msg) {
				if (drawFlag) {
					msg.obj = intent;
					handlerDrawPoint2.sendMessage(msg);
				}
			}
		});
		System.out.print("主线程1");
		loadView();
		System.out.print("主线程2");
	}

	public void loadView() {

		// The dialog stays up until handlerSport dismisses it, which happens only after the
		// polling below sees a nonzero fix.
		progressDialog = ProgressDialog.show(this, "亲~~~", "正在加载地图数据,请稍等~~",
				true);

		app.executorService.execute(new Runnable() {
			public void run() {

				try {
					System.out.print("子线程1");

					// Waits two seconds before polling begins.
					Thread.sleep(1000 * 2);

					System.out.print("子线程2");

					boolean flag = true;

					// Polls every 100 ms until the service reports both coordinates as nonzero,
					// or the screen is gone. initMap then centres the map on that fix.
					while (flag && !isDestroyed()) {
						if (SportService.SportConfig.lat != 0
								&& SportService.SportConfig.lon != 0) {
							handlerSport.sendEmptyMessage(0);
							flag = false;
						}
						Thread.sleep(100);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Gson对象用于序列化轨迹记录
	Gson gson;

	/**
	 * 绘制所有点
	 */
	public void drawAllPoint() {
		// Takes the snapshot on a worker thread. drawFlag is cleared before copying so that no
		// other redraw starts meanwhile, and it is restored here if there is nothing to draw.
		app.executorService.execute(new Runnable() {
			public void run() {
				listSportModel.clear();
				drawFlag = false;
				for (PointModel pointModel : SportService.SportConfig.points) {
					listSportModel.add(pointModel.getSportModel());
				}
				if (listSportModel.size() > 0) {
					// A nonempty snapshot continues on the main thread, which then starts the
					// segmenting worker.
					handlerDrawAllPoint.sendEmptyMessage(0);
				} else {
					drawFlag = true;
				}
			}
		});
	}

	/**
	 * 计算轨迹线段
	 * 
	 * @param list
	 */
	private void drawAllPoint(final List<SportModel> list) {
		// Splits the points into default runs and gray segments. Example: pause flags [0,0,1,0].
		// Point 0 opens run "1" = [p0]. Point 1 appends, giving [p0,p1]. Point 2 is paused: it
		// adds gray p2 to p3 under "0" and, following a normal point, closes run "1" as
		// [p0,p1,p2]. Point 3 follows a paused point and opens run "2" = [p3], which is later
		// skipped as a single point.
		app.executorService.execute(new Runnable() {
			public void run() {
				latlngDefaultMap.clear();
				latlngGrayMap.clear();
				int size = list.size();
				LatLng latlng;
				SportModel currModel;
				SportModel firstModel;
				for (int i = 0; i < size; i++) {
					if (i == 0) {
						currModel = list.get(0);
						latlng = new LatLng(currModel.getLat(), currModel
								.getLon());
						startLatlng = new LatLng(currModel.getLat(), currModel
								.getLon());
						// The first point either seeds a gray segment toward point 1 or opens the
						// first default run.
						if (1 == currModel.isPause) {
							// 灰色
							addGray(list, 0, latlng);
						} else {
							// 正常
							addDefault(list, latlng, true);
						}
					} else {
						firstModel = list.get(i - 1);
						currModel = list.get(i);
						latlng = new LatLng(currModel.getLat(), currModel
								.getLon());
						if (1 == currModel.isPause) {
							// 灰色
							addGray(list, i, latlng);
							// A paused point right after a normal one ends the current default run
							// at that point, so the colored line reaches where the pause began.
							if (firstModel.isPause == 0) {
								addDefault(list, latlng, false);
							}
						} else {
							if (firstModel.isPause == 0) {
								// 增加新点
								addDefault(list, latlng, false);
							} else {
								// 新起一条线
								addDefault(list, latlng, true);
							}
						}
					}
				}
				// Overlays are added on the main thread, so drawing is handed to
				// getHandlerDrawAllPoint2.
				getHandlerDrawAllPoint2.sendEmptyMessage(0);
			}
		});
	}

	@Override
	public void onDestroy() {
		// The run clock ends with the screen, so no tick reaches it once it is gone.
		if (timers != null)
			pauseTimer();
		sportDBManager.closeDB();
		mMapView.onDestroy();
		// Nulled after destruction so that onResume and onPause skip the map.
		mMapView = null;
		try {
			// unregisterReceiver throws if the receiver is not registered; any exception here is
			// ignored so that teardown still completes.
			unregisterReceiver(actionReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Forwards the lifecycle to the map view only while it exists.
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mMapView != null)
			mMapView.onPause();
		super.onPause();
	}

	ActionReceiver actionReceiver = new ActionReceiver();

	public void initStep() {
		// Creates the shared step preferences once, then stops any running StepCounterService;
		// counting restarts only through startStep.
		if (SettingsActivity.sharedPreferences == null)
			SettingsActivity.sharedPreferences = getSharedPreferences(
					"setp_shared_preferences", MODE_PRIVATE);
		Intent stepService = new Intent(this, StepCounterService.class);
		stopService(stepService);
	}

	private Handler lastHandler = new Handler() {
		// Runs after getLastSport's query. It dismisses that query's dialog, and for type 0
		// rebuilds and draws the loaded run if it has points.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialogLast.dismiss();
			switch (msg.what) {
			case 0:
				if (lastSportModels.size() > 0) {
					drawLastGps(lastSportModels);
				}
				break;
			}
		};
	};
	Dialog dialogLast;

	/**
	 * Reused by the timer task, which replaces it with a fresh message on each tick.
	 */
	Message msg;
	AssetFileDescriptor fileDescriptor = null;

	/**
	 * Releases each one-shot player that speak creates once its clip ends.
	 */
	MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	String fileMap;
	/**
	 * Owns every bitmap and descriptor made by drawMarker until mapClear recycles them.
	 */
	List<Bitmap> bitmapsList = new ArrayList<Bitmap>();
	List<BitmapDescriptor> bitmapDescriptorList = new ArrayList<BitmapDescriptor>();

	private void drawBitmap() {
		uploadNewValue();
	}

	/**
	 * Each cue uses a new MediaPlayer, which is released either on completion or when loading the
	 * clip fails.
	 */
	private void speak(String key) {
		MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(onCompletionListener);
		speak(player, ImageLoaderApp.voiceName, key);
	}

	private void speak(MediaPlayer player, String folder, String key) {
		try {
			// Reads the clip from the assets path audio3/<voiceName>/<key>.mp3, with voiceName
			// taken from ImageLoaderApp.
			fileDescriptor = getAssets().openFd(
					"audio3" + File.separator + folder + File.separator + key
							+ ".mp3");
			player.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			// The player has already been given the descriptor's offset and length, so the asset
			// descriptor is closed before prepare.
			fileDescriptor.close();
			player.prepare();
			player.start();
		} catch (IOException e) {
			player.release();
			e.printStackTrace();
		}
	}

	/**
	 * 查看最后一次记录
	 */
	private void checkLast() {
		// A run passed in the launching intent is resumed in paused-button state and its points
		// are loaded; otherwise the screen resets to idle.
		if (lastSportModel != null) {
			extendByValue();
			getLastSport(lastSportModel.sportCode, 0);
		} else {
			resetByValue(true);
		}
	}

	/**
	 * 查询最新点
	 */
	private void getLastSport(final long sportCode, final int type) {
		// Shows a loading dialog, queries the DB on a worker, stores the rows in lastSportModels,
		// then lets lastHandler dismiss the dialog and draw on the main thread.
		dialogLast = BaseMethodUtil.showDialogLoad(this);
		app.executorService.execute(new Runnable() {

			@Override
			public void run() {

				Message msg = Message.obtain();
				msg.what = type;
				msg.obj = sportCode;
				lastSportModels = sportDBManager.queryBySportCode(sportCode);
				lastHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Rebuilds SportConfig.points from the stored rows and sets the service running. A single
	 * point gets only a marker; two or more are redrawn as segments, with the last one kept as
	 * lastSportModel.
	 */
	private void drawLastGps(List<SportModel> list) {
		SportModel currModel;
		int size = list.size();
		LatLng latlng;
		NewLatlng currPt1;
		// Cleared first so that the rebuilt list does not append to points left from earlier.
		SportService.SportConfig.points.clear();
		for (int i = 0; i < size; i++) {
			currModel = list.get(i);
			latlng = new LatLng(currModel.getLat(), currModel.getLon());
			currPt1 = new NewLatlng(currModel.getLat(), currModel.getLon());

			PointModel pointModel = new PointModel(currModel, latlng, currPt1);
			SportService.SportConfig.points.add(pointModel);
		}
		SportService.SportConfig.isRunning = true;
		if (list.size() == 1) {
			currModel = list.get(0);
			drawMarker(currModel.getLat(), currModel.getLon(), R.mipmap.po, 16);
		} else if (size > 0) {
			lastSportModel = list.get(size - 1);
			drawAllPoint(list);
		}
	}

	/**
	 * 重置数据
	 * 
	 * @param bl
	 */
	private void resetByValue(boolean bl) {
		// Clears the overlays, the resumed run and all service totals, then refreshes the display,
		// which shows zeros and resets the clock counters. Buttons return to idle only when bl is
		// true.
		if (mBaiduMap != null) {
			mapClear();
		}
		lastSportModel = null;
		SportConfig.clearAllValue();
		if (bl) {
			initBtn(DEFAULT);
		}
		showByValue();
		// Only a reset to the idle state (true) allows the back key to close the screen. Start,
		// pause, continue and stop clear this again.
		isBack = bl;
	}

	/**
	 * Button state last applied by initBtn: START, PAUSE or DEFAULT.
	 */
	int currBtn;

	/**
	 * 继续上一次运动
	 */
	private void extendByValue() {
		// Marks the stored run's last point as paused and saves it, so the next redraw treats its
		// tail as a pause. The run's identity and totals are then restored into SportConfig.
		if (lastSportModel != null) {
			lastSportModel.setIsPause(1);
			sportDBManager.updateSportState(lastSportModel);

			SportConfig.sportCode = lastSportModel.sportCode;
			// The start time is taken from sportCode, because startHandler creates sportCode from
			// the start timestamp.
			SportConfig.startTime = lastSportModel.sportCode;
			SportConfig.sumTime = lastSportModel.sumTime;
			SportConfig.sumKMValue = lastSportModel.sumLoc;

			initBtn(START);
			startTimer();
			// showByValue runs after startTimer and resets the tick counters from sumTime, so the
			// clock continues from the stored total. The service records again once drawLastGps
			// has rebuilt the run's points.
			showByValue();
		} else {
			resetByValue(true);
		}
	}

	/**
	 * 数据展示
	 */
	private void showByValue() {
		// Speed is metres per millisecond times 3600, which is km/h when sumKMValue is metres and
		// sumTime milliseconds; those units match the /1000 used for km and getFormatTime. Zero
		// time gives speed 0 instead of dividing by zero.
		if (SportConfig.sumTime != 0) {
			SportConfig.sumSpeedValue = (SportConfig.sumKMValue / SportConfig.sumTime) * 3600;
		} else {
			SportConfig.sumSpeedValue = 0;
		}
		// 计算出卡路里
		SportConfig.sumKAValue = (SportConfig.sumKMValue / 1000) * 70;

		locValue.setText(SportConfig.locDf.format(SportConfig.sumKMValue / 1000));
		locValue2
				.setText(SportConfig.locDf.format(SportConfig.sumKMValue / 1000));
		kmValue.setText(SportConfig.kmDf.format(SportConfig.sumSpeedValue));
		kaValue.setText(SportConfig.kaDf.format(SportConfig.sumKAValue));
		// getFormatTime also sets the clock's tick counters from sumTime, so the ticking display
		// continues from the stored total.
		timer.setText(getFormatTime(SportConfig.sumTime));
		timer2.setText(getFormatTime(SportConfig.sumTime));
	}

	/**
	 * The value 100 doubles as the isPause mark that uploadNewValue puts on a run's final point;
	 * startHandler compares a stored last point against START to detect a finished run.
	 */
	static final int START = 100;
	static final int PAUSE = 2;
	static final int DEFAULT = 0;

	/**
	 * START shows only Pause, PAUSE shows the continue/stop pair in btn_linear, and DEFAULT shows
	 * only Start.
	 */
	private void initBtn(int i) {
		currBtn = i;
		switch (i) {
		case START:
			btnStart.setVisibility(View.GONE);
			btnPause.setVisibility(View.VISIBLE);
			btn_linear.setVisibility(View.GONE);
			break;
		case PAUSE:
			btnStart.setVisibility(View.GONE);
			btnPause.setVisibility(View.GONE);
			btn_linear.setVisibility(View.VISIBLE);
			break;
		case DEFAULT:
			btnStart.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.GONE);
			btn_linear.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 画一个选点标记
	 */
	private void drawMarker(double lat, double lon, int res, int index) {
		// Decodes a fresh bitmap for each marker and keeps it and its descriptor so that mapClear
		// can recycle them; the marker is draggable and stacked by index.
		LatLng ptEnd = new LatLng(lat, lon);
		BitmapDescriptor bd = null;
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), res);
		bd = BitmapDescriptorFactory.fromBitmap(bmp);
		bitmapsList.add(bmp);
		bitmapDescriptorList.add(bd);
		OverlayOptions options = new MarkerOptions().position(ptEnd).icon(bd)
				.zIndex(index).draggable(true);
		mBaiduMap.addOverlay(options);
	}

	// 灰色线
	PolylineOptions ooPolylineGray;
	// 默认线
	PolylineOptions ooPolylineDefault;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 滑动
		case R.id.point_scale:
			Animation patrolAnimationIn = AnimationUtils.loadAnimation(this,
					R.anim.slide_out);
			Animation patrolAnimationOut = AnimationUtils.loadAnimation(this,
					R.anim.slide_in);

			// The tag records the panel state: 0 while the full panel is shown and 1 while the
			// compact bottom bar is shown. Each tap flips it, and startHandler also sets it to 1
			// when a run starts.
			int tag = Integer.valueOf(v.getTag().toString());
			switch (tag) {
			case 0:
				point_scale.setBackgroundResource(R.mipmap.point_up);
				viewSportAll.startAnimation(patrolAnimationIn);
				viewSportAll.setVisibility(View.GONE);
				sportBottom.setVisibility(View.VISIBLE);
				sportBottom.startAnimation(patrolAnimationOut);
				v.setTag(1);
				break;
			case 1:
				point_scale.setBackgroundResource(R.mipmap.point_down);
				viewSportAll.setVisibility(View.VISIBLE);
				viewSportAll.startAnimation(patrolAnimationOut);
				sportBottom.startAnimation(patrolAnimationIn);
				sportBottom.setVisibility(View.GONE);
				v.setTag(0);
				break;
			}
			break;
		// 回到当前位置
		case R.id.point_curr:
			// Recentres on the latest service fix at zoom 16, only while the map exists.
			if (mMapView != null && mBaiduMap != null) {
				mBaiduMap = mMapView.getMap();
				LatLng ll = new LatLng(SportConfig.lat, SportConfig.lon);
				MapStatus mMapStatus = new MapStatus.Builder().target(ll)
						.zoom(16.0f).build();// 定义地地图状态
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				mBaiduMap.setMapStatus(mMapStatusUpdate);// 改变地图状态
			}
			break;
		// 开始运动
		case R.id.btnStart:
			// Starting, like continuing below, requires GPS to be enabled; otherwise the tap does
			// nothing here.
			if (CcAppUtil.isGpsEnabled(this)) {
				sportStart();
			}
			break;
		// 暂停
		case R.id.btnPause:
			// sportPause marks and saves the pause point and stops the clock; pauseSport then
			// stops step counting.
			sportPause();
			pauseSport();
			break;
		// 继续运动
		case R.id.btnContinue:
			if (CcAppUtil.isGpsEnabled(this)) {
				sportContinue();
				startStep();
			}
			break;
		// 停止运动
		case R.id.btnStop:
			sportStop();
			break;
		}
	}

	// 计时器
	Handler handlerTime = null;
	private long mCount = 0L;
	private long mHour = 0L;
	private long mMin = 0L;
	private long mSec = 0L;
	private Timer timers = null;
	private TimerTask task = null;

	private void initTimer() {
		handlerTime = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Ticks arrive every 100 ms, so mCount counts tenths of a second. Example: at
				// mCount 600, mSec reaches 60, the count and seconds reset and mMin increments,
				// showing 00:01:00. Sixty minutes roll into the hour the same way.
				mCount++;
				mSec = (int) (mCount / 10);
				if (60 == mSec) {
					mCount = 0L;
					mSec = 0L;
					mMin++;
				}
				if (60 == mMin) {
					mMin = 0L;
					mHour++;
				}
				timer.setText(String.format("%1$02d:%2$02d:%3$02d", mHour,
						mMin, mSec));
				timer2.setText(String.format("%1$02d:%2$02d:%3$02d", mHour,
						mMin, mSec));
				super.handleMessage(msg);
			}
		};
	}

	Handler startHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 shows a countdown digit from msg.obj; what 1 begins the run after the
			// countdown.
			switch (msg.what) {
			case 0:
				sport_time_text.setText(msg.obj.toString());
				break;
			case 1:
				sport_time_text.setText(3 + "");
				sport_time_re.setVisibility(View.GONE);
				sport_main_li.setVisibility(View.VISIBLE);
				AudioManager audio1 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audio1.setStreamVolume(AudioManager.STREAM_MUSIC, 255,
						AudioManager.FLAG_SHOW_UI);
				speak("start");
				initBtn(START);
				startTimer();
				// If the latest stored run ended with the finished mark (isPause 100), its
				// leftover state is cleared without changing the buttons just set.
				lastSportModel = sportDBManager.queryLast(userId);
				if (lastSportModel != null && START == lastSportModel.isPause) {
					resetByValue(false);
				}
				// A new sportCode equal to the start timestamp is created only when none is set,
				// so a resumed run keeps its own code and time.
				if (0 == SportService.SportConfig.sportCode) {
					SportService.SportConfig.startTime = System
							.currentTimeMillis();
					SportService.SportConfig.sportCode = SportService.SportConfig.startTime;
					SportService.SportConfig.sumTime = 0;
				}
				// Resyncs the display and the clock counters from sumTime, which is 0 for a new
				// run.
				showByValue();
				point_scale.setBackgroundResource(R.mipmap.point_up);
				viewSportAll.setVisibility(View.GONE);
				sportBottom.setVisibility(View.VISIBLE);
				point_scale.setTag(1);
				// 开启计步
				StepDetector.clearStep(true);
				startStep();
				SportService.SportConfig.isRunning = true;
				break;
			}
		}
	};
	Animation animation;

	/**
	 * Hides the main view and slides in the countdown overlay. When the animation ends, a worker
	 * posts 3, 2 and 1 one second apart, then posts what 1 to begin the run.
	 */
	private void start() {
		isBack = false;
		sport_main_li.setVisibility(View.GONE);
		sport_time_re.setVisibility(View.VISIBLE);
		animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				app.executorService.execute(new Runnable() {

					@Override
					public void run() {
						Message msg = Message.obtain();
						String key = "";
						// 倒计时3、2、1后开始
						for (int i = 0; i < 4; i++) {

							// Loop index 0..3 maps to "3", "2", "1" and "0"; the "0" pass sends
							// the start message instead of a digit.
							key = 3 - i + "";
							if (!key.equals("0")) {
								msg = Message.obtain();
								msg.what = 0;
								msg.obj = key;
								startHandler.sendMessage(msg);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								msg = Message.obtain();
								msg.what = 1;
								startHandler.sendMessage(msg);
							}
						}
					}
				});
			}
		});
		sport_time_re.startAnimation(animation);
	}

	// 开始
	private void sportStart() {
		// With a good fix (statu 1) the countdown starts at once. Otherwise a dialog lets the user
		// start anyway (left) or get a toast advising open ground (right).
		if (SportConfig.statu == 1) {
			start();
		} else {
			// 弹框提示,继续或者不继续
			new MessageDialog(this)
					.setDialogTitle("当前GPS信号弱,定点位置可能有偏差,是否继续?")
					.setDoubleBtn(null, null, new MessageDialog.OnDoubleBtnClick() {
						@Override
						public void onClickLeft(View v) {
							start();
						}

						@Override
						public void onClickRight(View v) {
							commomUtil.showToast("当前GPS信号弱,请到室外开阔地带");
						}
					});
		}
	}

	// 暂停
	private void sportPause() {
		// Marks the latest point as paused and saves it so that redraws show gray from there. With
		// no points yet, only the buttons, clock and running flag change.
		isBack = false;
		if (SportConfig.points.size() > 0) {
			SportConfig.points.get(SportConfig.points.size() - 1).sportModel.isPause = 1;
			// 更新状态
			lastSportModel = SportConfig.points.get(SportConfig.points.size() - 1).sportModel;
			lastSportModel.setIsPause(1);
			sportDBManager.updateSportState(lastSportModel);
		}
		initBtn(PAUSE);
		pauseTimer();
		// 暂停
		SportService.SportConfig.isRunning = false;
		speak("pause");
	}

	// 继续
	private void sportContinue() {
		// Restores the Pause button, sets the service running, plays the cue and restarts the
		// clock; step counting is restarted by the caller.
		isBack = false;
		initBtn(START);
		SportService.SportConfig.isRunning = true;
		speak("resumed");
		startTimer();
	}

	// 停止
	private void sportStop() {
		// Three outcomes. With more than one point and distance on the last point, the run is
		// uploaded. A last point with zero distance, or a single point, deletes that run's rows
		// and resets. No points at all only resets.
		isBack = false;
		SportService.SportConfig.isRunning = false;
		if (SportService.SportConfig.points.size() > 1) {
			if (SportService.SportConfig.points
					.get(SportService.SportConfig.points.size() - 1)
					.getSportModel().getSumLoc() == 0) {
				commomUtil
						.showToast("系统未检测到您此次的运动信息!");
				// 删除之前的点
				sportDBManager.deleteBySportCode(SportConfig.points.get(
						SportConfig.points.size() - 1).getSportModel().sportCode);
				stopSport();
				resetByValue(true);
			} else {
				drawBitmap();
			}
		} else if (SportService.SportConfig.points.size() == 1) {
			commomUtil
					.showToast("系统未检测到您此次的运动信息!");
			// 删除之前的点
			sportDBManager.deleteBySportCode(SportConfig.points.get(
					SportConfig.points.size() - 1).getSportModel().sportCode);
			stopSport();
			resetByValue(true);
		} else {
			commomUtil
					.showToast("没有任何数据需要上传,请先检查您的GPS信号是否正常");
			stopSport();
			resetByValue(true);
		}
	}

	/**
	 * Runs only when no timer exists. The daemon Timer sends a tick to handlerTime after 100 ms
	 * and then every 100 ms.
	 */
	private void startTimer() {
		if (timers == null) {
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
						if (msg == null) {
							msg = new Message();
						} else {
							msg = Message.obtain();
						}
						msg.what = 0;
						handlerTime.sendMessage(msg);
					}
				};
			}
			timers = new Timer(true);
			timers.schedule(task, 100, 100);
		}
	}

	/**
	 * Cancels and nulls both the task and the timer so that startTimer builds new ones. A
	 * cancelled TimerTask cannot be scheduled again. Pending ticks are removed so that the display
	 * stops at once.
	 */
	private void pauseTimer() {
		task.cancel();
		task = null;
		timers.cancel();
		timers.purge();
		timers = null;
		handlerTime.removeMessages(0);
	}

	Dialog uploadNewValue;

	/**
	 * 上传最新数据
	 */
	private void uploadNewValue() {

		// Failure to show the loading dialog is ignored, and the upload proceeds without it.
		try {
			uploadNewValue = BaseMethodUtil.showDialogLoad(this);
		} catch (Exception e) {

		}

		app.executorService.execute(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();

				// 清空list
				lastSportModels.clear();
				// Copies the service points on a worker. sportStop only reaches this path with
				// more than one point, so the last index below exists.
				for (PointModel pointModel : SportConfig.points) {
					lastSportModels.add(pointModel.sportModel);
				}
				// 轨迹json
				int size = lastSportModels.size();
				// The final point gets isPause 100, the finished mark that startHandler checks.
				// The same object is saved to the DB after a successful upload.
				lastSportModels.get(size - 1).setIsPause(100);
				String record = gson.toJson(lastSportModels);
				msg.obj = record;
				handlerNewSport.sendMessage(msg);
			}
		});
	}

	private Handler handlerNewSport = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Builds the request as a sequence of XML-tagged fields. Start, end, duration, end
			// place and distance come from lastSportModel, runStart from the first uploaded point,
			// and the JSON track is inserted as-is inside the record tag.
			String record = msg.obj.toString();
			long startTime = lastSportModel.sportCode;
			long endTime = lastSportModel.lastTime;
			String runStart = lastSportModels.get(0).lastPlace;
			String runEnd = lastSportModel.lastPlace;
			long runTime = lastSportModel.sumTime;
			double distance = lastSportModel.sumLoc;

			StringBuilder strXml = new StringBuilder();
			strXml.append("<opType>addSportsDiaryRecord</opType>").append(
					"<userId>" + userId + "</userId>");
			strXml.append("<startTime>" + startTime + "</startTime>").append(
					"<endTime>" + endTime + "</endTime>");
			strXml.append("<runTime>" + runTime + "</runTime>").append(
					"<runStart>" + runStart + "</runStart>");
			strXml.append("<runEnd>" + runEnd + "</runEnd>").append(
					"<distance>" + distance + "</distance>").append(
					"<record>" + record + "</record>");
			strXml.append("<sportImage></sportImage>");

			// The CcHandler receives the loading dialog. Without network, a retry dialog offers
			// upload again (left), nothing (centre), or discarding the run's rows and resetting
			// (right).
			baseInterface.getCcObjectInfo("", strXml.toString(),
					new Sport(), new CcHandler(uploadNewValue) {
						@Override
						public void hasNoNet() {
							new MessageDialog(SportMainActivity.this)
									.setDialogTitle(
											"上传失败,是否继续上传?").setThreeBtn(
											null, null, new com.runner.org.util.view.MessageDialog.OnThreeBtnClick() {

												@Override
												public void onClickLeft(View v) {
													uploadNewValue();
												}

												@Override
												public void onClickCenter(
														View v) {
												}

												@Override
												public void onClickRight(View v) {
													sportDBManager.deleteBySportCode(SportConfig.points.get(SportConfig.points.size() - 1).getSportModel().sportCode);
													stopSport();
													resetByValue(true);
												}
											});
						}

						@Override
						public void dealMessage(Message msg) {
							sport = (Sport) msg.obj;
							// A null result is treated as code 99. Code 0 saves the finished
							// point, opens the run detail screen, stops steps and the service, and
							// closes this screen. Code 99 shows the same retry dialog as the
							// no-network case. Any other code falls through the switch with no
							// action.
							msg.what = Integer
									.parseInt(sport == null ? "99"
											: sport.getRt());
							switch (msg.what) {
							case 0:
								sportDBManager.updateSportState(lastSportModels
										.get(lastSportModels.size() - 1));
								lastSportModel = lastSportModels.get(lastSportModels.size() - 1);
								commomUtil
										.showToast("上传成功...");
								initBtn(DEFAULT);
								Intent intent = new Intent(
										SportMainActivity.this,
										MineSportInfoPagerActivity.class);
								intent.putExtra("sport", sport);
								startActivity(intent);
								stopSport();
								stopService(new Intent(SportMainActivity.this,
										SportService.class));
								finish();
								break;
							case 99:
								new MessageDialog(SportMainActivity.this)
										.setDialogTitle(
												"上传失败,是否继续上传?")
										.setThreeBtn(
												null,
												null,
												new com.runner.org.util.view.MessageDialog.OnThreeBtnClick() {

													@Override
													public void onClickLeft(
															View v) {
														uploadNewValue();
													}

													@Override
													public void onClickCenter(
															View v) {
													}

													@Override
													public void onClickRight(
															View v) {
														sportDBManager
																.deleteBySportCode(SportConfig.points
																		.get(SportConfig.points
																				.size() - 1)
																		.getSportModel().sportCode);
														stopSport();
														resetByValue(true);
													}
												});
								break;
							}
						}
					});
		}
	};

	/**
	 * Example: 3,725,000 ms is 3725 s, giving mSec 5, mMin 2, mHour 1 and mCount 50, and the text
	 * "01:02:05". Each part keeps the last two characters of "00" plus the number, so 5 becomes
	 * "05".
	 */
	private String getFormatTime(long millisecond) {
		long mTotalSecond = millisecond / 1000;
		mSec = mTotalSecond % 60;
		mMin = (mTotalSecond % 3600) / 60;
		mHour = (mTotalSecond / 3600);
		mCount = mSec * 10;

		String strSecond = ("00" + mSec)
				.substring(("00" + mSec).length() - 2);
		String strMinute = ("00" + mMin)
				.substring(("00" + mMin).length() - 2);
		String strHour = ("00" + mHour).substring(("00" + mHour)
				.length() - 2);
		return strHour + ":" + strMinute + ":" + strSecond;
	}

	// 开启计步
	private void startStep() {
		// Enables step editing before starting the counting service.
		StepDetector.isEdit = true;
		Intent stepService = new Intent(this, StepCounterService.class);
		startService(stepService);
	}

	// 暂停计步
	private void pauseSport() {
		// Stops the step service, disables step editing and clears the service running flag.
		Intent stepService = new Intent(this, StepCounterService.class);
		stopService(stepService);
		StepDetector.isEdit = false;
		SportService.SportConfig.isRunning = false;
	}

	// 停止计步
	private void stopSport() {
		// Stops the step service, clears the step count and wipes every service value, ending the
		// run's recorded state.
		Intent stepService = new Intent(this, StepCounterService.class);
		stopService(stepService);
		StepDetector.clearStep(false);
		SportService.SportConfig.clearAllValue();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. It shows a reminder unless isBack is true; in that case
		// it clears SportConfig.FLAG, stops steps and the location service, and closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isBack) {
				showToast("请点击暂停按钮,并结束运动");
			} else {
				SportConfig.FLAG = false;
				stopSport();
				stopService(new Intent(SportMainActivity.this,
						SportService.class));
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
