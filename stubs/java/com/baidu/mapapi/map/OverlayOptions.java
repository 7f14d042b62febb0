// Stand-in for the Baidu map SDK's OverlayOptions (no registry serves that SDK): base of the overlay
// descriptions the app adds; BaiduMap keeps a copy, since the app reuses and changes its options.
package com.baidu.mapapi.map;

public abstract class OverlayOptions implements Cloneable {
    OverlayOptions copy() {
        try {
            return (OverlayOptions) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
