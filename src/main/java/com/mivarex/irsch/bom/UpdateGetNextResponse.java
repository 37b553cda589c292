/*
 * Carries one subject research record in its database DTO form as the reply to an update get-next
 * call; it is null until set.
 */
package com.mivarex.irsch.bom;

import com.mivarex.irsch.database.dto.SubjectResearchDto;

public class UpdateGetNextResponse {

    private SubjectResearchDto subjectResearch;

    public SubjectResearchDto getSubjectResearch() {
        return subjectResearch;
    }

    public void setSubjectResearch(SubjectResearchDto subjectResearch) {
        this.subjectResearch = subjectResearch;
    }
}
