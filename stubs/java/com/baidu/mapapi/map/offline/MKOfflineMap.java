// Stand-in for the Baidu map SDK's offline maps (no registry serves that SDK, and its map server
// cannot be reached here). It holds a small city catalogue; start(cityID) "downloads" a city's map
// in steps of 10% every 200 ms on the main thread, telling the listener after each step; pause stops
// it, remove deletes it. Downloaded cities are kept for the life of the process, as files would be.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;

    private static final MKOLSearchRecord[] CATALOGUE = {
            new MKOLSearchRecord(131, "北京市", 42500000L),
            new MKOLSearchRecord(289, "上海市", 38700000L),
            new MKOLSearchRecord(257, "广州市", 31200000L),
            new MKOLSearchRecord(340, "深圳市", 27900000L),
            new MKOLSearchRecord(179, "杭州市", 24300000L),
    };
    private static final Map<Integer, MKOLUpdateElement> local = new LinkedHashMap<Integer, MKOLUpdateElement>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Runnable> downloads = new LinkedHashMap<Integer, Runnable>();
    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
        for (MKOLSearchRecord r : CATALOGUE) {
            list.add(r);
        }
        return list;
    }

    /** Cities whose name contains the given text; null when none does. */
    public ArrayList<MKOLSearchRecord> searchCity(String cityName) {
        ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
        for (MKOLSearchRecord r : CATALOGUE) {
            if (cityName != null && cityName.length() > 0 && r.cityName.contains(cityName)) {
                list.add(r);
            }
        }
        return list.isEmpty() ? null : list;
    }

    public boolean start(final int cityID) {
        MKOLSearchRecord record = find(cityID);
        if (record == null || downloads.containsKey(cityID)) {
            return false;
        }
        MKOLUpdateElement element = local.get(cityID);
        if (element == null) {
            element = new MKOLUpdateElement();
            element.cityID = cityID;
            element.cityName = record.cityName;
            local.put(cityID, element);
        }
        final MKOLUpdateElement e = element;
        Runnable step = new Runnable() {
            @Override
            public void run() {
                e.ratio = Math.min(100, e.ratio + 10);
                if (e.ratio < 100) {
                    handler.postDelayed(this, 200);
                } else {
                    downloads.remove(cityID);
                }
                if (listener != null) {
                    listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
                }
            }
        };
        if (e.ratio < 100) {
            downloads.put(cityID, step);
            handler.postDelayed(step, 200);
        }
        return true;
    }

    public boolean pause(int cityID) {
        Runnable step = downloads.remove(cityID);
        if (step == null) {
            return false;
        }
        handler.removeCallbacks(step);
        return true;
    }

    public boolean remove(int cityID) {
        pause(cityID);
        return local.remove(cityID) != null;
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return new ArrayList<MKOLUpdateElement>(local.values());
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        return local.get(cityID);
    }

    public void destroy() {
        for (Runnable step : downloads.values()) {
            handler.removeCallbacks(step);
        }
        downloads.clear();
        listener = null;
    }

    private static MKOLSearchRecord find(int cityID) {
        for (MKOLSearchRecord r : CATALOGUE) {
            if (r.cityID == cityID) {
                return r;
            }
        }
        return null;
    }
}
