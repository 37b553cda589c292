/*
 * Names the views through which cases can be retrieved, each with a fixed integer id from 1 to 5.
 */
package com.mivarex.irsch.common.constants;

public enum RetrieveViewTypeCode {
    VIEW_SUBMITTER(1), VIEW_RESEARCHER(2), VIEW_TEAM(3), VIEW_REVIEWER(4), COUNTRY_VIEW(5);

    private final Integer id;

    RetrieveViewTypeCode(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
