/*
 * Looks up firmographics data for a DUNS number taken from the request, always asking the service
 * for the UI version of the data. getService is protected so a subclass can supply a different
 * FirmographicsService bean, and any failure is converted by ErrorResponseCreator into a
 * LambdaProcessingException.
 */
package com.mivarex.irsch.lambdas.service;

import com.mivarex.irsch.bom.firmographics.FirmographicsDataRequest;
import com.mivarex.irsch.bom.firmographics.FirmographicsDataResponse;
import com.mivarex.irsch.common.constants.FirmographicsVersionType;
import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.lambdas.util.ErrorResponseCreator;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.FirmographicsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirmographicsLambdaService {
	
	protected static final Logger logger = LoggerFactory.getLogger(FirmographicsLambdaService.class);

	/**
	 * Performs no authorization check before calling the service, unlike the services that hold a
	 * LambdaAuthorizer.
	 */
	public FirmographicsDataResponse handleRequest(FirmographicsDataRequest request,
			RequestContext requestContext) throws LambdaProcessingException {
		FirmographicsDataResponse response = null;
		try {
			FirmographicsService service = getService(requestContext);			
			// Only the DUNS field of the request is used, paired with the fixed
			// FirmographicsVersionType.UI_VERSION.
			response = service.getFirmographicsData(request.getDuns(), FirmographicsVersionType.UI_VERSION);
			return response;
		} catch (Exception e) {
			ErrorResponseCreator creator = new ErrorResponseCreator();
			LambdaProcessingException exc = creator.createErrorResponse(e);
			throw exc;
		}
	}

	/**
	 * Reads the firmographicsService bean from the context attached to this request, so the caller
	 * must have set that context beforehand.
	 */
	protected FirmographicsService getService(RequestContext requestContext) {
		return (FirmographicsService) requestContext.getAppContext().getBean("firmographicsService");
	}
	

}
