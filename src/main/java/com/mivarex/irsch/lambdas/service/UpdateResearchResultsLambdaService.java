/*
 * Handles an update of research results. It fetches the updateResearchResultsService bean from the
 * request's application context, loads the cache, authorizes, then writes the results and returns
 * the response. Unlike the get-next handler, it loads no research request before authorizing. Any
 * exception is turned into a LambdaProcessingException by ErrorResponseCreator, so callers see
 * only that one checked type.
 */
package com.mivarex.irsch.lambdas.service;

import com.mivarex.irsch.bom.UpdateResearchResultsRequest;
import com.mivarex.irsch.bom.UpdateResearchResultsResponse;
import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.lambdas.authorization.LambdaAuthorizer;
import com.mivarex.irsch.lambdas.authorization.UpdateResearchResultsAuthorizer;
import com.mivarex.irsch.lambdas.util.ErrorResponseCreator;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.UpdateResearchResultsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lambda service class for {@link UpdateResearchResultsService}
 * 
 *
 */
public class UpdateResearchResultsLambdaService {
	
	final static protected Logger logger = LoggerFactory.getLogger(UpdateResearchResultsLambdaService.class);
	private LambdaAuthorizer authorizer = new UpdateResearchResultsAuthorizer();

	public UpdateResearchResultsResponse doService(UpdateResearchResultsRequest request, RequestContext requestContext) throws LambdaProcessingException {
		try {
			UpdateResearchResultsService service = (UpdateResearchResultsService) requestContext.getAppContext().getBean("updateResearchResultsService");
			service.loadCache(request, requestContext);
			// Authorization runs after the cache load, so a load failure stops the call before
			// both authorization and the update.
			authorizer.authorizeRequest(request, requestContext);
			UpdateResearchResultsResponse response = service.updateResearchResults(request, requestContext);
			return response;
		} catch (Exception e) {
			// Any failure, from the bean lookup through the update, leaves as the exception built
			// here from the original one.
			ErrorResponseCreator creator = new ErrorResponseCreator();
			LambdaProcessingException exc = creator.createErrorResponse(e);
			throw exc;
		} 
	}
}
