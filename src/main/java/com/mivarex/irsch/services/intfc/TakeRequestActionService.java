package com.mivarex.irsch.services.intfc;

import com.mivarex.irsch.bom.TakeRequestActionRequest;
import com.mivarex.irsch.bom.TakeRequestActionResponse;
import com.mivarex.irsch.services.context.RequestContext;

public interface TakeRequestActionService {

    /**
     * Puts the research request in researchRequest.
     * @throws com.mivarex.irsch.common.exception.LambdaNotFoundException when there is none
     */
    void loadResearchRequest(TakeRequestActionRequest request, RequestContext requestContext);

    TakeRequestActionResponse takeRequestAction(TakeRequestActionRequest request, RequestContext requestContext);

    /**
     * Deletes the handled message from the queue this function consumes.
     */
    void markEventComplete(RequestContext requestContext);
}
