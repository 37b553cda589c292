/*
 * Answer to a login record call: the research user id and the login session id, both Integer so
 * that null can mean not set.
 */
package com.mivarex.irsch.bom;

public class RecordLoginResponse {

    private Integer researchUserId;
    private Integer loginSessionId;

    public Integer getResearchUserId() {
        return researchUserId;
    }

    public void setResearchUserId(Integer researchUserId) {
        this.researchUserId = researchUserId;
    }

    public Integer getLoginSessionId() {
        return loginSessionId;
    }

    public void setLoginSessionId(Integer loginSessionId) {
        this.loginSessionId = loginSessionId;
    }
}
