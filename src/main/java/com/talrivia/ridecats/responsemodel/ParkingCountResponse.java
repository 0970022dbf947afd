/*
 * Wraps a parking count reply from JSON: a list of VlRecord entries under vlRecords and one
 * VlResult under vlResult, each with a getter and setter.
 */
package com.talrivia.ridecats.responsemodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ParkingCountResponse implements Serializable {

    /**
     * The list starts empty, so a new object never returns null here, but setVlRecords(null) can
     * still replace it; the getter hands out the live list.
     */
    @JsonProperty("vlRecords")
    private List<VlRecord> vlRecords = new ArrayList<>();
    @JsonProperty("vlResult")
    private VlResult vlResult;

    /**
     * @return The vlRecords
     */
    @JsonProperty("vlRecords")
    public List<VlRecord> getVlRecords() {
        return vlRecords;
    }

    /**
     * @param vlRecords The vlRecords
     */
    @JsonProperty("vlRecords")
    public void setVlRecords(List<VlRecord> vlRecords) {
        this.vlRecords = vlRecords;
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
