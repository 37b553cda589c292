/*
 * Input of an action on a whole research request: an action type code, the request id and an
 * optional free-text comment, all null until set.
 */
package com.mivarex.irsch.bom;

public class TakeRequestActionRequest {

    private Integer requestActionTypeCode;
    private Integer researchRequestId;
    /**
     * Stored as given, with no length limit or trimming here.
     */
    private String comment;

    public Integer getRequestActionTypeCode() {
        return requestActionTypeCode;
    }

    public void setRequestActionTypeCode(Integer requestActionTypeCode) {
        this.requestActionTypeCode = requestActionTypeCode;
    }

    public Integer getResearchRequestId() {
        return researchRequestId;
    }

    public void setResearchRequestId(Integer researchRequestId) {
        this.researchRequestId = researchRequestId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
