// Stand-in for the Baidu location SDK's listener interface (no registry serves that SDK):
// LocationClient calls it with each fix it is handed.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
