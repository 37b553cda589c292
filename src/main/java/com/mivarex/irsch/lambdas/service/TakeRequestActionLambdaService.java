/*
 * Handles a take-request-action call. It fetches the takeRequestActionService bean, loads the
 * research request, authorizes, then performs the action, and any exception is turned into a
 * LambdaProcessingException by ErrorResponseCreator. The bean is kept in a field so that
 * markEventComplete, called afterwards, can reach it.
 */
package com.mivarex.irsch.lambdas.service;

import com.mivarex.irsch.bom.TakeRequestActionRequest;
import com.mivarex.irsch.bom.TakeRequestActionResponse;
import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.lambdas.authorization.LambdaAuthorizer;
import com.mivarex.irsch.lambdas.authorization.TakeRequestActionAuthorizer;
import com.mivarex.irsch.lambdas.util.ErrorResponseCreator;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.TakeRequestActionService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Lambda service class for {@link TakeRequestActionService}
 *
 */
public class TakeRequestActionLambdaService {
	final static protected Logger logger = LoggerFactory.getLogger(TakeRequestActionLambdaService.class);
	private LambdaAuthorizer authorizer = new TakeRequestActionAuthorizer();
	TakeRequestActionService service = null;

	public TakeRequestActionResponse doService(TakeRequestActionRequest request, RequestContext requestContext) throws LambdaProcessingException {
		try {
    		// The bean is looked up again on every call and overwrites the field, so
    		// markEventComplete uses the service from the latest doService.
    		service = (TakeRequestActionService) requestContext.getAppContext().getBean("takeRequestActionService");
    		TakeRequestActionResponse response = null;
    		service.loadResearchRequest(request, requestContext);
    		authorizer.authorizeRequest(request, requestContext);
    		
			response = service.takeRequestAction(request, requestContext);
			return response;
		} catch (Exception e) {
			ErrorResponseCreator creator = new ErrorResponseCreator();
			LambdaProcessingException exc = creator.createErrorResponse(e);
			throw exc;
		}
	}
	
	/**
	 * Needs an earlier doService call that got past the bean lookup; otherwise service is null.
	 */
	public void markEventComplete(RequestContext requestContext) {
		service.markEventComplete(requestContext);
	}
}
