/*
 * Three fields per case: its subject research id, its duns string and an Integer result code, each
 * null until set.
 */
package com.mivarex.irsch.bom.bdrs.response;

/**
 * The answer of BDRS for one case.
 */
public class BDRSResponse {

    private Integer subjectResearchId;
    private String duns;
    /**
     * Same Integer type as the bdrsResultCode filter of RetrieveCaseRequest; no codes are defined
     * here.
     */
    private Integer resultCode;

    public Integer getSubjectResearchId() {
        return subjectResearchId;
    }

    public void setSubjectResearchId(Integer subjectResearchId) {
        this.subjectResearchId = subjectResearchId;
    }

    public String getDuns() {
        return duns;
    }

    public void setDuns(String duns) {
        this.duns = duns;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }
}
