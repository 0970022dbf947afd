/*
 * Holds route stops and route shapes parsed together from one JSON reply: a list of
 * RouteStopsResponse and a map from string keys to lists of RouteShapesResponse.
 */
package com.talrivia.ridecats.responsemodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.codehaus.jackson.annotate.JsonProperty;

public class RouteStopShapeResponse {

    @JsonProperty("routeStopsResponse")
    private ArrayList<RouteStopsResponse> routeStopsResponse = new ArrayList<>();
    /**
     * LinkedHashMap keeps keys in insertion order, so entries come back in the order they were
     * added, which after Jackson parsing is their order in the JSON.
     */
    @JsonProperty("routeShapesResponse")
    private LinkedHashMap<String, ArrayList<RouteShapesResponse>> routeShapesResponse = new LinkedHashMap<>();


    /**
     * @return The routeStopsResponse
     */
    @JsonProperty("routeStopsResponse")
    public ArrayList<RouteStopsResponse> getRouteStopsResponse() {
        return routeStopsResponse;
    }

    /**
     * @param routeStopsResponse The routeStopsResponse
     */
    @JsonProperty("routeStopsResponse")
    public void setRouteStopsResponse(ArrayList<RouteStopsResponse> routeStopsResponse) {
        this.routeStopsResponse = routeStopsResponse;
    }

    /**
     * @return The routeShapesResponse
     */
    @JsonProperty("routeShapesResponse")
    public LinkedHashMap<String, ArrayList<RouteShapesResponse>> getRouteShapesResponse() {
        return routeShapesResponse;
    }

    /**
     * @param RouteShapesResponse The routeShapesResponse
     */
    @JsonProperty("routeShapesResponse")
    public void setRouteShapesResponse(LinkedHashMap<String, ArrayList<RouteShapesResponse>> RouteShapesResponse) {
        // Replaces the whole map, including the default empty one; passing null makes the getter
        // return null.
        this.routeShapesResponse = RouteShapesResponse;
    }
}
