package com.talrivia.ridecats.responsemodel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One feedback category of the FEDB file, keys code, desc and type. Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackCriteriaData {
    private String code;
    private String desc;
    private String type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
