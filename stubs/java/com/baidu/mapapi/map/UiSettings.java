// Stand-in for the Baidu map SDK's UiSettings (no registry serves that SDK; the map is not drawn):
// keeps the gesture setting the app makes.
package com.baidu.mapapi.map;

public class UiSettings {
    public boolean rotateGesturesEnabled = true;

    public void setRotateGesturesEnabled(boolean enabled) { rotateGesturesEnabled = enabled; }
}
