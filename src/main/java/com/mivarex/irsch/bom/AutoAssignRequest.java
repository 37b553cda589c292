/*
 * Holds one optional case cap for auto-assign; null means the caller gave none.
 */
package com.mivarex.irsch.bom;

public class AutoAssignRequest {

    private Integer maxCases;

    public Integer getMaxCases() {
        return maxCases;
    }

    public void setMaxCases(Integer maxCases) {
        this.maxCases = maxCases;
    }
}
