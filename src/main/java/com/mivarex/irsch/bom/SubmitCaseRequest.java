/*
 * Submission envelope with a batch request id string, a research request and its raw batch entry;
 * each may be null, and nothing here checks that they agree.
 */
package com.mivarex.irsch.bom;

public class SubmitCaseRequest {

    private String batchRequestId;
    private ResearchRequest researchRequest;
    /**
     * The raw entry keeps every incoming key in insertion order, beside the parsed
     * researchRequest.
     */
    private BatchResearchRequestEntry batchResearchRequest;

    public String getBatchRequestId() {
        return batchRequestId;
    }

    public void setBatchRequestId(String batchRequestId) {
        this.batchRequestId = batchRequestId;
    }

    public ResearchRequest getResearchRequest() {
        return researchRequest;
    }

    public void setResearchRequest(ResearchRequest researchRequest) {
        this.researchRequest = researchRequest;
    }

    public BatchResearchRequestEntry getBatchResearchRequest() {
        return batchResearchRequest;
    }

    public void setBatchResearchRequest(BatchResearchRequestEntry batchResearchRequest) {
        this.batchResearchRequest = batchResearchRequest;
    }
}
