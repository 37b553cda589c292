package com.mivarex.irsch.services.intfc;

import com.mivarex.irsch.bom.TakeCaseActionRequest;
import com.mivarex.irsch.bom.TakeCaseActionResponse;
import com.mivarex.irsch.services.context.RequestContext;

public interface TakeCaseActionService {

    /**
     * Puts the case of the request in cacheObj (null when there is none).
     */
    void loadCache(TakeCaseActionRequest request, RequestContext requestContext);

    /**
     * Puts the request of the cached case in researchRequest.
     */
    void loadResearchRequest(RequestContext requestContext);

    TakeCaseActionResponse takeCaseAction(TakeCaseActionRequest request, RequestContext requestContext);
}
