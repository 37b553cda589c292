/*
 * Statuses of a research request as stored in reqs_ext_status_cd, with ids 1 to 3.
 */
package com.mivarex.irsch.common.constants;

public enum ResearchExternalStatusCode {
    OPEN(1), CLOSED(2), CANCELLED(3);

    private final Integer id;

    ResearchExternalStatusCode(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
