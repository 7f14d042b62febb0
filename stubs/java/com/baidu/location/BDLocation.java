// Stand-in for the Baidu location SDK's BDLocation (no registry serves that SDK, and the positioning
// device is not here): one location fix, with the values the app reads. A test or the start example
// builds it with the setters and hands it to LocationClient.deliver / LocationClient.deliverToStarted.
// A fix with no position keeps latitude/longitude at Double.MIN_VALUE, as the app expects.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType, satelliteNumber, operators;
    private double latitude = Double.MIN_VALUE, longitude = Double.MIN_VALUE, altitude;
    private float radius, speed;
    private String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    private String addrStr, locationDescribe;

    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public int getSatelliteNumber() { return satelliteNumber; }
    public void setSatelliteNumber(int satelliteNumber) { this.satelliteNumber = satelliteNumber; }
    public int getOperators() { return operators; }
    public void setOperators(int operators) { this.operators = operators; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getAddrStr() { return addrStr; }
    public void setAddrStr(String addrStr) { this.addrStr = addrStr; }
    public String getLocationDescribe() { return locationDescribe; }
    public void setLocationDescribe(String locationDescribe) { this.locationDescribe = locationDescribe; }
}
