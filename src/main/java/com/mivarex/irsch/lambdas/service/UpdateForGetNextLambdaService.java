/*
 * Handles an update for a get-next case. It fetches the updateGetNextService bean, loads the cache
 * and the research request, authorizes the request, then applies the update and returns its
 * response. Every exception on the path, including any raised by the authorizer, is turned into a
 * LambdaProcessingException by ErrorResponseCreator. The bean is looked up on each call, so this
 * class keeps no service between calls.
 */
package com.mivarex.irsch.lambdas.service;

import com.mivarex.irsch.bom.UpdateGetNextRequest;
import com.mivarex.irsch.bom.UpdateGetNextResponse;
import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.lambdas.authorization.LambdaAuthorizer;
import com.mivarex.irsch.lambdas.authorization.UpdateGetNextAuthorizer;
import com.mivarex.irsch.lambdas.util.ErrorResponseCreator;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.UpdateGetNextService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lambda service class for {@link UpdateGetNextService}
 * 
 *
 */
public class UpdateForGetNextLambdaService {
	
	final static protected Logger logger = LoggerFactory.getLogger(UpdateForGetNextLambdaService.class);
	private LambdaAuthorizer authorizer = new UpdateGetNextAuthorizer();

	public UpdateGetNextResponse doService(UpdateGetNextRequest request, RequestContext requestContext) throws LambdaProcessingException {
		try {
			UpdateGetNextService service = (UpdateGetNextService) requestContext.getAppContext().getBean("updateGetNextService");
			logger.info("In UpdateForGetNextLambdaService");
			// The cache is loaded first and the research request second, the same order as the
			// single-case path of the case-action handler.
			service.loadCache(request, requestContext);
			service.loadResearchRequest(requestContext);
			// Authorization comes after loading, so a request whose load throws fails before the
			// authorizer is called.
			authorizer.authorizeRequest(request, requestContext);
			UpdateGetNextResponse response = service.updateGetNextCase(request, requestContext);
			return response;
		} catch (Exception e) {
			ErrorResponseCreator creator = new ErrorResponseCreator();
			LambdaProcessingException exc = creator.createErrorResponse(e);
			throw exc;
		} 
	}
}
