package com.mivarex.irsch.services.intfc;

import com.mivarex.irsch.bom.SubmitCaseRequest;
import com.mivarex.irsch.bom.SubmitCaseResponse;
import com.mivarex.irsch.services.context.RequestContext;

import java.io.IOException;

public interface SubmitCaseService {

    SubmitCaseResponse submitCase(SubmitCaseRequest request, RequestContext requestContext) throws IOException;

    /**
     * Deletes the handled message from the queue this function consumes.
     */
    void markEventComplete(RequestContext requestContext);
}
