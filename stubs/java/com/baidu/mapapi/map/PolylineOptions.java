// Stand-in for the Baidu map SDK's PolylineOptions (no registry serves that SDK): a line's width,
// colour and points (the list is copied when set).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
    public int width = 5;
    public int color = 0xFF000000;
    public List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions width(int width) { this.width = width; return this; }

    public PolylineOptions color(int color) { this.color = color; return this; }

    public PolylineOptions points(List<LatLng> points) { this.points = new ArrayList<LatLng>(points); return this; }
}
