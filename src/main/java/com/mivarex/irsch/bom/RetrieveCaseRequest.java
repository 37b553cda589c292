/*
 * Mutable bag of optional filters, sort and paging values for listing cases. Every field is a
 * wrapper type or a String and starts null, so null marks a filter the caller left out. The class
 * sets no defaults and checks no ranges or date order; whatever the caller sets is passed on
 * unchanged.
 */
package com.mivarex.irsch.bom;

import java.util.Date;

/**
 * Filters and paging of a case list.
 */
public class RetrieveCaseRequest {

    /**
     * Two view codes as plain Integers; their meanings are not defined in this class.
     */
    private Integer viewType;
    private Integer submitterViewType;
    /**
     * The Boolean wrappers give three states: true, false, and null for not given.
     */
    private Boolean isSummaryLevelOnly;
    private Boolean isReadOnly;
    /**
     * Id filters take at most one id of each kind, unlike TakeCaseActionRequest, which also takes
     * a list of subject research ids.
     */
    private Integer researchRequestId;
    private Integer subjectResearchId;
    private Integer researcherId;
    /**
     * The status and sub-status codes share names with the fields of UpdateGetNextRequest.
     */
    private Integer researchInternalStatusCode;
    private Integer researchInternalSubStatusCode;
    /**
     * Three pairs of start and end Dates bound the reporting, closed and challenge periods; either
     * end of a pair may be null on its own.
     */
    private Date startReportingPeriodDate;
    private Date endReportingPeriodDate;
    private Date closedPeriodStartingDate;
    private Date closedPeriodEndingDate;
    private Date challengePeriodStartingDate;
    private Date challengePeriodEndingDate;
    /**
     * A Date is an instant with no zone, so any zone to apply to these bounds travels separately,
     * as a plain string.
     */
    private String timezone;
    private String searchString;
    private String teamName;
    /**
     * Same Integer type as the resultCode of BDRSResponse.
     */
    private Integer bdrsResultCode;
    /**
     * Free text, not an enum, so any string is accepted here.
     */
    private String sortOrder;
    /**
     * Paging values: all three are Integers with no default, so zero, negative or null values pass
     * through this class unchecked.
     */
    private Integer lastIdForPage;
    private Integer pageSize;
    private Integer maxCases;

    public Integer getViewType() {
        return viewType;
    }

    public void setViewType(Integer viewType) {
        this.viewType = viewType;
    }

    public Integer getSubmitterViewType() {
        return submitterViewType;
    }

    public void setSubmitterViewType(Integer submitterViewType) {
        this.submitterViewType = submitterViewType;
    }

    /**
     * Returns the wrapper, so unboxing it into a boolean throws NullPointerException when the
     * field was never set.
     */
    public Boolean getIsSummaryLevelOnly() {
        return isSummaryLevelOnly;
    }

    /**
     * The getIs and setIs names make the bean property isSummaryLevelOnly, not summaryLevelOnly.
     */
    public void setIsSummaryLevelOnly(Boolean isSummaryLevelOnly) {
        this.isSummaryLevelOnly = isSummaryLevelOnly;
    }

    public Boolean getIsReadOnly() {
        return isReadOnly;
    }

    /**
     * Named the same way, so its property is isReadOnly.
     */
    public void setIsReadOnly(Boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public Integer getResearchRequestId() {
        return researchRequestId;
    }

    public void setResearchRequestId(Integer researchRequestId) {
        this.researchRequestId = researchRequestId;
    }

    public Integer getSubjectResearchId() {
        return subjectResearchId;
    }

    public void setSubjectResearchId(Integer subjectResearchId) {
        this.subjectResearchId = subjectResearchId;
    }

    public Integer getResearcherId() {
        return researcherId;
    }

    public void setResearcherId(Integer researcherId) {
        this.researcherId = researcherId;
    }

    public Integer getResearchInternalStatusCode() {
        return researchInternalStatusCode;
    }

    public void setResearchInternalStatusCode(Integer researchInternalStatusCode) {
        this.researchInternalStatusCode = researchInternalStatusCode;
    }

    public Integer getResearchInternalSubStatusCode() {
        return researchInternalSubStatusCode;
    }

    public void setResearchInternalSubStatusCode(Integer researchInternalSubStatusCode) {
        this.researchInternalSubStatusCode = researchInternalSubStatusCode;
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

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public Integer getBdrsResultCode() {
        return bdrsResultCode;
    }

    public void setBdrsResultCode(Integer bdrsResultCode) {
        this.bdrsResultCode = bdrsResultCode;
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

    /**
     * pageSize and maxCases are separate values that nothing here relates, so pageSize 50 with
     * maxCases 20 is kept as given.
     */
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
