/*
 * Pairs one subject research id with its results as a single String; the class neither parses nor
 * limits that text.
 */
package com.mivarex.irsch.bom;

public class UpdateResearchResultsRequest {

    private Integer subjectResearchId;
    private String researchResults;

    public Integer getSubjectResearchId() {
        return subjectResearchId;
    }

    public void setSubjectResearchId(Integer subjectResearchId) {
        this.subjectResearchId = subjectResearchId;
    }

    public String getResearchResults() {
        return researchResults;
    }

    public void setResearchResults(String researchResults) {
        this.researchResults = researchResults;
    }
}
