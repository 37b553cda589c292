/*
 * Names the actions on a whole research request, each with a fixed integer id from 1 to 3.
 */
package com.mivarex.irsch.common.constants;

public enum RequestActionTypeCode {
    REVIEW_REQUEST(1), ADD_COMMUNICATION_COMMENT(2), CANCEL(3);

    private final Integer id;

    RequestActionTypeCode(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
