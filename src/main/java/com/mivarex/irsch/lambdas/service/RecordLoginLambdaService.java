/*
 * Records a user login by passing the request and its context to the recordLoginService bean taken
 * from the request's Spring context. No authorizer runs here, and any exception is converted into
 * a LambdaProcessingException by ErrorResponseCreator.
 */
package com.mivarex.irsch.lambdas.service;

import com.mivarex.irsch.bom.RecordLoginRequest;
import com.mivarex.irsch.bom.RecordLoginResponse;
import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.lambdas.util.ErrorResponseCreator;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.RecordLoginService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordLoginLambdaService {
	
	protected static final Logger logger = LoggerFactory.getLogger(RecordLoginLambdaService.class);

	
	public RecordLoginResponse doService(RecordLoginRequest request,
			RequestContext requestContext) throws LambdaProcessingException {
		try {
			// The bean lookup sits inside the try block, so a missing or mistyped bean is also
			// reported as a LambdaProcessingException.
			RecordLoginService service = (RecordLoginService) requestContext.getAppContext().getBean("recordLoginService");
			RecordLoginResponse response = service.recordLogin(request, requestContext);
			return response;
		} catch (Exception e) {
			ErrorResponseCreator creator = new ErrorResponseCreator();
			LambdaProcessingException exc = creator.createErrorResponse(e);
			throw exc;
		}
	}

}
