/*
 * Result of a case retrieval, and also what RetrieveRequestSummaryService answers with. It holds a
 * list of cases, a list of research requests and an integer-to-integer map of status counts. Each
 * field is null until its setter runs, and each setter stores the reference it is given.
 */
package com.mivarex.irsch.bom;

import com.mivarex.irsch.database.dto.ResearchRequestDto;
import com.mivarex.irsch.database.dto.SubjectResearchDto;

import java.util.List;
import java.util.Map;

public class RetrieveCaseResponse {

    private List<SubjectResearchDto> cases;
    private List<ResearchRequestDto> requests;
    private Map<Integer, Integer> statusCounts;

    public List<SubjectResearchDto> getCases() {
        return cases;
    }

    public void setCases(List<SubjectResearchDto> cases) {
        this.cases = cases;
    }

    public List<ResearchRequestDto> getRequests() {
        return requests;
    }

    public void setRequests(List<ResearchRequestDto> requests) {
        this.requests = requests;
    }

    public Map<Integer, Integer> getStatusCounts() {
        return statusCounts;
    }

    public void setStatusCounts(Map<Integer, Integer> statusCounts) {
        this.statusCounts = statusCounts;
    }
}
