package com.talrivia.ridecats.responsemodel;

import java.io.Serializable;

/**
 * One point of a route shape, as the text read from the shapes table. The preview parses both
 * values as doubles.
 */
public class RouteShapesResponse implements Serializable {

    private String lat;
    private String lng;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
