/*
 * Result of a submission: one research request id and a list of subject research ids, with the
 * list kept by reference; both start null.
 */
package com.mivarex.irsch.bom;

import java.util.List;

public class SubmitCaseResponse {

    private Integer researchRequestId;
    private List<Integer> subjectResearchIds;

    public Integer getResearchRequestId() {
        return researchRequestId;
    }

    public void setResearchRequestId(Integer researchRequestId) {
        this.researchRequestId = researchRequestId;
    }

    public List<Integer> getSubjectResearchIds() {
        return subjectResearchIds;
    }

    public void setSubjectResearchIds(List<Integer> subjectResearchIds) {
        this.subjectResearchIds = subjectResearchIds;
    }
}
