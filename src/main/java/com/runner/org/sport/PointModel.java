/*
 * Bundles one stored sport record with two forms of the same position: a map LatLng and a
 * NewLatlng made of plain doubles. The fields are public and also exposed through getters and
 * setters.
 */
package com.runner.org.sport;

import com.baidu.mapapi.model.LatLng;
import com.runner.org.sport.service.NewLatlng;

import java.io.Serializable;

public class PointModel implements Serializable {
    public SportModel sportModel;
    public LatLng latLng;
    public NewLatlng newLatlng;

    public PointModel() {
        super();
    }

    /**
     * Stores the three references as given, with no copying or null checks, so a caller may pass
     * null for any part.
     */
    public PointModel(SportModel sportModel, LatLng latLng, NewLatlng newLatlng) {
        super();
        this.sportModel = sportModel;
        this.latLng = latLng;
        this.newLatlng = newLatlng;
    }


    public SportModel getSportModel() {
        return sportModel;
    }

    public void setSportModel(SportModel sportModel) {
        this.sportModel = sportModel;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public NewLatlng getNewLatlng() {
        return newLatlng;
    }

    public void setNewLatlng(NewLatlng newLatlng) {
        this.newLatlng = newLatlng;
    }


}
