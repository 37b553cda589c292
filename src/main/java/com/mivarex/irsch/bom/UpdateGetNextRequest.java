/*
 * Names one case by subject research id, together with an internal status code and sub-status
 * code; each is an Integer that may be null.
 */
package com.mivarex.irsch.bom;

public class UpdateGetNextRequest {

    private Integer subjectResearchId;
    /**
     * These codes share their names with the case-list filters of RetrieveCaseRequest; no allowed
     * values are defined here.
     */
    private Integer researchInternalStatusCode;
    private Integer researchInternalSubStatusCode;

    public Integer getSubjectResearchId() {
        return subjectResearchId;
    }

    public void setSubjectResearchId(Integer subjectResearchId) {
        this.subjectResearchId = subjectResearchId;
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
}
