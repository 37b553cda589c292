/*
 * Declares the steps for saving research results on a case: caching the case by its id, then
 * storing the results and returning the updated case.
 */
package com.mivarex.irsch.services.intfc;

import com.mivarex.irsch.bom.UpdateResearchResultsRequest;
import com.mivarex.irsch.bom.UpdateResearchResultsResponse;
import com.mivarex.irsch.services.context.RequestContext;

public interface UpdateResearchResultsService {

    void loadCache(UpdateResearchResultsRequest request, RequestContext requestContext);

    UpdateResearchResultsResponse updateResearchResults(UpdateResearchResultsRequest request, RequestContext requestContext);
}
