/*
 * Carries one research request row as plain get/set pairs with no logic or validation;
 * RequestContext holds one as its researchRequest.
 */
package com.mivarex.irsch.database.dto;

import java.util.Date;

/**
 * A row of rsch_reqs (a research request).
 */
public class ResearchRequestDto {

    /**
     * SubjectResearchDto has a field of the same name, rschReqsId.
     */
    private Integer rschReqsId;
    private Integer rschUsrId;
    /**
     * Held as a String, while the other ids here are Integer.
     */
    private String batchReqsId;
    private String reqsOwnKey;
    private String custRefNme;
    /**
     * The wrapper types here and in the other fields let a missing value stay null rather than
     * read as 0 or false, so callers that unbox them must check for null first.
     */
    private Integer reqsExtStatusCd;
    private Boolean reviewedInd;
    /**
     * The getters return the stored Date itself, not a copy, so changing the returned object
     * changes this row's value; the same holds for closedDt.
     */
    private Date createdDt;
    private Date closedDt;

    public Integer getRschReqsId() {
        return rschReqsId;
    }

    public void setRschReqsId(Integer rschReqsId) {
        this.rschReqsId = rschReqsId;
    }

    public Integer getRschUsrId() {
        return rschUsrId;
    }

    public void setRschUsrId(Integer rschUsrId) {
        this.rschUsrId = rschUsrId;
    }

    public String getBatchReqsId() {
        return batchReqsId;
    }

    public void setBatchReqsId(String batchReqsId) {
        this.batchReqsId = batchReqsId;
    }

    public String getReqsOwnKey() {
        return reqsOwnKey;
    }

    public void setReqsOwnKey(String reqsOwnKey) {
        this.reqsOwnKey = reqsOwnKey;
    }

    public String getCustRefNme() {
        return custRefNme;
    }

    public void setCustRefNme(String custRefNme) {
        this.custRefNme = custRefNme;
    }

    public Integer getReqsExtStatusCd() {
        return reqsExtStatusCd;
    }

    public void setReqsExtStatusCd(Integer reqsExtStatusCd) {
        this.reqsExtStatusCd = reqsExtStatusCd;
    }

    public Boolean getReviewedInd() {
        return reviewedInd;
    }

    public void setReviewedInd(Boolean reviewedInd) {
        this.reviewedInd = reviewedInd;
    }

    public Date getCreatedDt() {
        return createdDt;
    }

    public void setCreatedDt(Date createdDt) {
        this.createdDt = createdDt;
    }

    public Date getClosedDt() {
        return closedDt;
    }

    public void setClosedDt(Date closedDt) {
        this.closedDt = closedDt;
    }
}
