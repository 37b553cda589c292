/*
 * Applies a case action to one case, or to a list of cases for assign and reroute requests that
 * name no single case. doService resolves the takeCaseActionService bean and the action type. On
 * the single-case path it loads cache and research request when an id is present, then authorizes
 * and acts. handleMultiCase repeats load, authorize and act for each id and collects failures in
 * CaseException records. Every exception leaves doService as a LambdaProcessingException built by
 * ErrorResponseCreator.
 */
package com.mivarex.irsch.lambdas.service;

import com.mivarex.irsch.bom.TakeCaseActionRequest;
import com.mivarex.irsch.bom.TakeCaseActionResponse;
import com.mivarex.irsch.common.constants.ActionTypeCode;
import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.lambdas.authorization.LambdaAuthorizer;
import com.mivarex.irsch.lambdas.authorization.TakeCaseActionAuthorizer;
import com.mivarex.irsch.lambdas.util.ErrorResponseCreator;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.TakeCaseActionService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.validation.ValidationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lambda service class for {@link TakeCaseActionService}
 * 
 *
 */
public class TakeCaseActionLambdaService {
	
	final static protected Logger logger = LoggerFactory.getLogger(TakeCaseActionLambdaService.class);
	private LambdaAuthorizer authorizer = new TakeCaseActionAuthorizer();
	/**
	 * Upper bound on the ids handled by one multi-case request: 100 ids pass and 101 are rejected
	 * before any case is touched.
	 */
	private static final int MAX_CASE_LIMIT = 100;

	public TakeCaseActionResponse doService(TakeCaseActionRequest request,  RequestContext requestContext) throws LambdaProcessingException {
		try {
			TakeCaseActionService service = (TakeCaseActionService) requestContext.getAppContext().getBean("takeCaseActionService");
			TakeCaseActionResponse response=null;
			Integer actionType = request.getActionTypeCode();
			ActionTypeCode actionTypeCode = ActionTypeCode.getActionType(actionType);
			// Only ASSIGN or REROUTE with no subjectResearchId go to the multi-case path; any
			// other action type, or any request carrying an id, takes the single-case path. For
			// example, ASSIGN with id 42 is handled as a single case.
			if(!(actionTypeCode.compareTo(ActionTypeCode.ASSIGN)==0 || actionTypeCode.compareTo(ActionTypeCode.REROUTE)==0) 
					|| request.getSubjectResearchId()!=null) {
				// Actions other than assign or reroute that have no id skip loading and go
				// straight to authorization.
				if (request.getSubjectResearchId()!=null) {
					service.loadCache(request, requestContext);
					service.loadResearchRequest(requestContext);
				}
				
				authorizer.authorizeRequest(request, requestContext);
				response = service.takeCaseAction(request, requestContext);
			}	
			else {
				response = handleMultiCase(request, service, requestContext);
			}
			return response;
		} catch (Exception e) {
			ErrorResponseCreator creator = new ErrorResponseCreator();
			LambdaProcessingException exc = creator.createErrorResponse(e);
			throw exc;
		} 
	}
	
	/**
	 * Changes the caller's request, setting subjectResearchId to each listed id in turn, so
	 * afterwards it holds the last id. Returns an empty response when every case succeeds.
	 */
	protected TakeCaseActionResponse handleMultiCase(TakeCaseActionRequest request, TakeCaseActionService service, RequestContext requestContext) throws Exception {
		TakeCaseActionResponse response = new TakeCaseActionResponse();	
		// Null and empty id lists are both rejected before any work.
		if(request.getSubjectResearchIds() == null || (request.getSubjectResearchIds() != null && request.getSubjectResearchIds().size() == 0)) {
			logger.error("Can't assign case without any subjectResearchIds.");
			throw new ValidationException("Can't assign case without any subjectResearchIds.");
		}
		int numberOfCases = request.getSubjectResearchIds().size();
		// The limit is checked before the loop, so an oversized request changes no case.
		if (numberOfCases>MAX_CASE_LIMIT) {
			logger.error("Multi-case action over allowed max limit.");
			throw new ValidationException("Multi-case action over allowed max limit.");
		}
		
		List<CaseException> errorCases = new ArrayList<CaseException>();
		for(Integer subjResearchId : request.getSubjectResearchIds()) {
			// Each id reuses the same request object, and the loading, authorization and action
			// below read the id just set.
			request.setSubjectResearchId(subjResearchId);
			try {
				service.loadCache(request, requestContext);
				service.loadResearchRequest(requestContext);
				authorizer.authorizeRequest(request, requestContext);
				service.takeCaseAction(request, requestContext);
			} catch (Exception e) {
				logger.error("Exception occured for case: " + subjResearchId);
				logger.error(e.getMessage(), e);
				CaseException caseException = new CaseException();
				caseException.setException(e);
				caseException.setSubjectResearchId(subjResearchId);
				errorCases.add(caseException);
			}
		}
		if(errorCases.size()>0) {
			// With a single id, the original exception is rethrown so that its own message reaches
			// the caller.
			if(numberOfCases == 1) {
				throw errorCases.get(0).getException();
			}
			// For failures on ids 7 and 9 this builds "Case(s) 7, 9 failed to assign to ...", with
			// a comma and space after every id except the last.
			StringBuilder errorMsg = new StringBuilder();
			errorMsg.append("Case(s) ");
			Iterator<CaseException> it = errorCases.iterator();
			while (it.hasNext()) {
				CaseException ce = it.next();
				errorMsg.append(ce.getSubjectResearchId());
				if(it.hasNext()) {
					errorMsg.append(", ");
				}
			}
			errorMsg.append(" failed to assign to ");
			errorMsg.append(request.getUserEmailAddress()).append(".");
			errorMsg.append(" If you would like to determine the reason for the case assign failure please attempt to assign that single case again.");
			throw new LambdaValidationException(errorMsg.toString());
		}
		return response;
	}
	
	/**
	 * Pairs a failed case id with the exception it raised, so the loop can list failed ids and can
	 * rethrow the exception when only one id was sent.
	 */
	private class CaseException {
		private Integer subjectResearchId;
		private Exception exception;
		public Integer getSubjectResearchId() {
			return subjectResearchId;
		}
		public void setSubjectResearchId(Integer subjectResearchId) {
			this.subjectResearchId = subjectResearchId;
		}
		public Exception getException() {
			return exception;
		}
		public void setException(Exception exception) {
			this.exception = exception;
		}
		
	}
}
