/*
 * Runs a started Android service that tracks a run. A location listener keeps the newest fix in
 * the static SportConfig fields, and a pool thread reads that snapshot every three seconds,
 * filters it, saves accepted points to the database and the in-memory path, and broadcasts intents
 * so screens can redraw. SportService.start must be called first, because it sets the user ID and
 * the database manager that saveGps and onDestroy use. Each new whole kilometre queues a spoken
 * summary, built as a list of asset clip names and played one clip after another by chained
 * MediaPlayer instances. onDestroy clears FLAG, which ends the sampling loop, and resets the
 * shared run state.
 */
package com.runner.org.sport.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.sport.PointModel;
import com.runner.org.sport.SportDBManager;
import com.runner.org.sport.SportMainActivity;
import com.runner.org.sport.SportModel;
import com.runner.org.util.stepcounter.StepDetector;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SportService extends Service {

	/**
	 * Run state shared by the location callback, the sampling thread and any screen that reads it;
	 * every field is static, so all readers see a single run.
	 */
	public static class SportConfig {
		/**
		 * 是否获取坐标
		 */
		public static Boolean FLAG = false;
		/**
		 * 跑步状态
		 */
		public static Boolean isRunning = false;
		/**
		 * 坐标状态
		 */
		public static int statu = 0;
		/**
		 * 坐标精度
		 */
		public static float re = 0;
		/**
		 * 纬度
		 */
		public static double lat = 0;
		/**
		 * 经度
		 */
		public static double lon = 0;
		/**
		 * 海拔
		 */
		public static double altitude = 0;
		/**
		 * 当前位置
		 */
		public static String pointPlace = "";
		/**
		 * 坐标码
		 */
		public static int statu_name;
		/**
		 *  运动编号
		 */
		public static long sportCode = 0;
		/**
		 *  运动开始时间
		 */
		public static long startTime = 0;
		/**
		 * 运动总时长
		 */
		public static long sumTime = 0;
		/**
		 * 运动累计公里
		 */
		public static double sumKMValue = 0;
		public static double sumKAValue = 0;
		/**
		 * 运动累计速度
		 */
		public static double sumSpeedValue = 0;
		/**
		 * 坐标集合
		 */
		public static List<PointModel> points = new ArrayList<PointModel>();
		/**
		 * 最新记录的坐标
		 */
		public static SportModel defaultSportModel = null;
		/**
		 * 已经播报过的公里数集合
		 */
		public static List<Integer> numbers = new ArrayList<Integer>();

		/**
		 * 定位时清空
		 */
		public static void clearBaiduValue() {
			// statu 0 makes saveGps reject moving points until the listener reports a usable fix
			// again, and the error code makes the stored label read as an error point.
			statu = 0;
			statu_name = BDLocation.TypeServerError;
			// Zero coordinates fail the positive lat and lon checks in saveGps, so no point is
			// recorded from a cleared snapshot.
			lat = 0;
			lon = 0;
			altitude = 0;
			pointPlace = "";
		}
		
		/**
		 * 数值计算精度
		 */
		public static DecimalFormat locDf = new DecimalFormat("#0.00");
		/**
		 * kmDf keeps one decimal place; kaDf below rounds to a whole number, and drawNumber uses
		 * it to turn metres into an integer divisor.
		 */
		public static DecimalFormat kmDf = new DecimalFormat("#0.0");
		public static DecimalFormat kaDf = new DecimalFormat("#0");

		/**
		 * 清空所有数据
		 */
		public static void clearAllValue() {
			// Resets only the run totals and the path; the location snapshot and FLAG keep their
			// values, so the sampling loop stays alive but idles because isRunning is false.
			isRunning = false;
			// An empty points list makes the next accepted fix in saveGps take the first-point
			// path and broadcast drawStart.
			points.clear();
			// Clearing numbers lets kilometre announcements play again in a new run.
			numbers.clear();
			defaultSportModel = null;
			sportCode = 0;
			startTime = 0;
			sumTime = 0;
			sumKMValue = 0;
			sumKAValue = 0;
			sumSpeedValue = 0;
		}
	}

	public static final String TAG = "SportService";

	/** 运动数据库 */
	static SportDBManager manager;
	/**
	 * Created once in startThread with three threads; it runs the sampling loop and each queued
	 * kilometre announcement.
	 */
	ExecutorService service = null;
	/** 定位 */
	LocationClient mLocClient;
	public MyLocationListener myListener = new MyLocationListener();
	/** 发送消息 */
	private NotificationManager mNM;
	/** 线程 */
	Thread threadTime, threadGps;
	/** 运动定时 */
	int timeCount = 1000, gpsCount = 3000;
	/** 运动定时 */
	int timeTemp = 0, maxTimeTemp = 30000;
	/** 是否处理坐标 */
	boolean isGetPoint = true;
	/** 消息 */
	Notification notification;

	/** 用户ID */
	public static String userId;
	/** 位置描述 */
	public static String distance = null;
	private PowerManager.WakeLock wakeLock;

	/**
	 * 开启定位
	 */
	public void registerGPS() {
		// The client is built and configured only on the first call; later calls from repeated
		// onStartCommand only restart it if it is stopped.
		if (mLocClient == null) {
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
			option.setAddrType("all");// 设置返回的位置,不设置不会返回位置
			// The 3000 ms scan span matches gpsCount, so about one fresh fix arrives per sampling
			// tick.
			option.setScanSpan(3000);// 设置发起定位请求的间隔时间为，不能小于1000ms
			option.setOpenGps(true);// 使用GPS
			option.setIsNeedLocationDescribe(true);// 返回位置描述
			option.setIgnoreKillProcess(false);// 杀死线程后停止定位
			option.SetIgnoreCacheException(false);// 收集崩溃日志
			option.setEnableSimulateGps(true);
			mLocClient.setLocOption(option);
			try {
				// Blocks the calling thread for one second before start is called; onStartCommand
				// calls this on the service's main thread.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	/**
	 * Whole kilometres of the latest point, written by drawNumber and read again when the queued
	 * announcement runs, so the announcement uses the value at run time.
	 */
	int locsHead;

	/**
	 * 开启服务
	 * 
	 * @param context
	 */
	public static void start(Context context, String userIds) {
		// Both statics must be set before the service runs, since saveGps reads userId and
		// manager, and onDestroy closes manager.
		userId = userIds;
		manager = new SportDBManager(context);
		Intent startGpsServer = new Intent(context, SportService.class);
		context.startService(startGpsServer);
	}

	/**
	 * 定时处理当前坐标并保存到数据库
	 */
	private void saveGps() {
		// A call does nothing while isGetPoint is false; it is cleared while a sample is being
		// processed.
		if (isGetPoint) {
			timeTemp++;
			// With gpsCount 3000 and maxTimeTemp 30000 this holds when timeTemp reaches 10 (30000
			// > 29999), so every tenth tick, about every 30 seconds, sends updateAllPoint instead
			// of sampling a point.
			if (timeTemp * gpsCount > maxTimeTemp - 1) {
				if (SportConfig.points.size() > 0) {
					Log.i(TAG, "updateAllPoint");
					sendBroadcast(new Intent("updateAllPoint"));
				}
				timeTemp = 0;
				isGetPoint = true;
			} else {
				isGetPoint = false;
				// The shared fields are copied into locals, so the checks below read fixed values
				// rather than the live fields the listener keeps writing.
				int statu = SportConfig.statu;
				String statuName = "";
				int statuCode = SportConfig.statu_name;
				// The label goes into spare4 with the raw code; any code other than GPS, network
				// or offline is recorded as an error point.
				switch (statuCode) {
				case BDLocation.TypeGpsLocation:
					statuName = "GPS定位结果";
					break;
				case BDLocation.TypeNetWorkLocation:
					statuName = "网络定位结果";
					break;
				case BDLocation.TypeOffLineLocation:
					statuName = "离线定位结果";
					break;
				default:
					statuName = "定位错误点";
					break;
				}
				float re = SportConfig.re;
				double lat = SportConfig.lat;
				double lon = SportConfig.lon;
				double altitude = SportConfig.altitude;
				Long currTime = System.currentTimeMillis();
				int size = SportConfig.points.size();
				if (SportConfig.FLAG && SportConfig.isRunning) {
					LatLng currLatlng = new LatLng(lat, lon);
					NewLatlng currLatlng1 = new NewLatlng(currLatlng.latitude,
							currLatlng.longitude);
					// The first point uses a looser accuracy limit (radius under 51) than later
					// points (under 26) and has no distance check, since there is no earlier
					// point.
					if (size == 0) {
						if (currLatlng1.lat > 0 && currLatlng1.lon > 0
								&& currLatlng1.lat != Double.MIN_VALUE
								&& currLatlng1.lon != Double.MIN_VALUE
								&& re < 51) {
							SportModel currSportModel = new SportModel();
							currSportModel.sportCode = SportConfig.sportCode;
							currSportModel.userId = userId;
							currSportModel.lat = currLatlng1.lat;
							currSportModel.lon = currLatlng1.lon;
							currSportModel.isPause = 0;
							currSportModel.sumLoc = SportConfig.sumKMValue;
							currSportModel.lastTime = currTime;
							currSportModel.lastPlace = "精度为:" + re;
							// The first point's elapsed time is measured from the run's start
							// time; the next point counts on from this point's time.
							currSportModel.sumTime = currTime - SportConfig.startTime;
							currSportModel.spare1 = "0";
							currSportModel.spare2 = altitude + "";
							currSportModel.spare3 = "0";
							currSportModel.spare4 = "坐标码:" + statuCode + ";坐标为:" + statuName;
							// Only a positive database ID adds the point to memory; drawStart is
							// broadcast even when the insert fails.
							int id = manager.add(currSportModel);
							if (id > 0) {
								SportConfig.defaultSportModel = currSportModel;
								PointModel currPointModel = new PointModel(currSportModel, currLatlng, currLatlng1);
								SportConfig.points.add(currPointModel);
							}
							sendBroadcast(new Intent("drawStart"));
						}
						isGetPoint = true;
					} else {
						Intent intent = null;
						// The newest stored point is the reference: distance, elapsed time and
						// totals all continue from it.
						PointModel firstPointModel = SportConfig.points.get(size - 1);
						LatLng firstLatlng = firstPointModel.latLng;
						NewLatlng firstLatlng1 = firstPointModel.newLatlng;
						SportModel firstSportModel = firstPointModel.sportModel;
						LatLng currLatlng2 = new LatLng(lat, lon);
						NewLatlng currLatlng11 = new NewLatlng(currLatlng2.latitude, currLatlng2.longitude);
						Long firstSumTime = firstSportModel.sumTime;
						Long firstLastTime = firstSportModel.getLastTime();
						double firstSumLoc = firstSportModel.sumLoc;
						// New points always get isPause 0 here, so the paused branch runs only
						// when the last point in the list carries a nonzero isPause.
						boolean isNotPause = firstSportModel.isPause == 0;
						if (currLatlng11.lat != Double.MIN_VALUE
								&& currLatlng11.lon != Double.MIN_VALUE
								&& re < 26
								&& currLatlng11.lat > 0
								&& currLatlng11.lon > 0) {
							SportModel currSportModel = new SportModel();
							currSportModel.sportCode = firstSportModel.sportCode;
							currSportModel.userId = firstSportModel.userId;
							currSportModel.lat = currLatlng11.lat;
							currSportModel.lon = currLatlng11.lon;
							currSportModel.isPause = 0;
							currSportModel.lastTime = currTime;
							currSportModel.lastPlace = "精度为:" + re;
							currSportModel.spare1 = "0";
							currSportModel.spare2 = altitude + "";
							currSportModel.spare3 = StepDetector.CURRENT_SETP + "";
							currSportModel.spare4 = "坐标码:" + statuCode + ";坐标为:" + statuName;
							// Straight-line metres between the previous fix and the current one.
							double loc = DistanceUtil.getDistance(firstLatlng, currLatlng2);
							Long time;
							double maxLoc, maxLoc1;
							if (isNotPause) {
								// Elapsed time counts from the previous point's lastTime, which
								// every accepted point sets.
								time = currTime - firstLastTime;
								// time is a Long, so the division truncates to whole seconds
								// before scaling: 3500 ms gives 3 * 8 = 24 metres, a cap of 8
								// metres per whole second.
								maxLoc = time / 1000 * 8;
								maxLoc1 = time / 1000 * 0.5;
								/**
								 * 有速度，有坐标，运动
								 */
								if (statu == 0 || !(loc <= maxLoc) || !(loc > 0)) {
									isGetPoint = true;
									return;
								}
								currSportModel.sumLoc = firstSumLoc + loc;
								currSportModel.sumTime = firstSumTime + time;
							} else {
								/**
								 * 有速度，有坐标，暂停
								 */
								if (statu == 0 || !(loc > 0)) {
									isGetPoint = true;
									return;
								}
								// While paused, totals are copied from the previous point and
								// lastTime is this point's, so paused time and distance are not
								// counted.
								currSportModel.sumLoc = firstSumLoc;
								currSportModel.sumTime = firstSumTime;
							}
							// Totals are published before the insert, and the insert result is not
							// checked here, so the point is kept in memory either way.
							SportConfig.sumKMValue = currSportModel.sumLoc;
							SportConfig.sumTime = currSportModel.sumTime;
							manager.add(currSportModel);
							SportConfig.defaultSportModel = currSportModel;
							PointModel currPointModel = new PointModel(currSportModel, currLatlng2,
									currLatlng11);
							SportConfig.points.add(currPointModel);
							// Runs after the totals are set, so the kilometre check sees the new
							// distance.
							this.drawNumber(currSportModel);
							// drawPoint1 marks a moving segment and drawPoint2 a paused one; both
							// carry the previous and current NewLatlng so the receiver can draw
							// one segment.
							intent = new Intent(isNotPause ? "drawPoint1": "drawPoint2");
							intent.putExtra("newLatlng1", firstLatlng1);
							intent.putExtra("newLatlng2", currLatlng11);
							sendBroadcast(intent);
							isGetPoint = true;
						}
						isGetPoint = true;
					}
				}
			}
		}

	}
	
	/**
	 * 每满一公里语音播报运动数据
	 * @param sportModel
	 */
	private void drawNumber(SportModel sportModel){
		// sumLoc is in metres: 2350 gives 2.35 and locsHead 2, so kilometre 2 is announced once
		// and later points below 3000 m are not.
		Double km = sportModel.sumLoc/1000;
		locsHead = km.intValue();
		if(locsHead != 0){
			// numbers holds the kilometres already announced, so reaching the same kilometre again
			// only writes spare1 as 0.
			if(!SportConfig.numbers.contains(locsHead)) {
				sportModel.setSpare1("1");
				SportConfig.numbers.add(locsHead);
				// The summary is built and played on a pool thread, filling the shared listStrs
				// that speak() reads.
				service.execute(new Runnable() {
					@Override
					public void run() {
						listStrs.clear();
						listStrs.add("distance");
						addNumVoice(locsHead);
						listStrs.add("kilometre");
						
						// 用时
						listStrs.add("totalduration");
						addTime(sportModel.getSumTime() / 1000);
						
						// 平均速度
						listStrs.add("speed");
						// Metres per millisecond times 3600 is kilometres per hour: 2000 m in
						// 720000 ms gives 10.
						Double eq = sportModel.getSumLoc() / sportModel.getSumTime() * 3600;
						addNumVoice(eq.intValue());
						listStrs.add("kilometre");
						
						listStrs.add("lastkilometre");
						// Metres are rounded to a whole number, which is at least 1000 here;
						// milliseconds per metre equals seconds per kilometre, so 720000 / 2000 =
						// 360, spoken as 6 minute and judged by getSpeedValue.
						Long locsLong = Long.valueOf(SportConfig.kaDf.format(sportModel.getSumLoc()));
						Long sumTime = Long.valueOf(sportModel.getSumTime() + "");
						eq = (double) (sumTime / locsLong);
						addTime(eq.longValue());
						listStrs.add(getSpeedValue(eq.longValue()));
						
						speak();
					}
				});
			} else {
				sportModel.setSpare1("0");
			}
			// spare1 is written back for every point past the first kilometre: 1 on the point that
			// announces, 0 otherwise.
			manager.updateSportSpare1(sportModel);
		}
	}
	
	/**
	 * 添加时间到语音数据
	 * @param time
	 */
	private void addTime(long time) {
		// Splits seconds into hours, minutes and seconds and skips zero parts: 3725 gives 1 hour 2
		// minute 5 second, and 0 adds nothing.
		long hh = time / 3600;
		if (hh > 0) {
			addNumVoice(hh);
			listStrs.add("hour");
		}
		long mm = (time % 3600) / 60;
		if (mm > 0) {
			addNumVoice(mm);
			listStrs.add("minute");
		}
		long ss = time % 60;
		if (ss > 0) {
			addNumVoice(ss);
			listStrs.add("second");
		}
	}

	/**
	 * 添加数字到语音数据
	 * @param num
	 */
	private void addNumVoice(long num) {
		// Only 0 to 999 is voiced; larger numbers add no clips.
		if (num < 1000) {
			// The tens digit is added even when it is zero, so 305 gives 3, hundreds, 0, 5 and 340
			// gives 3, hundreds, 4, tens.
			if (num >= 100) {// 三位数
				listStrs.add("" + num / 100);
				listStrs.add("hundreds");
				listStrs.add("" + (num % 100) / 10);
				if((num % 100) / 10 > 0) {
					listStrs.add("tens");
				}
				if((num % 100) % 10 > 0) {
					listStrs.add("" + ((num % 100) % 10));
				}
			} else if (num < 100 && num > 9) {
				listStrs.add("" + ((num % 100) / 10));
				listStrs.add("tens");
				if(((num % 100) % 10) > 0) {
					listStrs.add("" + ((num % 100) % 10));
				}
			} else {
				listStrs.add("" + ((num % 100) % 10));
			}
		}
	}
	
	/**
	 * 不同速度返回不同的配音
	 * @param eq
	 * @return
	 */
	private String getSpeedValue(Long eq){
		// eq is seconds per kilometre, so larger values mean a slower pace; the ranges cover every
		// non-null value, so a clip name is always returned.
		String str = "";
		if(eq < 330){
			str = "secondlevel2";
		} else if(eq >= 330 && eq < 360){
			str = "firstlevel3";
		} else if(eq >= 360 && eq < 390){
			str = "secondlevel1";
		} else if(eq >= 390 && eq < 420){
			str = "firstlevel2";
		} else if(eq >= 420 && eq < 480){
			str = "secondlevel3";
		} else if(eq >= 480){
			str = "firstlevel1";
		}
		return str;
	}

	/**
	 * point is the index of the clip now playing and max the clip count; speak() resets both.
	 */
	int max = 0, point = 0;
	List<String> listStrs = new ArrayList<String>();

	/**
	 * Replaces the queued clips with the given names and plays them; with no arguments it does
	 * nothing.
	 */
	private void speak(String... strs) {
		if (strs.length > 0) {
			listStrs.clear();
			for (String str : strs) {
				listStrs.add(str);
			}
			speak();
		}
	}

	/**
	 * listStrs must hold at least one name, since the first clip is read at index 0.
	 */
	private void speak() {
		point = 0;
		max = listStrs.size();
		MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(onCompletionListener);
		speak(player, ImageLoaderApp.voiceName, listStrs.get(0));
	}

	/**
	 * Chains playback: each finished player is released and a new one plays the next name until
	 * point reaches max.
	 */
	MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
			point++;
			if (point < max) {
				MediaPlayer newplayer = new MediaPlayer();
				newplayer.setOnCompletionListener(onCompletionListener);
				speak(newplayer, ImageLoaderApp.voiceName, listStrs.get(point));
			}
		}
	};

	AssetFileDescriptor fileDescriptor = null;

	/**
	 * Clips are read from assets as audio3/<voiceName>/<name>.mp3; if one fails to open, its
	 * player is released and no completion fires, so the rest of the list is not played.
	 */
	private void speak(MediaPlayer player, String voiceName, String name) {
		try {
			fileDescriptor = getApplicationContext().getAssets().openFd(
					"audio3" + File.separator + voiceName + File.separator
							+ name + ".mp3");
			player.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
			player.prepare();
			player.start();
		} catch (IOException e) {
			player.release();
			e.printStackTrace();
		}
	}

	/**
	 * 开启线程
	 */
	private void startThread() {
		
		// Only the first start creates the pool, so repeated onStartCommand calls do not start a
		// second sampling loop.
		if (service == null) {
			service = Executors.newFixedThreadPool(3);
			/**
			 * 监听更新位置
			 */
			service.execute(new Runnable() {
				@Override
				public void run() {
					// The loop ends when FLAG is cleared in onDestroy. It also waits while not
					// running, so an idle or paused run does not keep a core busy.
					while (SportConfig.FLAG) {
						if (SportConfig.isRunning) {
							saveGps();
						}
						try {
							Thread.sleep(gpsCount);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("onBind");
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("onCreate");
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("onStartCommand");
		// FLAG must be true before startThread runs, or the sampling loop would exit at once.
		SportConfig.FLAG = true;
		registerGPS();
		startThread();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing FLAG ends the sampling loop after its current sleep.
		SportConfig.FLAG = false;
		SportConfig.isRunning = false;
		// manager is the static set by start, so start must have run first.
		manager.closeDB();
		stopForeground(true);
		mLocClient.stop();
		SportConfig.clearAllValue();
		Log.i(TAG, "onDestroy");
	}

	/**
	 * 显示消息
	 */
	private void showNotification() {
		// Rebuilt on each location callback while running; the ongoing, non-clearable notification
		// keeps the service in the foreground.
		CharSequence text = getText(R.string.app_name) + "正在运行";
		notification = new Notification(R.mipmap.logo, null, System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		Intent pedometerIntent = new Intent();
		// Tapping it reopens SportMainActivity, reusing an instance already at the top instead of
		// stacking a new one.
		pedometerIntent.setComponent(new ComponentName(this, SportMainActivity.class));
		pedometerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pedometerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pedometerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				pedometerIntent, 0);
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(text)
				.setContentText("跑步中...").setContentIntent(contentIntent).build();
		startForeground(123456, notification);
	}

	/**
	 * Receives every fix from the location client, publishes it into SportConfig for saveGps and
	 * broadcasts updates to screens.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			// statu becomes 1 only for GPS, network and offline results; every other code marks
			// the fix unusable, which makes saveGps drop moving points.
			SportConfig.statu_name = location.getLocType();
			if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
				SportConfig.statu = 1;
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
				sb.append("\nheight : ");
				sb.append(location.getAltitude());
				sb.append("\naltitude : ");
				sb.append(location.getAltitude());
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append("\ndescribe : ");
				sb.append("gps定位成功");

			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
				SportConfig.statu = 1;
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append("\noperationers : ");
				sb.append(location.getOperators());
				sb.append("\ndescribe : ");
				sb.append("网络定位成功");
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
				SportConfig.statu = 1;
				sb.append("\ndescribe : ");
				sb.append("离线定位成功，离线定位结果也是有效的");
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				SportConfig.statu = 0;
				sb.append("\ndescribe : ");
				sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				SportConfig.statu = 0;
				sb.append("\ndescribe : ");
				sb.append("网络不同导致定位失败，请检查网络是否通畅");
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				SportConfig.statu = 0;
				sb.append("\ndescribe : ");
				sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
			} else {
				SportConfig.statu = 0;
			}
			// This reads the coordinates stored by the previous callback, because the new ones are
			// written further down.
			if ((SportConfig.lat == Double.MIN_VALUE || SportConfig.lon == Double.MIN_VALUE)) {
				SportConfig.statu = 0;
				sb.append("\ndescribe : ");
				sb.append("获取坐标或海拔失败");
			}
			sb.append("\nlocationdescribe : ");
			sb.append(location.getLocationDescribe());// 位置语义化信息
			Log.i(TAG, sb.toString());

			// updateStatu is sent before the new fix is stored, so a receiver reading SportConfig
			// at once can still see the previous coordinates.
			sendBroadcast(new Intent("updateStatu"));

			SportConfig.lat = location.getLatitude();
			SportConfig.lon = location.getLongitude();
			SportConfig.altitude = location.getAltitude();
			SportConfig.re = location.getRadius();
			SportConfig.pointPlace = location.getAddrStr();
			distance = location.getLocationDescribe();

			// updateMap is sent only for positive coordinates, the same rule saveGps applies.
			if (SportConfig.lat > 0 && SportConfig.lon > 0
					&& SportConfig.lat != Double.MIN_VALUE
					&& SportConfig.lon != Double.MIN_VALUE) {
				sendBroadcast(new Intent("updateMap"));
			}
			// While running, the notification is refreshed on each fix; once not running, the
			// foreground state is dropped.
			if (SportConfig.FLAG && SportConfig.isRunning) {
				showNotification();
			} else if (!SportConfig.isRunning) {
				stopForeground(true);
			}
		}
	}
}
