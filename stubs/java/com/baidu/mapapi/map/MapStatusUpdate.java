// Stand-in for the Baidu map SDK's MapStatusUpdate (no registry serves that SDK): a change of map
// status, either a whole new status or "show these bounds" (centre on them, zoom unchanged, since no
// map is drawn here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    MapStatus applyTo(MapStatus current) {
        if (status != null) return status;
        return new MapStatus(bounds.getCenter(), current == null ? 0 : current.zoom);
    }
}
