// Stand-in for the Baidu map SDK's offline city record (no registry serves that SDK): one city of
// the offline catalogue.
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    /** Size of the city's map package in bytes. */
    public long size;

    MKOLSearchRecord(int cityID, String cityName, long size) {
        this.cityID = cityID;
        this.cityName = cityName;
        this.size = size;
    }
}
