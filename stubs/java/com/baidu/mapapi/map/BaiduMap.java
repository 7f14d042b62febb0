// Stand-in for the Baidu map SDK's BaiduMap (no registry serves that SDK; it is a map renderer): draws
// nothing and keeps what it is given in public fields a test can read (overlays, in the order added,
// as copies taken when added; map status; my-location layer). The map counts as loaded once its
// MapView is attached to a window; a snapshot is the MapView drawn into a bitmap of its size.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapLoadedCallback { void onMapLoaded(); }

    public interface SnapshotReadyCallback { void onSnapshotReady(Bitmap snapshot); }

    public final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    public MapStatus mapStatus;
    public boolean myLocationEnabled;
    public MyLocationData myLocationData;
    public MyLocationConfiguration myLocationConfiguration;
    private final UiSettings uiSettings = new UiSettings();
    private final MapView view;
    private OnMapLoadedCallback loadedCallback;
    boolean destroyed;

    BaiduMap(MapView view) { this.view = view; }

    public void clear() { overlays.clear(); }

    public void addOverlay(OverlayOptions options) { overlays.add(options.copy()); }

    public void setMapStatus(MapStatusUpdate update) { mapStatus = update.applyTo(mapStatus); }

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public void setMyLocationData(MyLocationData data) { myLocationData = data; }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) { myLocationConfiguration = configuration; }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        loadedCallback = callback;
        view.post(new Runnable() {
            public void run() {
                if (!destroyed && loadedCallback == callback && callback != null) callback.onMapLoaded();
            }
        });
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        view.post(new Runnable() {
            public void run() {
                Bitmap b = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(b));
                callback.onSnapshotReady(b);
            }
        });
    }
}
