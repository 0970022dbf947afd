/*
 * Wraps a parking groups reply from JSON: a list of V1ParkingGroups under v1ParkingGroups and one
 * VlResult under vlResult.
 */
package com.talrivia.ridecats.responsemodel;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ParkingGroupsResponse implements Serializable {

    /**
     * Unlike vlRecords in ParkingCountResponse, this list has no default value, so it stays null
     * when the key is absent, and callers must check before iterating.
     */
    @JsonProperty("v1ParkingGroups")
    private List<V1ParkingGroups> v1ParkingGroups;
    @JsonProperty("vlResult")
    private VlResult vlResult;

    /**
     * @return The v1ParkingGroups
     */
    @JsonProperty("v1ParkingGroups")
    public List<V1ParkingGroups> getV1ParkingGroups() {
        return v1ParkingGroups;
    }

    /**
     * @param v1ParkingGroups The v1ParkingGroups
     */
    @JsonProperty("v1ParkingGroups")
    public void setV1ParkingGroups(List<V1ParkingGroups> v1ParkingGroups) {
        this.v1ParkingGroups = v1ParkingGroups;
    }

    /**
     * @return The vlResult
     */
    @JsonProperty("vlResult")
    public VlResult getVlResult() {
        return vlResult;
    }

    /**
     * @param vlResult The vlResult
     */
    @JsonProperty("vlResult")
    public void setVlResult(VlResult vlResult) {
        this.vlResult = vlResult;
    }

}
