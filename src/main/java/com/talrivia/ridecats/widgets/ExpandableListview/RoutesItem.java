/*
 * Pairs one route's arrival details with its display properties and an expanded flag, forming a
 * single RouteListAdapter row.
 */
package com.talrivia.ridecats.widgets.ExpandableListview;

import com.talrivia.ridecats.responsemodel.GetNextNArrivalsResponse;

/**
 * This POJO class  maintain route and view specific information.
 */
public class RoutesItem {

    private RouteLevelViewProperties viewProperties;
    private GetNextNArrivalsResponse routeDetails;
    /**
     * Starts collapsed; RouteListAdapter flips it on row taps and shows the options container
     * while it is true.
     */
    private boolean isExpanded = false;

    public RouteLevelViewProperties getViewProperties() {
        return viewProperties;
    }

    public void setViewProperties(RouteLevelViewProperties viewProperties) {
        this.viewProperties = viewProperties;
    }

    public GetNextNArrivalsResponse getRouteDetails() {
        return routeDetails;
    }

    public void setRouteDetails(GetNextNArrivalsResponse routeArrivals) {
        this.routeDetails = routeArrivals;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }
}
