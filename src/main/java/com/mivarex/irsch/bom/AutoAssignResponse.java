/*
 * Carries the subject research ids of an auto-assign result; the setter keeps the caller's list
 * itself, and it is null until set.
 */
package com.mivarex.irsch.bom;

import java.util.List;

public class AutoAssignResponse {

    private List<Integer> subjectResearchIds;

    public List<Integer> getSubjectResearchIds() {
        return subjectResearchIds;
    }

    public void setSubjectResearchIds(List<Integer> subjectResearchIds) {
        this.subjectResearchIds = subjectResearchIds;
    }
}
