// Stand-in for the Baidu map SDK's MarkerOptions (no registry serves that SDK): a marker's position,
// icon, z-index, draggability and anchor.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    public LatLng position;
    public BitmapDescriptor icon;
    public int zIndex;
    public boolean draggable;
    public float anchorX = 0.5f, anchorY = 1.0f;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }

    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }

    public MarkerOptions zIndex(int zIndex) { this.zIndex = zIndex; return this; }

    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }

    public MarkerOptions anchor(float anchorX, float anchorY) { this.anchorX = anchorX; this.anchorY = anchorY; return this; }
}
