/*
 * Maps a version-info reply of four string values. The class-level setting makes Jackson skip
 * extra keys in the input instead of failing on them.
 */
package com.talrivia.ridecats.responsemodel;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionInfoResponse implements Serializable {

    /**
     * Keys are declared only on these package-private fields, not on the getters or setters.
     * Status here is text, not a number.
     */
    @JsonProperty("Filename")
    String Filename;
    @JsonProperty("Identifier")
    String Identifier;
    @JsonProperty("Status")
    String Status;
    @JsonProperty("URL")
    String URL;

    public String getFilename() {
        return Filename;
    }

    public void setFilename(String filename) {
        Filename = filename;
    }

    public String getIdentifier() {
        return Identifier;
    }

    public void setIdentifier(String identifier) {
        Identifier = identifier;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }
}
