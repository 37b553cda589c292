/*
 * Optional filters, sort and paging values for listing a submitter's research requests. Each field
 * starts null and is stored as given; nothing here sets defaults or checks ranges. Many names
 * match RetrieveCaseRequest, but this class filters on an external status code and has no internal
 * codes, timezone or researcher.
 */
package com.mivarex.irsch.bom;

import java.util.Date;

/**
 * Filters and paging of a submitter's request list.
 */
public class RetrieveRequestSummaryRequest {

    /**
     * A plain Integer view code, with no meaning defined in this class.
     */
    private Integer submitterViewType;
    private Integer researchRequestId;
    /**
     * External status, in contrast to the internal status and sub-status codes that
     * RetrieveCaseRequest filters on.
     */
    private Integer researchExternalStatusCode;
    /**
     * Three start and end Date pairs; the class does not require start before end, and either side
     * may be null alone.
     */
    private Date startReportingPeriodDate;
    private Date endReportingPeriodDate;
    private Date closedPeriodStartingDate;
    private Date closedPeriodEndingDate;
    private Date challengePeriodStartingDate;
    private Date challengePeriodEndingDate;
    /**
     * A Boolean wrapper, so null means no filter on this flag rather than false; unboxing
     * getReviewed while it is null throws NullPointerException.
     */
    private Boolean reviewed;
    /**
     * These two fields match the two key fields of ResearchRequest by name and type.
     */
    private String requestorOwnRequestKey;
    private String customerReferenceName;
    /**
     * Free-text search, stored untrimmed.
     */
    private String searchString;
    /**
     * Any string is accepted; no set of allowed orders is defined here.
     */
    private String sortOrder;
    /**
     * Paging: lastIdForPage, pageSize and maxCases are Integers with no defaults, so a caller that
     * sets none of them leaves all three null.
     */
    private Integer lastIdForPage;
    private Integer pageSize;
    private Integer maxCases;

    public Integer getSubmitterViewType() {
        return submitterViewType;
    }

    public void setSubmitterViewType(Integer submitterViewType) {
        this.submitterViewType = submitterViewType;
    }

    public Integer getResearchRequestId() {
        return researchRequestId;
    }

    public void setResearchRequestId(Integer researchRequestId) {
        this.researchRequestId = researchRequestId;
    }

    public Integer getResearchExternalStatusCode() {
        return researchExternalStatusCode;
    }

    public void setResearchExternalStatusCode(Integer researchExternalStatusCode) {
        this.researchExternalStatusCode = researchExternalStatusCode;
    }

    public Date getStartReportingPeriodDate() {
        return startReportingPeriodDate;
    }

    public void setStartReportingPeriodDate(Date startReportingPeriodDate) {
        this.startReportingPeriodDate = startReportingPeriodDate;
    }

    public Date getEndReportingPeriodDate() {
        return endReportingPeriodDate;
    }

    public void setEndReportingPeriodDate(Date endReportingPeriodDate) {
        this.endReportingPeriodDate = endReportingPeriodDate;
    }

    public Date getClosedPeriodStartingDate() {
        return closedPeriodStartingDate;
    }

    public void setClosedPeriodStartingDate(Date closedPeriodStartingDate) {
        this.closedPeriodStartingDate = closedPeriodStartingDate;
    }

    public Date getClosedPeriodEndingDate() {
        return closedPeriodEndingDate;
    }

    public void setClosedPeriodEndingDate(Date closedPeriodEndingDate) {
        this.closedPeriodEndingDate = closedPeriodEndingDate;
    }

    public Date getChallengePeriodStartingDate() {
        return challengePeriodStartingDate;
    }

    public void setChallengePeriodStartingDate(Date challengePeriodStartingDate) {
        this.challengePeriodStartingDate = challengePeriodStartingDate;
    }

    public Date getChallengePeriodEndingDate() {
        return challengePeriodEndingDate;
    }

    public void setChallengePeriodEndingDate(Date challengePeriodEndingDate) {
        this.challengePeriodEndingDate = challengePeriodEndingDate;
    }

    /**
     * The getter is getReviewed rather than isReviewed, as the JavaBeans rule for a Boolean
     * wrapper requires, so the property is reviewed.
     */
    public Boolean getReviewed() {
        return reviewed;
    }

    public void setReviewed(Boolean reviewed) {
        this.reviewed = reviewed;
    }

    public String getRequestorOwnRequestKey() {
        return requestorOwnRequestKey;
    }

    public void setRequestorOwnRequestKey(String requestorOwnRequestKey) {
        this.requestorOwnRequestKey = requestorOwnRequestKey;
    }

    public String getCustomerReferenceName() {
        return customerReferenceName;
    }

    public void setCustomerReferenceName(String customerReferenceName) {
        this.customerReferenceName = customerReferenceName;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Integer getLastIdForPage() {
        return lastIdForPage;
    }

    public void setLastIdForPage(Integer lastIdForPage) {
        this.lastIdForPage = lastIdForPage;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getMaxCases() {
        return maxCases;
    }

    public void setMaxCases(Integer maxCases) {
        this.maxCases = maxCases;
    }
}
