/*
 * Shows one recorded run: it fills the summary text fields from the passed Sport object and draws
 * the run's track on a Baidu map. Once the map has loaded, track points come from the local
 * database by sport code or, if none are stored there, from a server request. A background task
 * splits the points into normal segments, gray paused segments, whole-kilometre marker points and
 * four extreme corner points; a main-thread handler then draws them and fits the camera. Sharing
 * snapshots the map, stacks the summary view under it, saves the image and opens the social list
 * screen. Marker bitmaps and descriptors are kept in lists and recycled in onDestroy.
 */
package com.runner.org.mine.sportinfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.runner.org.BaseInterface;
import com.runner.org.BaseInterfaceImpl;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.ShareModel;
import com.runner.org.entity.Sport;
import com.runner.org.mine.MineSocListActivity;
import com.runner.org.mine.RecordModel;
import com.runner.org.sport.SportDBManager;
import com.runner.org.sport.SportModel;
import com.runner.org.sport.service.SportService;
import com.runner.org.util.FileUtils;
import com.runner.org.util.base.BaseFragment;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.popup.PopShare;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运动记录详情界面
 */
public class MineSportInfoFragment extends BaseFragment{
    Dialog dialog;
    /**
     * Loading dialog for track drawing; checkData and drawLastGps each replace it, and the draw
     * handler dismisses the latest one.
     */
    Dialog dialogDraw;

    private ImageView back;
    private IWXAPI wxApi;
    /**
     * 运动记录信息传递过来的对象
     */
    private Sport sport=new Sport();
    /**
     * 网络请求集合条件
     */
    private Map<String,String> condition=null;
    private Typeface fontFace=null;
    /**
     * Passed as the result object to the record request and replaced by the parsed response in
     * getData.
     */
    private RecordModel recordModel=new RecordModel();
    /**
     * 百度地图控制
     */
    private MapView mMapView=null;
    private BaiduMap mBaiduMap=null;
    /**
     * Track points for this run, read from SportDBManager or parsed from the server's JSON record.
     */
    List<SportModel> listSportModel=new ArrayList<SportModel>();
    /**
     * Every track point of the current run, kept only so the four corner points can be found.
     */
    List<LatLng> listLatlng=new ArrayList<LatLng>();

    /**
     * 四个轮回坐标
     */
    LatLng latLng1;
    /**
     * Together with latLng1, these hold extremes: latLng1 has the largest longitude, latLng2 the
     * smallest, latLng3 the largest latitude and latLng4 the smallest; the handler fits the map to
     * all four.
     */
    LatLng latLng2;
    LatLng latLng3;
    LatLng latLng4;

    private MyLocationConfiguration.LocationMode  mCurrentMode;

    private TextView t3;
    private TextView t4;
    private TextView t5;
    private TextView t6;
    private TextView t7;
    private TextView t8;
    private TextView t9;
    private TextView t11;
    private TextView t13;

    /**
     * 数字图标坐标
     */
    List<SportModel> listPoint=new ArrayList<SportModel>();
    /**
     * 线段坐标 多个线段 mapDefault 正常线段 mapGray灰色线段
     */
    Map<String,List<LatLng>> latlngDefaultMap=new HashMap<String,List<LatLng>>();

    /**
     * Each gray entry is a two-point segment from a paused point to the point after it, keyed by
     * the decimal string of mapCodeGray. Normal entries in latlngDefaultMap grow point by point
     * under the key of mapCodeDefault.
     */
    Map<String,List<LatLng>> latlngGrayMap=new HashMap<String,List<LatLng>>();
    /**
     * 起点终点坐标
     */
    LatLng startLatlng=null;
    LatLng endLatlng=null;
    /**
     * 正常线段 灰色线段 code
     */
    int mapCodeDefault=0;
    /**
     * Both counters hold the key of the current or next segment; the draw handler resets them to
     * zero after drawing.
     */
    int mapCodeGray=0;
    /**
     * Handler created with no looper argument, so it runs on the thread that builds the fragment.
     * It draws what the background task in drawLastGps has prepared, after that task sends its
     * message.
     */
    private Handler getHandlerDrawAllPoint2=new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // The screen was left while the track was split; its map is gone (see onDestroy).
            if(mMapView==null){
                return;
            }

            // Removes overlays from any earlier draw before adding the new ones.
            mBaiduMap.clear();
            mBaiduMap=mMapView.getMap();
            // Start and end markers and all polylines, gray ones included, are drawn only when at
            // least one normal segment exists. A non-empty normal map means the list was
            // non-empty, so startLatlng and endLatlng were set.
            if(latlngDefaultMap.size()>0){

                //画起点
                drawMarker(startLatlng.latitude, startLatlng.longitude, R.mipmap.po, 16,0.5f, 1.0f);
                //画终点
                drawMarker(endLatlng.latitude, endLatlng.longitude, R.mipmap.poff, 16, 0.5f, 1.0f);

                // The one shared PolylineOptions gets each segment's points before it is added; a
                // segment with a single point is skipped because a line needs two.
                for(String str:latlngDefaultMap.keySet()){
                    if(latlngDefaultMap.get(str).size()>1){
                        ooPolylineDefault.points(latlngDefaultMap.get(str));
                        mBaiduMap.addOverlay(ooPolylineDefault);
                    }
                }
                // Clearing the points and counters here lets the next drawLastGps run build keys
                // from zero again.
                startLatlng=null;
                endLatlng=null;
                latlngDefaultMap.clear();
                mapCodeDefault=0;

                for(String str:latlngGrayMap.keySet()){
                    if(latlngGrayMap.get(str).size()>1){
                        ooPolylineGray.points(latlngGrayMap.get(str));
                        mBaiduMap.addOverlay(ooPolylineGray);
                    }
                }
                latlngGrayMap.clear();
                mapCodeGray=0;
            }

            // Adds the kilometre markers collected in listPoint.
            drawNumber();

            // A track without points sets no corners, so the camera stays where it is.
            if(latLng1!=null){
                // A box through the easternmost, westernmost, northernmost and southernmost points
                // covers the whole track.
                LatLngBounds bounds = new LatLngBounds.Builder()
                        .include(latLng1).include(latLng2)
                        .include(latLng3).include(latLng4)
                        .build();
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLngBounds(bounds);
                mBaiduMap.setMapStatus(u);
            }
            dialogDraw.dismiss();

        }
    };
    View view ;
    View viewSportAll;
    Bitmap newBitmap;
    List<Bitmap> bitmapsList=new ArrayList<Bitmap>();
    List<BitmapDescriptor>bitmapDescriptorList=new ArrayList<BitmapDescriptor>();
    List<String> numbers=new ArrayList<String>();
    BaseInterface baseInterface=new BaseInterfaceImpl();
    Context context;
    CommomUtil commomUtil;
    SportDBManager manager;
    Gson gson;
    /**
     * With this constructor, context, commomUtil, manager and gson stay null. initView, checkData,
     * getData, drawLastGps and the share flow all use them, so only the five-argument constructor
     * supplies what they need.
     */
    public MineSportInfoFragment(){

    }

    /**
     * Stores the shared helpers. The sport supplies the ids used in requests and the text shown in
     * initView.
     */
    @SuppressLint("ValidFragment")
    public MineSportInfoFragment(Context context,CommomUtil commomUtil,Sport sport,
                                 SportDBManager manager,Gson gson){
        this.context=context;
        this.commomUtil=commomUtil;
        this.manager=manager;
        this.gson=gson;
        this.sport=sport;
    }
    /**
     * 画线段
     */
    PolylineOptions ooPolylineDefault;
    /**
     * Both styles are built in lazyLoad with a width of 12: ooPolylineDefault in colour m1,
     * ooPolylineGray in gray. Each is reused for every segment of its kind.
     */
    PolylineOptions ooPolylineGray;


    /**
     * Nulling mMapView makes a draw message that arrives later return early. Every bitmap and
     * descriptor created for markers is recycled here.
     */
    @Override
    public void onDestroy() {

        mMapView.onDestroy();
        mMapView=null;
        for(BitmapDescriptor bitmapDescriptor:bitmapDescriptorList){
            bitmapDescriptor.recycle();
        }
        for(Bitmap bitmap:bitmapsList){
          bitmap.recycle();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // mMapView is null before initMap has run and after onDestroy.
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and reused if the view is created again.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_mine_sport_info, container, false);
        }
        // Sets the prepared flag before handing off to the base class's lazyLoads.
        isPrepared=true;
        lazyLoads();
        return view;
    }

    @Override
    protected void lazyLoad() {
        // The polyline styles must exist before initMap registers the load callback, since that
        // callback eventually leads to the handler that draws with them.
        ooPolylineDefault=new PolylineOptions().width(12).color(getResources().getColor(R.color.m1));
        ooPolylineGray=new PolylineOptions().width(12).color(Color.GRAY);
        initView(view);
        initMap(view);
    }


    /**
     * The local database is tried first. If it has rows for this sport code, the load dialog is
     * dismissed and the track is drawn. Otherwise the server is asked, and this dialog is handed
     * to CcHandler. Long.valueOf throws NumberFormatException for a non-numeric code.
     */
    private void checkData(){
        dialogDraw = BaseMethodUtil.showDialogLoad(context);
        listSportModel=manager.queryBySportCode(Long.valueOf(sport.getSportCode()));
        if(listSportModel.size()>0) {
            dialogDraw.dismiss();
            drawLastGps(listSportModel);
        }else{
            getData();
        }
    }

    private void getData(){

        //请求网络画线段，画数字图标
        String param="<opType>getRecordBySportId</opType><sportId>" +
                sport.getSportId()+
                "</sportId>";
        baseInterface.getCcObjectInfo("",param,recordModel,new CcHandler(dialogDraw){
            @Override
            public void hasNoNet() {

            }

            @Override
            public void dealMessage(Message msg) {
                recordModel=(RecordModel)msg.obj;
                // An rt of "0" counts as success. The record field is a JSON array that Gson turns
                // into SportModel objects through the TypeToken.
                if(recordModel!=null && "0".equals(recordModel.getRt())){
                    String strs=recordModel.getRecord();
                    Type type=new TypeToken<List<SportModel>>(){}.getType();
                    listSportModel=gson.fromJson(strs, type);
                    drawLastGps(listSportModel);
                }else{
                    commomUtil.showToast("获取地图记录信息失败,请重试");
                }
            }
        });
    }
    /**
     * 画灰色线段集合
     * 起点坐标
     * 终点坐标
     */
    private  void addGray(List<SportModel> list,int position,LatLng latLng){
        // Nothing is added for a one-point list or for the last point. Example: with three points
        // and position 1, a gray segment from point 1 to point 2 is stored under key "0" if it is
        // the first gray segment.
        if(list.size()>1) {
            if (position + 1 >= list.size()) {
            } else {
                List<LatLng> latlngGray = new ArrayList<LatLng>();
                latlngGray.add(latLng);
                SportModel sportModel = list.get(position + 1);
                latlngGray.add(new LatLng(sportModel.getLat(), sportModel.getLon()));
                latlngGrayMap.put(mapCodeGray+"",latlngGray);
                mapCodeGray++;
            }
        }
    }
    /**
     * 画线段集合
     */
    private  void addDefault(List<SportModel> list,LatLng latLng,boolean isNew){
        // isNew raises the counter first, so the first normal segment has key "1". Otherwise the
        // point is appended to the list under the current key, which is created if absent.
        // Example: A and B normal, C paused, D normal gives "1"=[A,B,C], gray "0"=[C,D] and
        // "2"=[D].
        if(list.size()>0) {
            List<LatLng> latlngDefault=null;
            if(isNew){
                mapCodeDefault++;
                latlngDefault=new ArrayList<LatLng>();
            }else {
                latlngDefault=latlngDefaultMap.get(mapCodeDefault+"");
                if(latlngDefault==null)
                    latlngDefault=new ArrayList<LatLng>();
            }
            latlngDefault.add(latLng);
            latlngDefaultMap.put(mapCodeDefault+"",latlngDefault);
        }
    }
     /**
     * 画线段，处理灰色
     */
    private void drawLastGps(final List<SportModel> list) {
        // A second loading dialog is shown here; the handler dismisses it after drawing.
        dialogDraw = commomUtil.showLoadDialog();
        // Runs on the ImageLoaderApp executor. The shared fields are written there and read by the
        // handler only after the message it sends at the end.
        ImageLoaderApp.getIns().executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Clears the results of any earlier run before this list is processed.
                latlngDefaultMap.clear();
                latlngGrayMap.clear();
                listLatlng.clear();
                listPoint.clear();
                numbers.clear();
                int size=list.size();
                for (int i = 0; i < size; i++) {
                    // Records the first point of each new whole kilometre for a marker.
                    drawNumber(list.get(i));
                    // The first point is the start and, in a one-point track, also the end.
                    if(i==0){
                        SportModel currModel = list.get(0);
                        LatLng currPt = new LatLng(currModel.lat, currModel.lon);
                        listLatlng.add(currPt);
                        startLatlng=new LatLng(currModel.lat, currModel.lon);
                        if(i==size-1){
                            endLatlng=new LatLng(currModel.lat, currModel.lon);
                        }
                        // A paused first point only starts a gray segment to point 1. A normal one
                        // opens the first normal segment.
                        if (1 == currModel.isPause) {//第一条是暂停
                            addGray(list, 0, currPt);
                        } else {
                            addDefault(list,currPt,true);
                        }
                    }else {
                        SportModel modelFirst = list.get(i - 1);
                        SportModel currModel = list.get(i);
                        LatLng currPt = new LatLng(currModel.lat, currModel.lon);
                        if(i==size-1){
                            endLatlng=new LatLng(currModel.lat, currModel.lon);
                        }
                        listLatlng.add(currPt);
                        // A paused point leads a gray segment to the next point. If the previous
                        // point was normal, this point also closes the normal run.
                        if (1 == currModel.isPause) {//暂停 ---
                            addGray(list, i, currPt);
                            if(modelFirst.isPause==0) {
                                addDefault(list,currPt,false);
                            }
                        } else {//非暂停 ----
                            // Normal after normal extends the current segment; normal after paused
                            // starts a new one.
                            if (modelFirst.isPause==0) {//非暂停--非暂停
                                 addDefault(list,currPt,false);
                            }else {//暂停--非暂停
                                 addDefault(list,currPt,true);
                            }
                        }
                    }
                }
                // Comparisons are strict, so on equal values the earlier corner point is kept.
                for(LatLng latLng:listLatlng){
                    if(latLng1==null){
                        latLng1=new LatLng(latLng.latitude,latLng.longitude);
                    }else{
                        if(latLng.longitude>latLng1.longitude){
                            latLng1=new LatLng(latLng.latitude,latLng.longitude);
                        }
                    }
                    if(latLng2==null){
                        latLng2=new LatLng(latLng.latitude,latLng.longitude);
                    }else{
                        if(latLng.longitude<latLng2.longitude){
                            latLng2=new LatLng(latLng.latitude,latLng.longitude);
                        }
                    }
                    if(latLng3==null){
                        latLng3=new LatLng(latLng.latitude,latLng.longitude);
                    }else{
                        if(latLng.latitude>latLng3.latitude){
                            latLng3=new LatLng(latLng.latitude,latLng.longitude);
                        }
                    }
                    if(latLng4==null){
                        latLng4=new LatLng(latLng.latitude,latLng.longitude);
                    }else{
                        if(latLng.latitude<latLng4.latitude){
                            latLng4=new LatLng(latLng.latitude,latLng.longitude);
                        }
                    }
                }
                // Hands drawing over to the main-thread handler.
                getHandlerDrawAllPoint2.sendEmptyMessage(0);
            }
        });
    }
    private void drawMarker(double lat,double lon ,int res, int index,float anchorX, float anchorY){

        LatLng ptEnd = new LatLng(lat,lon);
        // The bitmap and descriptor are kept so onDestroy can recycle them. An anchor of (0.5,
        // 1.0) puts the icon's bottom centre on the point; index is the z-order.
        Bitmap  bmp=BitmapFactory.decodeResource(getResources(),res);
        BitmapDescriptor bd= BitmapDescriptorFactory.fromBitmap(bmp);
        bitmapsList.add(bmp);
        bitmapDescriptorList.add(bd);
        MarkerOptions  options=new MarkerOptions().position(ptEnd).icon(bd)
                .zIndex(index).draggable(true);
        options.anchor(anchorX, anchorY);
        mBaiduMap.addOverlay(options);
    }
    /**
     * 记录图标位置
     * @param sportModel
     */
    private void drawNumber(SportModel sportModel){
        // sumLoc is divided by 1000 and truncated to whole kilometres. Example: 2350 gives 2.35,
        // then 2, and label "2" is added only once; anything under 1000 gives 0 and no marker.
        Double locForNumber=sportModel.sumLoc/1000.0;

        //画数字Marker
        int locsHead=locForNumber.intValue();
        if(locsHead==0){
            //当小于1公里时，不画
        }else {
            if(!numbers.contains(locsHead+"")) {
                numbers.add(locsHead+"");
                listPoint.add(sportModel);
            }
        }
    }
    /**
     * 画数字图标
     */
    private void drawNumber(){
        // numbers.get(i) is the label of listPoint.get(i), since both were appended together.
        for(int i=0;i<listPoint.size();i++){
            SportModel sportModel=listPoint.get(i);
            String locsHead=numbers.get(i);
            LatLng ptEnd = new LatLng(sportModel.lat,sportModel.lon);
            //仅仅为画数字的View，里面只有一个TextView
            LinearLayout linearLayout=new LinearLayout(context);
            // Each label is a 70x70 TextView with the ff2 background and centred text.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(70,70);
            params.gravity=Gravity.CENTER;
            TextView textView=new TextView(context);
            textView.setBackgroundResource(R.mipmap.ff2);
            textView.setText(locsHead);
            textView.setTextColor(getResources().getColor(R.color.C03));
            textView.setGravity(Gravity.CENTER);
            linearLayout.addView(textView,params);
            // Measuring and laying out the off-screen layout gives it a size, so its drawing cache
            // holds the rendered label.
            linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            linearLayout.layout(0, 0, linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());
            linearLayout.buildDrawingCache();
            Bitmap bitmap=linearLayout.getDrawingCache();
            BitmapDescriptor bd= BitmapDescriptorFactory.fromBitmap(bitmap);
            bitmapsList.add(bitmap);
            bitmapDescriptorList.add(bd);
            MarkerOptions  options=new MarkerOptions().position(ptEnd).icon(bd)
                    .zIndex(16).draggable(true);
            // The label's centre sits on the point where that kilometre was reached.
            options.anchor(0.5f, 0.5f);
            mBaiduMap.addOverlay(options);
            numbers.add(locsHead+"");
        }
        // Empties the marker points so the next draw does not repeat them.
        listPoint.clear();

    }

    /* 自嗨位置 地图初始化
   */
    private void initMap(View view) {

        mMapView = (MapView) view.findViewById(R.id.bmapView);

        // Hides zoom and scale controls; then any ZoomControls or ImageView child of the map view
        // is hidden as well.
        mMapView.showZoomControls(false);// 隐藏缩放键
        //去掉百度地图自带的比例尺
        mMapView.showScaleControl(false);// 去掉比例尺
        int count = mMapView.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            //判断一下是否是一个ImageView  隐藏logo
            if (child instanceof ZoomControls || child instanceof ImageView) {
                child.setVisibility(View.GONE);

            }
        }
        //获取地图控制器BaiduMap
        mBaiduMap = mMapView.getMap();
        //开启地图定位图层
        mBaiduMap.setMyLocationEnabled(true);
        //显示当前位置的一些基本信息
        MyLocationData locData = new MyLocationData.Builder()
                // 设置定位数据的精度信息，单位：米
                .accuracy(SportService.SportConfig.re)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100)
                .latitude(SportService.SportConfig.lat)
                .longitude(SportService.SportConfig.lon).build();
        // 设置定位数据
        mBaiduMap.setMyLocationData(locData);
        // Location layer in normal mode, without direction and with the default icon, fed with the
        // values in SportService.SportConfig.
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        //自定义图标参数，定位图标样式LocationMode.NORMAL普通态、COMPASS罗盘态,自定义定位参数对象,是否显示方向信息,定位图层自定义样式参数（图标）
        MyLocationConfiguration config = new MyLocationConfiguration(
                mCurrentMode, false, null);
        //设置定位中心点图标（普通态、罗盘态、定位态图标）
        mBaiduMap.setMyLocationConfigeration(config);

        // Loading track data is deferred until the map reports it has loaded, so overlays are
        // added only after that.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                //当地图绘制、瓦片加载完毕之后将会回调此方法。如果开发者需要在地图加载完成后添加地图覆盖物，必须在此方法中执行覆盖物的添加操作。
                checkData();
            }
        });

    }

    private void initView(View view){
        viewSportAll= view.findViewById(R.id.sportAll);
        // Applies the font from assets to every summary field. t5 gets the font but no text here.
        fontFace = Typeface.createFromAsset(context.getAssets(), "39smooth.ttf");
        t3 = (TextView)view.findViewById(R.id.t3);
        t4 = (TextView)view.findViewById(R.id.t4);
        t5 = (TextView)view.findViewById(R.id.t5);
        t6 = (TextView)view.findViewById(R.id.t6);
        t7 = (TextView)view.findViewById(R.id.t7);
        t8 = (TextView)view.findViewById(R.id.t8);
        t9 = (TextView)view.findViewById(R.id.t9);
        t11 = (TextView)view.findViewById(R.id.t11);
        t13 = (TextView)view.findViewById(R.id.t13);
        t3.setTypeface(fontFace);
        t4.setTypeface(fontFace);
        t5.setTypeface(fontFace);
        t6.setTypeface(fontFace);
        t7.setTypeface(fontFace);
        t8.setTypeface(fontFace);
        t9.setTypeface(fontFace);
        t11.setTypeface(fontFace);
        t13.setTypeface(fontFace);
        t3.setText(sport.getRunTime());
        t4.setText(sport.getDistance());
        t6.setText(sport.getYearTime());
        t7.setText(sport.getStartRunTime());
        t8.setText(sport.getEndRunTime());
        t9.setText(sport.getCalorie());
        // The speed and pace values are shown with two spaces after them.
        t11.setText(sport.getRunSpeed()+"  ");
        t13.setText(sport.getPaces()+"  ");
    }
    /**
     * Public entry point for sharing this run.
     */
    public void share() {
        getShareThread();
    }

    private ShareModel shareModel;
    private PopShare popShare;

    private void getShareThread() {
        // Asks the server for share information for this sport id before the share popup is shown.
        shareDialog = BaseMethodUtil.showDialogLoad(context);
        String param = "<opType>getShareSporInfotUrl</opType>"
                + "<sportId>" + sport.getSportId() + "</sportId>";
        ShareModel model = new ShareModel();
        baseInterface.getCcObjectInfo("",param,model,new CcHandler(shareDialog) {
            @Override
            public void hasNoNet() {

            }
            @Override
            public void dealMessage(Message msg) {
                shareModel = (ShareModel) msg.obj;

                // The popup and its click listener are built once and reused. Each response only
                // updates its model, and the popup is shown anchored at t13.
                if (popShare == null) {
                    popShare = new PopShare(context);
                    popShare.setBtn_action(2, 0);
                    popShare.setBtn_action(0, "分享到我的圈子");
                    popShare.setOnShareButtonClick(new PopShare.OnShareButtonClick() {
                        @Override
                        public void click1() {
                            // The first share button starts the snapshot-and-compose flow.
                            drawBitmap();

                        }

                        @Override
                        public void click2() {
                        }
                    });
                }
                popShare.setShareModel(shareModel);
                popShare.show(t13);
            }
        });
    }

    Dialog shareDialog;
    private void drawBitmap(){
        // The map snapshot arrives asynchronously; shoot runs in the callback and dismisses this
        // dialog.
        dialogShare = BaseMethodUtil.showDialogLoad(context);
        mMapView.getMap().snapshot( new BaiduMap.SnapshotReadyCallback(){
            @Override
            public void onSnapshotReady( Bitmap bitmap )
            {
                shoot(bitmap);
            }
        });
    }
    Dialog dialogShare;
    /**
     * 截图流程
     * @param mapBitmap
     */
    public void shoot( Bitmap mapBitmap )
    {
        // The output is as wide as the map, and its height is the map height plus the summary view
        // height. Example: a 1080x1200 map and a 1080x400 view give 1080x1600, with the view drawn
        // from y=1200.
        int mapWidth=mapBitmap.getWidth();
        int mapHeight=mapBitmap.getHeight();
        viewSportAll.setDrawingCacheEnabled(true);
        viewSportAll.buildDrawingCache();
        Bitmap viewBitmap = viewSportAll.getDrawingCache();
        int viewWidth=viewBitmap.getWidth();
        int viewHeight=viewBitmap.getHeight();
        newBitmap=Bitmap.createBitmap(mapWidth,mapHeight+viewHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(mapBitmap,0,0,null );
        cv.drawBitmap(viewBitmap,0,mapHeight,null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        // The source bitmaps are released once they are drawn into newBitmap.
        viewBitmap.recycle();
        viewSportAll.destroyDrawingCache();
        mapBitmap.recycle();

        // Saved as a PNG named after the current time. An empty returned path is treated as
        // failure.
        String fileUrl= FileUtils.saveBitmap(newBitmap,FileUtils.SDPATH,""+System.currentTimeMillis(),".png");
        if(!"".equals(fileUrl)){
            newBitmap.recycle();
            // On success the saved file's path goes to MineSocListActivity under the "fileUrl"
            // key.
            Intent intent=new Intent(getActivity(),MineSocListActivity.class);
            intent.putExtra("fileUrl",fileUrl);
            startActivity(intent);
        }else{
            commomUtil.showToast("截图失败");
        }
        // Dismissed on both the success and the failure path.
        dialogShare.dismiss();
    }
}
