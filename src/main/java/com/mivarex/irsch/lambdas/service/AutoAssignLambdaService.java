/*
 * Runs an auto-assign request by fetching the autoAssignService bean from the request's Spring
 * context, checking the request with AutoAssignAuthorizer, and then calling the service. Every
 * exception on that path is converted by ErrorResponseCreator into a LambdaProcessingException, so
 * callers see only that one exception type.
 */
package com.mivarex.irsch.lambdas.service;

import com.mivarex.irsch.bom.AutoAssignRequest;
import com.mivarex.irsch.bom.AutoAssignResponse;
import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.lambdas.authorization.AutoAssignAuthorizer;
import com.mivarex.irsch.lambdas.authorization.LambdaAuthorizer;
import com.mivarex.irsch.lambdas.util.ErrorResponseCreator;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.AutoAssignService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoAssignLambdaService {
	
	protected static final Logger logger = LoggerFactory.getLogger(AutoAssignLambdaService.class);

	/**
	 * Stateless from this class's point of view; one authorizer instance serves every call on this
	 * service object.
	 */
	private LambdaAuthorizer authorizer = new AutoAssignAuthorizer();

	public AutoAssignResponse handleAutoAssign(AutoAssignRequest request,
			RequestContext requestContext) throws LambdaProcessingException {
		try {
			// The bean is looked up before authorization, so a missing bean fails first and
			// surfaces through the same error conversion.
			AutoAssignService service = (AutoAssignService) requestContext.getAppContext().getBean("autoAssignService");
			
			logger.info("handleAutoAssign");
			
			// Authorization must come before autoAssign; if it throws, the service is never
			// called.
			authorizer.authorizeRequest(request, requestContext);
			AutoAssignResponse response = service.autoAssign(request, requestContext);
			return response;
		} catch (Exception e) {
			ErrorResponseCreator creator = new ErrorResponseCreator();
			LambdaProcessingException exc = creator.createErrorResponse(e);
			throw exc;
		}
	}

}
