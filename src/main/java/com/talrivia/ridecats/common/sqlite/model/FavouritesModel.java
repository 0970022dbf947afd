/*
 * Plain data holder for one favourite entry, pairing a route (name, id, type, direction) with a
 * stop (id, name, coordinates), plus lists of trip ids, buses and timings and an expanded flag.
 * Every field is read and written only through its own getter and setter, with no validation and
 * no defaults beyond Java's null, false and zero.
 */
package com.talrivia.ridecats.common.sqlite.model;

import java.util.ArrayList;

public class FavouritesModel {

    private String strRouteName;
    private boolean isExpanded;
    private String strRouteId;
    private String strDirection;
    private String strStopId;
    /**
     * Stop coordinates are kept as strings, not numbers; the capitalised longitude field is
     * reached from outside only through getStrStopLongitude and setStrStopLongitude, which map to
     * it.
     */
    private String strStopName,StrStopLongitude,strStopLatitude;
    private int routeType;
    /**
     * The three lists stay null until their setters run; the setters keep the caller's list
     * itself, so later changes the caller makes to that list show here too.
     */
    private ArrayList<String> tripIdList;
    private ArrayList<String> busList;
    private ArrayList<String>strTimings;

    public String getStrRouteName() {
        return strRouteName;
    }

    public void setStrRouteName(String strRouteName) {
        this.strRouteName = strRouteName;
    }

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public ArrayList<String> getTripIdList() {
        return tripIdList;
    }

    public void setTripIdList(ArrayList<String> tripIdList) {
        this.tripIdList = tripIdList;
    }

    public ArrayList<String> getBusList() {
        return busList;
    }

    public void setBusList(ArrayList<String> busList) {
        this.busList = busList;
    }

    public ArrayList<String> getStrTimings() {
        return strTimings;
    }

    public String getStrStopName() {
        return strStopName;
    }

    public void setStrStopName(String strStopName) {
        this.strStopName = strStopName;
    }

    public String getStrStopLatitude() {
        return strStopLatitude;
    }

    public void setStrStopLatitude(String strStopLatitude) {
        this.strStopLatitude = strStopLatitude;
    }

    public String getStrStopLongitude() {
        return StrStopLongitude;
    }

    public void setStrStopLongitude(String strStopLongitude) {
        StrStopLongitude = strStopLongitude;
    }

    public void setStrTimings(ArrayList<String> strTimings) {
        this.strTimings = strTimings;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public String getStrRouteId() {
        return strRouteId;
    }

    public void setStrRouteId(String strRouteId) {
        this.strRouteId = strRouteId;
    }


    public String getStrDirection() {
        return strDirection;
    }

    public void setStrDirection(String strDirection) {
        this.strDirection = strDirection;
    }

    public String getStrStopId() {
        return strStopId;
    }

    public void setStrStopId(String strStopId) {
        this.strStopId = strStopId;
    }
}
