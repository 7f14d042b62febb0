// Stand-in for the Baidu map SDK's MyLocationData (no registry serves that SDK): the position shown
// by the map's my-location layer.
package com.baidu.mapapi.map;

/**
 * The Builder gathers accuracy, direction, latitude and longitude, and build() copies them into
 * final fields; any value never set stays zero.
 */
public class MyLocationData {
    public final float accuracy, direction;
    public final double latitude, longitude;

    MyLocationData(float accuracy, float direction, double latitude, double longitude) {
        this.accuracy = accuracy;
        this.direction = direction;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static class Builder {
        private float accuracy, direction;
        private double latitude, longitude;

        public Builder accuracy(float accuracy) { this.accuracy = accuracy; return this; }

        public Builder direction(float direction) { this.direction = direction; return this; }

        public Builder latitude(double latitude) { this.latitude = latitude; return this; }

        public Builder longitude(double longitude) { this.longitude = longitude; return this; }

        public MyLocationData build() { return new MyLocationData(accuracy, direction, latitude, longitude); }
    }
}
