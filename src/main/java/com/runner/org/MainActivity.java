/*
 * Records a run on a Baidu map. onCreate starts and configures the location client shared through
 * the application object, hides zoom and image children of the map, then shows a progress dialog
 * while a background thread polls the static ImageLoaderApp coordinates. Each poll message reaches
 * handler on the main thread, which closes the dialog and calls initBaiduView. That method updates
 * the GPS icon, centres the map on the first refresh, moves the location marker and, while
 * recording with statu 1, calls initDrawBaiduLocationView to extend the track and the distance.
 * The start button switches recording on and off, and points, indexNum and sumKValue carry over
 * between refreshes.
 */
package com.runner.org;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.runner.org.application.ImageLoaderApp;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {
    //启动按钮
    private ImageView btnStart;
    /**
     * 百度地图
     */
    // 地图相关
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    private LocationClient mLocationClient;
    // 定位相关
    private com.baidu.mapapi.map.MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * isOpenLocation is the recording flag that the start button toggles, and isFirstOpenMain
     * limits the centring and zoom to the first map refresh.
     */
    private boolean isOpenLocation = false, isFirstOpenMain = false; //判断是否启动轨迹
    private List<BitmapDescriptor> customList = new ArrayList<BitmapDescriptor>();
    /**
     * Holds the drawn track. The first recorded refresh seeds it with two copies of the same spot,
     * so a size above one means a track exists.
     */
    private List<LatLng> points = new ArrayList<LatLng>();


    /**
     * 运行统计
     */
    // 计时器
    private Chronometer timer;

    //字体
    private Typeface fontFace;

    //里程值
    private TextView locValue,
            t2, t4, t6;
    double loc = 0; //新坐标和老坐标距离
    /**
     * Multiplier for the 50 m acceptance radius used when a new point is judged.
     */
    private int indexNum = 1; //定点算法
    /**
     * Total distance in kilometres. DistanceUtil gives metres, which are divided by 1000 before
     * being added.
     */
    private double sumKValue = 0; //总里程数
    /**
     * Only formatted into kmValue during setup, where its starting value of 0 shows as 0.0.
     */
    private double sumTValue = 0;
    private TextView kaValue; //卡路里
    private TextView kmValue;

    //GPS信号
    private ImageView gpsValue; //手机信号显示
    private ProgressDialog dialog;

    /**
     * Two decimals, so a total of 1.234 km shows as 1.23. df1 below keeps one decimal.
     */
    private DecimalFormat df = new DecimalFormat("#0.00");
    private DecimalFormat df1 = new DecimalFormat("#0.0");

    /**
     * Created on the main thread as a field of the activity, so handleMessage runs there and may
     * touch views and the map even though the poller thread sends the messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog.cancel();
            initBaiduView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client belongs to the application object, so the same instance serves every screen
        // that reads it. initLocation then sets its options.
        mLocationClient = ((ImageLoaderApp) getApplication()).mLocationClient;
        mLocationClient.start();
        initLocation();
        setContentView(R.layout.activity_main);
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
        //去掉缩放按钮，和logo
        int count = mMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls || child instanceof ImageView)
                child.setVisibility(View.GONE);
        }
        // The poller sleeps 5 s before its first check, and initBaseView runs right after this in
        // onCreate. So gpsValue and the other views exist before initBaiduView can use them.
        loadGps();
        initBaseView();
    }

    private void initBaseView() {
        //启动按钮
        btnStart = (ImageView) findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);

        //计时器
        timer = (Chronometer) findViewById(R.id.chronometer);
        // One font loaded from assets is applied to the timer and every figure on screen.
        fontFace = Typeface.createFromAsset(getAssets(), "Haettenschweiler.TTF");
        timer.setTypeface(fontFace);

        //里程
        locValue = (TextView) findViewById(R.id.locValue);
        locValue.setTypeface(fontFace);
        locValue.setText(df.format(sumKValue));

        t2 = (TextView) findViewById(R.id.t2);
        t2.setTypeface(fontFace);
        t4 = (TextView) findViewById(R.id.t4);
        t4.setTypeface(fontFace);
        t6 = (TextView) findViewById(R.id.t6);
        t6.setTypeface(fontFace);
        kaValue = (TextView) findViewById(R.id.kaValue);
        kaValue.setTypeface(fontFace);
        kaValue.setText("0.00");
        kmValue = (TextView) findViewById(R.id.kmValue);
        kmValue.setTypeface(fontFace);
        kmValue.setText(df1.format(sumTValue));
        gpsValue = (ImageView) findViewById(R.id.gpsValue);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStart:
                if (!isOpenLocation) {
                    sumKValue = 0; //总里程数
                    locValue.setText(df.format(sumKValue));
                    // Setting the base to the current elapsed time makes the chronometer count
                    // again from 00:00 on each start.
                    timer.setBase(SystemClock.elapsedRealtime());
                    timer.start();
                    isOpenLocation = true;
                    btnStart.setImageResource(R.mipmap.stop);
                } else {
                    timer.stop();
                    isOpenLocation = false;
                    btnStart.setImageResource(R.mipmap.go);
                    // Clearing the overlays and replacing the list makes the next start seed a
                    // fresh track. The distance total stays on screen until then. Before the first
                    // refresh there is no map yet and nothing drawn to clear.
                    if (mBaiduMap != null) mBaiduMap.clear();
                    points = new ArrayList<LatLng>();
                }
                break;
            default:
                break;
        }
    }

    private void loadGps() {
        // Indeterminate dialog that stays up until the first handler message cancels it.
        dialog = ProgressDialog.show(MainActivity.this, "亲~~~", "正在获取您在哪~~", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 中断后继续轮询，页面关闭后结束
                while (!isDestroyed()) {
                    try {
                        for (; !isDestroyed(); ) {
                            Thread.sleep(5000);
                            // Checks every 5 s. Once both coordinates are positive, it posts a
                            // message on every pass until the screen closes. Each message
                            // refreshes the map.
                            if (!isDestroyed() && ImageLoaderApp.lat > 0 && ImageLoaderApp.lon > 0) {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void initDrawBaiduLocationView() {
        LatLng pt;
        // A stored point is only judged against the last one when a track already exists.
        // Otherwise the else branch seeds it.
        if (points.size() > 1) {
            pt = points.get(points.size() - 1);
            // The fix must differ from the last point in both latitude and longitude and both
            // values must be positive. Any other fix counts as a skipped tick.
            if (pt.latitude != ImageLoaderApp.lat && pt.longitude != ImageLoaderApp.lon && ImageLoaderApp.lat > 0 && ImageLoaderApp.lon > 0) {
                LatLng cur_point = new LatLng(ImageLoaderApp.lat, ImageLoaderApp.lon); //当前点
                //计算远点距离算法
                loc = DistanceUtil.getDistance(cur_point, pt);
                // The acceptance radius grows by 50 m per skipped tick. After two skips indexNum
                // is 3, so a jump under 150 m is stored and resets it to 1. Only a stored point
                // adds its distance to the total; a refused one counts as a skip.
                if (loc < indexNum * 50) {
                    indexNum = 1;
                    // Metres become kilometres, so a 40 m step adds 0.04 to the total.
                    sumKValue += loc / 1000;
                    locValue.setText(df.format(sumKValue));
                    Log.e("hhh:", "添加了");
                    points.add(cur_point);
                } else {
                    indexNum += 1;
                }
            } else {
                indexNum += 1;
            }
        } else {
            // The same location is stored twice, so the polyline has two points to draw on the
            // first recorded refresh.
            pt = new LatLng(ImageLoaderApp.lat, ImageLoaderApp.lon);
            points.add(pt);
            pt = new LatLng(ImageLoaderApp.lat, ImageLoaderApp.lon);
            points.add(pt);
        }
        // The whole list is drawn again as a new 10-pixel polyline in a translucent orange colour.
        OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFD6B1B).points(points);
        // Overlays pile up on each refresh until the stop branch of onClick clears the map.
        mBaiduMap.addOverlay(ooPolyline);
    }

    public void initBaiduView() {
        Log.e("hehe", ImageLoaderApp.statu + "");
        // A statu of 0 shows the gpsValue icon and any other value hides it.
        if (ImageLoaderApp.statu == 0) {
            gpsValue.setVisibility(View.VISIBLE);
        } else {
            gpsValue.setVisibility(View.GONE);
        }
        LatLng center_point = new LatLng(ImageLoaderApp.lat, ImageLoaderApp.lon);
        Log.e("hhx", ImageLoaderApp.lat + "aa");
        Log.e("hhy", ImageLoaderApp.lon + "aa");
        // Assigned on every refresh, and from then on onClick's null check finds a map to clear.
        mBaiduMap = mMapView.getMap();
        if (!isFirstOpenMain) {
            MapStatus mMapStatus = new MapStatus.Builder().target(center_point).zoom(16).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
            isFirstOpenMain = true;
        }
        mBaiduMap.setMyLocationEnabled(true);
        // The marker uses re as its accuracy radius and a fixed direction of 100.
        MyLocationData locData = new MyLocationData.Builder().accuracy(ImageLoaderApp.re).direction(100).latitude(ImageLoaderApp.lat).longitude(ImageLoaderApp.lon).build();
        mBaiduMap.setMyLocationData(locData);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, false, null);
        mBaiduMap.setMyLocationConfigeration(config);
        // Points are only added while recording and with statu 1. In every other case, including
        // when recording is off, the weak-signal toast appears instead.
        if (isOpenLocation && ImageLoaderApp.statu == 1) {
            initDrawBaiduLocationView();
            Log.e("hhh", "已经启动记录");
            Log.e("hhh", points.size() + "");
            Toast.makeText(this, ImageLoaderApp.lat + "," + ImageLoaderApp.lon, Toast.LENGTH_SHORT).show();
        } else {
            showToast("Gps信号很弱,弱，弱~~~");
        }
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度,默认值gcj02
        int span = 1000;
        // With a 1000 ms span the SDK updates the shared coordinates about once a second, so each
        // 5 s poll sees the latest of several fixes.
        option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开GPS
        option.setLocationNotify(true);//设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false); //设置定位SDK是否当kill时杀死service
        option.SetIgnoreCacheException(false); //设置是否收集crash信息，默认收集
        option.setEnableSimulateGps(false); //设置是否需要过滤GPS仿真结果，默认需要

        // The options take effect only once they are handed to the client here.
        mLocationClient.setLocOption(option);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is released here, and the poller thread ends at its next isDestroyed check.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first visit onCreate has already started the client, and this call starts it
        // again.
        mLocationClient.start(); //onStop 停止后回到页面时重新定位
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here pauses location updates while the screen is hidden, until onResume starts
        // them again.
        mLocationClient.stop(); //这个也要停止
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
