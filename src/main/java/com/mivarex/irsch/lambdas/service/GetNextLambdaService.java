/*
 * Offers two get-next operations, one for customer names and one for the next item, and both
 * follow the same steps. Each fetches the getNextService bean from the request's Spring context,
 * logs the operation name, runs GetNextAuthorizer on the request, and then calls the matching
 * service method. Any exception on either path, including authorization failures, is converted
 * into a LambdaProcessingException by ErrorResponseCreator.
 */
package com.mivarex.irsch.lambdas.service;

import com.mivarex.irsch.bom.GetNextRequest;
import com.mivarex.irsch.bom.GetNextResponse;
import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.lambdas.authorization.GetNextAuthorizer;
import com.mivarex.irsch.lambdas.authorization.LambdaAuthorizer;
import com.mivarex.irsch.lambdas.util.ErrorResponseCreator;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.GetNextService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetNextLambdaService {
	
	protected static final Logger logger = LoggerFactory.getLogger(GetNextLambdaService.class);

	/**
	 * One GetNextAuthorizer shared by both operations, so both apply the same authorization to a
	 * GetNextRequest.
	 */
	private LambdaAuthorizer authorizer = new GetNextAuthorizer();

	/**
	 * Despite the class name, this returns whatever GetNextService.doGetCustomerNames produces for
	 * the request.
	 */
	public GetNextResponse doGetCustomerNames(GetNextRequest request,
			RequestContext requestContext) throws LambdaProcessingException {
		try {
			GetNextService service = (GetNextService) requestContext.getAppContext().getBean("getNextService");
			
			logger.info("GetNext - doGetCustomerNames");
			
			authorizer.authorizeRequest(request, requestContext);
			GetNextResponse response = service.doGetCustomerNames(request, requestContext);
			return response;
		} catch (Exception e) {
			ErrorResponseCreator creator = new ErrorResponseCreator();
			LambdaProcessingException exc = creator.createErrorResponse(e);
			throw exc;
		}
	}	
	
	/**
	 * Same sequence as doGetCustomerNames; only the service method that is called differs.
	 */
	public GetNextResponse doGetNext(GetNextRequest request,
			RequestContext requestContext) throws LambdaProcessingException {
		try {
			GetNextService service = (GetNextService) requestContext.getAppContext().getBean("getNextService");
			
			logger.info("GetNext - doGetNext");
			
			authorizer.authorizeRequest(request, requestContext);
			GetNextResponse response = service.doGetNext(request, requestContext);
			return response;
			
		} catch (Exception e) {
			ErrorResponseCreator creator = new ErrorResponseCreator();
			LambdaProcessingException exc = creator.createErrorResponse(e);
			throw exc;
		}
	}

}
