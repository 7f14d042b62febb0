/*
 * Holds a latitude/longitude pair as two public serializable doubles.
 */
package com.runner.org.sport.service;

import java.io.Serializable;

public class NewLatlng implements Serializable {

    public double lat, lon;

    public NewLatlng(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

}
