/*
 * Retrieves a request summary scoped to the calling user, who is always passed as the submitter
 * id, together with a restricted-view flag taken from the session's administered roles. It runs
 * RetrieveRequestSummaryAuthorizer before the lookup, gets the service through the overridable
 * getService, and converts any exception inside the try block into a LambdaProcessingException.
 */
package com.mivarex.irsch.lambdas.service;

import com.mivarex.irsch.bom.RetrieveCaseResponse;
import com.mivarex.irsch.bom.RetrieveRequestSummaryRequest;
import com.mivarex.irsch.common.constants.IResearchAdministeredRole;
import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.common.security.IResearchUserSession;
import com.mivarex.irsch.lambdas.authorization.LambdaAuthorizer;
import com.mivarex.irsch.lambdas.authorization.RetrieveRequestSummaryAuthorizer;
import com.mivarex.irsch.lambdas.util.ErrorResponseCreator;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.RetrieveRequestSummaryService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetrieveRequestSummaryLambdaService {
	
	protected static final Logger logger = LoggerFactory.getLogger(RetrieveRequestSummaryLambdaService.class);
	
	private LambdaAuthorizer authorizer = new RetrieveRequestSummaryAuthorizer();

	public RetrieveCaseResponse doService(RetrieveRequestSummaryRequest request,
			RequestContext requestContext) throws LambdaProcessingException {
		
		IResearchUserSession userSession = requestContext.getUserSession();
		
		// Read before the try block, so a session without a research user fails here without going
		// through ErrorResponseCreator.
		Integer submitterUserId = userSession.getResearchUser().getResearchUserId();

		Boolean isRestrictedViewReviewer = false;
		
		try {
			RetrieveRequestSummaryService service = getService(requestContext);
			
			authorizer.authorizeRequest(request, requestContext);
			// The restricted-view check runs only after authorization succeeds; it is true only
			// when the administered roles include IRESEARCH_RESTRICTED_VIEW_REVIEWER.
			if (userSession.getIrschRoles().contains(IResearchAdministeredRole.IRESEARCH_RESTRICTED_VIEW_REVIEWER)) {
				isRestrictedViewReviewer = true;
			}
			RetrieveCaseResponse response = service.retrieveRequestSummary(request, submitterUserId, isRestrictedViewReviewer);
			return response;
		} catch (Exception e) {
			ErrorResponseCreator creator = new ErrorResponseCreator();
			LambdaProcessingException exc = creator.createErrorResponse(e);
			throw exc;
		}
	}

	/**
	 * Protected so a subclass can substitute another RetrieveRequestSummaryService bean, in the
	 * way the case summary service does for case retrieval.
	 */
	protected RetrieveRequestSummaryService getService(RequestContext requestContext) {
		return (RetrieveRequestSummaryService) requestContext.getAppContext().getBean("retrieveRequestSummaryService");
	}
}
