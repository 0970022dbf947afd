package com.talrivia.ridecats.responsemodel;

import java.io.Serializable;

/**
 * One route of the GTFS routes table for the feedback page. Serialised by Jackson with the bean
 * names routeId, routeShortName, routeLongName, routeDescription and routeType, which the page
 * reads. routeType is kept as the text the cursor returns.
 */
public class FeedbackRouteResponse implements Serializable {

    private String routeId;
    private String routeShortName;
    private String routeLongName;
    private String routeDescription;
    private String routeType;

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getRouteShortName() {
        return routeShortName;
    }

    public void setRouteShortName(String routeShortName) {
        this.routeShortName = routeShortName;
    }

    public String getRouteLongName() {
        return routeLongName;
    }

    public void setRouteLongName(String routeLongName) {
        this.routeLongName = routeLongName;
    }

    public String getRouteDescription() {
        return routeDescription;
    }

    public void setRouteDescription(String routeDescription) {
        this.routeDescription = routeDescription;
    }

    public String getRouteType() {
        return routeType;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }
}
