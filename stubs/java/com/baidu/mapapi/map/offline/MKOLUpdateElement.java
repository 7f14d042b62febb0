// Stand-in for the Baidu map SDK's local offline-map element (no registry serves that SDK): a city
// whose map has been (or is being) downloaded.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
    public int cityID;
    public String cityName;
    /** Percent downloaded, 0..100. */
    public int ratio;
}
