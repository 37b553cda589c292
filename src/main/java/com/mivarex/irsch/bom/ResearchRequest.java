/*
 * Groups a submitting user, two free-text keys of the requestor and the list of subjects into one
 * request; every field is null until set.
 */
package com.mivarex.irsch.bom;

import java.util.List;

/**
 * A research request: its subjects become cases.
 */
public class ResearchRequest {

    /**
     * The user is the nested ResearchUser bean, not just an id.
     */
    private ResearchUser researchUser;
    private String requestorOwnRequestKey;
    private String customerReferenceName;
    /**
     * The setter keeps the caller's list itself, so later changes to that list show here; null and
     * empty lists are both accepted.
     */
    private List<SubjectResearch> subjects;

    public ResearchUser getResearchUser() {
        return researchUser;
    }

    public void setResearchUser(ResearchUser researchUser) {
        this.researchUser = researchUser;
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

    public List<SubjectResearch> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<SubjectResearch> subjects) {
        this.subjects = subjects;
    }
}
