/*
 * Response to a request action, carrying one research request in its database DTO form; it is null
 * until set.
 */
package com.mivarex.irsch.bom;

import com.mivarex.irsch.database.dto.ResearchRequestDto;

public class TakeRequestActionResponse {

    private ResearchRequestDto researchRequest;

    public ResearchRequestDto getResearchRequest() {
        return researchRequest;
    }

    public void setResearchRequest(ResearchRequestDto researchRequest) {
        this.researchRequest = researchRequest;
    }
}
