/*
 * Declares the steps for changing a case's status and sub-status: caching the case, loading its
 * research request, and applying the update that returns the case.
 */
package com.mivarex.irsch.services.intfc;

import com.mivarex.irsch.bom.UpdateGetNextRequest;
import com.mivarex.irsch.bom.UpdateGetNextResponse;
import com.mivarex.irsch.services.context.RequestContext;

public interface UpdateGetNextService {

    void loadCache(UpdateGetNextRequest request, RequestContext requestContext);

    void loadResearchRequest(RequestContext requestContext);

    UpdateGetNextResponse updateGetNextCase(UpdateGetNextRequest request, RequestContext requestContext);
}
