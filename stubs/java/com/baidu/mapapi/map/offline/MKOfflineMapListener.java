// Stand-in for the Baidu map SDK's offline-map listener (no registry serves that SDK):
// MKOfflineMap tells it each change of a city's download (type TYPE_DOWNLOAD_UPDATE, state = city id).
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
