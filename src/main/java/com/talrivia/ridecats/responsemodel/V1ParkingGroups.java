/*
 * Binds one group entry from JSON, a numeric ID and a name, through Jackson annotations that keep
 * the capitalized keys GroupID and GroupName as written.
 */
package com.talrivia.ridecats.responsemodel;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class V1ParkingGroups implements Serializable {

    /**
     * A primitive int, so an absent key leaves 0, which cannot be told apart from a real group 0.
     */
    @JsonProperty("GroupID")
    private int GroupID;
    @JsonProperty("GroupName")
    private String GroupName;

    /**
     * 
     * @return
     *     The GroupID
     */
    @JsonProperty("GroupID")
    public int getGroupID() {
        return GroupID;
    }

    /**
     * 
     * @param GroupID
     *     The GroupID
     */
    @JsonProperty("GroupID")
    public void setGroupID(int GroupID) {
        this.GroupID = GroupID;
    }

    /**
     * 
     * @return
     *     The GroupName
     */
    @JsonProperty("GroupName")
    public String getGroupName() {
        return GroupName;
    }

    /**
     * 
     * @param GroupName
     *     The GroupName
     */
    @JsonProperty("GroupName")
    public void setGroupName(String GroupName) {
        this.GroupName = GroupName;
    }

}
