/*
 * Maps each case action to a fixed integer id from 1 to 9, and turns an id back into its action.
 */
package com.mivarex.irsch.common.constants;

public enum ActionTypeCode {
    ASSIGN(1), REROUTE(2), CLOSE(3), KEEP_ALIVE(4), LOGOFF(5), ADD_RESEARCH_TYPE(6), REMOVE_RESEARCH_TYPE(7), CHALLENGE(8), UPDATE_DUE_DATE(9);

    private final Integer id;

    ActionTypeCode(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Scans every constant in order. An unknown id, or null, matches none and gives null, so
     * callers must check the result.
     */
    public static ActionTypeCode getActionType(Integer id) {
        for (ActionTypeCode code : values()) {
            if (code.id.equals(id)) {
                return code;
            }
        }
        return null;
    }
}
