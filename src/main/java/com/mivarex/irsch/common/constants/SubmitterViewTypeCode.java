/*
 * Names a submitter's two views, own inquiries or the team's, with integer ids 1 and 2.
 */
package com.mivarex.irsch.common.constants;

public enum SubmitterViewTypeCode {
    MY_INQUIRIES(1), TEAM_INQUIRIES(2);

    private final Integer id;

    SubmitterViewTypeCode(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
