/*
 * Statuses of a case as stored in rsch_int_status_cd, with ids 1 to 5. getStatus returns the
 * constant for an id, or null when no constant matches, including for a null id.
 */
package com.mivarex.irsch.common.constants;

public enum ResearchInternalStatusCode {
    NEW(1), ASSIGNED(2), CLOSED(3), CHALLENGED(4), CANCELLED(5);

    private final Integer id;

    ResearchInternalStatusCode(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public static ResearchInternalStatusCode getStatus(Integer id) {
        for (ResearchInternalStatusCode code : values()) {
            if (code.id.equals(id)) {
                return code;
            }
        }
        return null;
    }
}
