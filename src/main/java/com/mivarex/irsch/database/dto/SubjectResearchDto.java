/*
 * Carries one case row as plain get/set pairs, plus a list of research type codes kept beside the
 * columns. Nothing here checks values or keeps fields consistent with each other.
 */
package com.mivarex.irsch.database.dto;

import java.util.Date;
import java.util.List;

/**
 * A row of subj_rsch (a case) with its research types.
 */
public class SubjectResearchDto {

    private Integer subjRschId;
    /**
     * Same field name as the row id of ResearchRequestDto, rschReqsId.
     */
    private Integer rschReqsId;
    private String duns;
    private String subjNme;
    /**
     * CountryDueDateConf.getDueDays takes a country code, upper-cases it and falls back to the '*'
     * row, so for that lookup the letter case of this code does not matter.
     */
    private String ctryCd;
    private Integer currRschUsrId;
    private Integer currRschTeamId;
    /**
     * Status and sub-status are two separate codes; setting one leaves the other as it was.
     */
    private Integer rschIntStatusCd;
    private Integer rschIntSubStatusCd;
    /**
     * Each date field is a mutable java.util.Date handed over by reference in both directions, so
     * altering a returned Date alters this object.
     */
    private Date dueDt;
    private Date closedDt;
    private Date challengeDt;
    private String rschResults;
    /**
     * bdrsReqsDt and bdrsResultCd are set independently; either may be null while the other is
     * set.
     */
    private Date bdrsReqsDt;
    private Integer bdrsResultCd;
    private Date createdDt;
    /**
     * Null until setResearchTypeCodes is called. The setter keeps the caller's list itself, so
     * later changes to that list show up here, and an empty list stays distinct from null.
     */
    private List<Integer> researchTypeCodes;

    public Integer getSubjRschId() {
        return subjRschId;
    }

    public void setSubjRschId(Integer subjRschId) {
        this.subjRschId = subjRschId;
    }

    public Integer getRschReqsId() {
        return rschReqsId;
    }

    public void setRschReqsId(Integer rschReqsId) {
        this.rschReqsId = rschReqsId;
    }

    public String getDuns() {
        return duns;
    }

    public void setDuns(String duns) {
        this.duns = duns;
    }

    public String getSubjNme() {
        return subjNme;
    }

    public void setSubjNme(String subjNme) {
        this.subjNme = subjNme;
    }

    public String getCtryCd() {
        return ctryCd;
    }

    public void setCtryCd(String ctryCd) {
        this.ctryCd = ctryCd;
    }

    public Integer getCurrRschUsrId() {
        return currRschUsrId;
    }

    public void setCurrRschUsrId(Integer currRschUsrId) {
        this.currRschUsrId = currRschUsrId;
    }

    public Integer getCurrRschTeamId() {
        return currRschTeamId;
    }

    public void setCurrRschTeamId(Integer currRschTeamId) {
        this.currRschTeamId = currRschTeamId;
    }

    public Integer getRschIntStatusCd() {
        return rschIntStatusCd;
    }

    public void setRschIntStatusCd(Integer rschIntStatusCd) {
        this.rschIntStatusCd = rschIntStatusCd;
    }

    public Integer getRschIntSubStatusCd() {
        return rschIntSubStatusCd;
    }

    public void setRschIntSubStatusCd(Integer rschIntSubStatusCd) {
        this.rschIntSubStatusCd = rschIntSubStatusCd;
    }

    public Date getDueDt() {
        return dueDt;
    }

    public void setDueDt(Date dueDt) {
        this.dueDt = dueDt;
    }

    public Date getClosedDt() {
        return closedDt;
    }

    public void setClosedDt(Date closedDt) {
        this.closedDt = closedDt;
    }

    public Date getChallengeDt() {
        return challengeDt;
    }

    public void setChallengeDt(Date challengeDt) {
        this.challengeDt = challengeDt;
    }

    public String getRschResults() {
        return rschResults;
    }

    public void setRschResults(String rschResults) {
        this.rschResults = rschResults;
    }

    public Date getBdrsReqsDt() {
        return bdrsReqsDt;
    }

    public void setBdrsReqsDt(Date bdrsReqsDt) {
        this.bdrsReqsDt = bdrsReqsDt;
    }

    public Integer getBdrsResultCd() {
        return bdrsResultCd;
    }

    public void setBdrsResultCd(Integer bdrsResultCd) {
        this.bdrsResultCd = bdrsResultCd;
    }

    public Date getCreatedDt() {
        return createdDt;
    }

    public void setCreatedDt(Date createdDt) {
        this.createdDt = createdDt;
    }

    public List<Integer> getResearchTypeCodes() {
        return researchTypeCodes;
    }

    public void setResearchTypeCodes(List<Integer> researchTypeCodes) {
        this.researchTypeCodes = researchTypeCodes;
    }
}
