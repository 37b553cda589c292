/*
 * Base for per-request authorizers: a request passes when authorizeRequest returns, and subclasses
 * throw to reject it.
 */
package com.mivarex.irsch.lambdas.authorization;

import com.mivarex.irsch.common.exception.LambdaAuthorizationException;
import com.mivarex.irsch.services.context.RequestContext;

public abstract class LambdaAuthorizer {

    public void authorizeRequest(Object requestObj, RequestContext requestContext)
            throws LambdaAuthorizationException {

    }

}
