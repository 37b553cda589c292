/*
 * Handles a submit-case request. It fetches the submitCaseService bean, puts the session's
 * research user onto the research request, authorizes the request and submits the case. Any
 * failure on that path is turned into a LambdaProcessingException by ErrorResponseCreator.
 * markEventComplete depends on the service cached by an earlier doService call.
 */
package com.mivarex.irsch.lambdas.service;

import com.mivarex.irsch.bom.SubmitCaseRequest;
import com.mivarex.irsch.bom.SubmitCaseResponse;
import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.lambdas.authorization.LambdaAuthorizer;
import com.mivarex.irsch.lambdas.authorization.SubmitCaseAuthorizer;
import com.mivarex.irsch.lambdas.util.ErrorResponseCreator;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.SubmitCaseService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lambda service class for {@link SubmitCaseService}
 * 
 *
 */
public class SubmitCaseLambdaService {
	
	final static protected Logger logger = LoggerFactory.getLogger(SubmitCaseLambdaService.class);
	private LambdaAuthorizer authorizer = new SubmitCaseAuthorizer();
	private SubmitCaseService service = null;
	
	public SubmitCaseResponse doService(SubmitCaseRequest request, RequestContext requestContext) throws LambdaProcessingException {
		try {
			// The bean is looked up once per instance and then reused, so later calls ignore the
			// app context in their own request context.
			if (service==null) {
				service = (SubmitCaseService) requestContext.getAppContext().getBean("submitCaseService");
			}
			// The user is set before authorization, so the authorizer sees the session user on the
			// research request.
			request.getResearchRequest().setResearchUser(requestContext.getUserSession().getResearchUser());
			authorizer.authorizeRequest(request, requestContext);
			SubmitCaseResponse response = service.submitCase(request, requestContext);
			return response;
		} catch (Exception e) {
			ErrorResponseCreator creator = new ErrorResponseCreator();
			LambdaProcessingException exc = creator.createErrorResponse(e);
			throw exc;
		} 
	}
	
	/**
	 * Call only after doService has passed its bean lookup; until then service is null and this
	 * throws NullPointerException.
	 */
	public void markEventComplete(RequestContext requestContext) {
		service.markEventComplete(requestContext);
	}
}
