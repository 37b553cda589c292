/*
 * Reuses all of RetrieveCaseLambdaService's role-based scoping and authorization, but sends the
 * retrieval to the retrieveCaseSummaryService bean instead of retrieveCaseService.
 */
package com.mivarex.irsch.lambdas.service;

import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.RetrieveCaseService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetrieveCaseSummaryLambdaService extends RetrieveCaseLambdaService {
	
	protected static final Logger logger = LoggerFactory.getLogger(RetrieveCaseSummaryLambdaService.class);
	
	@Override
	protected RetrieveCaseService getService(RequestContext requestContext) {
		return (RetrieveCaseService) requestContext.getAppContext().getBean("retrieveCaseSummaryService");
	}
}
