/*
 * Output of a get-next call: one subject research record in its database DTO form and a list of
 * customer names; either can be null, and the list is kept by reference.
 */
package com.mivarex.irsch.bom;

import com.mivarex.irsch.database.dto.SubjectResearchDto;

import java.util.List;

public class GetNextResponse {

    private SubjectResearchDto subjectResearch;
    private List<String> customerNames;

    public SubjectResearchDto getSubjectResearch() {
        return subjectResearch;
    }

    public void setSubjectResearch(SubjectResearchDto subjectResearch) {
        this.subjectResearch = subjectResearch;
    }

    public List<String> getCustomerNames() {
        return customerNames;
    }

    public void setCustomerNames(List<String> customerNames) {
        this.customerNames = customerNames;
    }
}
