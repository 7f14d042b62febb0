// Stand-in for the Baidu location SDK's LocationClient (no registry serves that SDK, and there is no
// positioning device here). It hands its registered listeners the fixes it is given, on the main
// thread, but only while started (start() .. stop()):
//   client.deliver(fix)                    feeds one client;
//   LocationClient.deliverToStarted(fix)   feeds every client that is started now.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static final List<LocationClient> started = new CopyOnWriteArrayList<LocationClient>();
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private volatile boolean running;

    public LocationClient(Context context) {}

    public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }

    public void setLocOption(LocationClientOption option) {}

    public boolean isStarted() { return running; }

    public void start() {
        if (!running) { running = true; started.add(this); }
    }

    public void stop() {
        running = false;
        started.remove(this);
    }

    public void deliver(final BDLocation fix) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { deliver(fix); } });
            return;
        }
        if (!running) return;
        for (BDLocationListener l : listeners) l.onReceiveLocation(fix);
    }

    public static void deliverToStarted(BDLocation fix) {
        for (LocationClient c : started) c.deliver(fix);
    }
}
