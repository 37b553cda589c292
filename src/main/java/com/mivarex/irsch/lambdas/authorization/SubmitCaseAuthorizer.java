/*
 * Overrides authorizeRequest with an empty body, so every submit request passes without any role
 * or case check.
 */
package com.mivarex.irsch.lambdas.authorization;

import com.mivarex.irsch.common.exception.LambdaAuthorizationException;
import com.mivarex.irsch.services.context.RequestContext;

public class SubmitCaseAuthorizer extends LambdaAuthorizer {

    @Override
    public void authorizeRequest(Object requestObj, RequestContext requestContext)
            throws LambdaAuthorizationException {

    }
}
