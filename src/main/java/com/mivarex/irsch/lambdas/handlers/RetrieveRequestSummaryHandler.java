/*
 * Serves request-summary retrieval. A GET builds a RetrieveRequestSummaryRequest from query
 * parameters, and a POST deserializes one from the JSON body. Both pass it to the service fixed in
 * the constructor and return the RetrieveCaseResponse it produces as JSON. The Spring context
 * factory, which combines database, request-summary and S3 configuration, is handed to
 * initializeInstanceHandler at class load and reused by the instance override. Unlike the case
 * handler, no query parameter is required, and the allowed roles exclude the internal reviewer.
 */
package com.mivarex.irsch.lambdas.handlers;

import com.mivarex.irsch.awscommon.conf.S3Conf;
import com.mivarex.irsch.bom.RetrieveCaseResponse;
import com.mivarex.irsch.bom.RetrieveRequestSummaryRequest;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.common.constants.SubmitterViewTypeCode;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.common.util.DateUtils;
import com.mivarex.irsch.database.conf.DBConfig;
import com.mivarex.irsch.lambdas.constants.LambdaConstants;
import com.mivarex.irsch.lambdas.service.RetrieveRequestSummaryLambdaService;
import com.mivarex.irsch.services.conf.RetrieveRequestSummaryConf;
import com.mivarex.irsch.services.context.RequestContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * This Class is used for Retrieve Request Summary.
 */
public class RetrieveRequestSummaryHandler extends SecureHandler {

	/**
	 * Set once from getLambdaService in the constructor and shared by both request paths.
	 */
	private RetrieveRequestSummaryLambdaService service;

	static {
		// Runs once at class load, so the context factory is a static method reference rather than
		// an instance method.
		initializeInstanceHandler(RetrieveRequestSummaryHandler::createApplicationContextStatic);
	}

	public RetrieveRequestSummaryHandler() {
		// Called from the constructor, so an override of getLambdaService runs before any subclass
		// field initializers and must not rely on them.
		service = getLambdaService();
	}

	@Override
	public String handleGetRequest(RequestContext requestContext) throws Exception {
		Map<String, Object> queryMap = requestContext.getQueryParameters();
		RetrieveRequestSummaryRequest request = createRequest(queryMap);
		RetrieveCaseResponse response = service.doService(request, requestContext);
		return jsonUtils.serializeAsJsonString(response);
	}

	/**
	 * Every key is optional, so an empty map yields a request with only maxCases and
	 * submitterViewType set from their defaults. queryMap is dereferenced immediately, so it must
	 * be non-null. Numeric values go through Integer.parseInt, whose NumberFormatException is not
	 * turned into a LambdaValidationException.
	 */
	private RetrieveRequestSummaryRequest createRequest(final Map<String, Object> queryMap) {

		RetrieveRequestSummaryRequest request = new RetrieveRequestSummaryRequest();
		if (queryMap.get("researchRequestId") != null) {
			request.setResearchRequestId(Integer.parseInt((String) queryMap.get("researchRequestId")));
		}
		if (queryMap.get("researchExternalStatusCode") != null) {
			request.setResearchExternalStatusCode(Integer.parseInt((String) queryMap.get("researchExternalStatusCode")));
		}
		if (queryMap.get("maxCases") != null) {
			request.setMaxCases(Integer.parseInt((String) queryMap.get("maxCases")));
		} else {
			// Without maxCases, the row limit falls back to the shared default, so the request
			// always carries a limit.
			request.setMaxCases(LambdaConstants.DEFAULT_CASE_RETRIEVE_ROW_LIMIT);
		}
		if (queryMap.get("lastIdForPage") != null) {
			request.setLastIdForPage(Integer.valueOf((String) queryMap.get("lastIdForPage")));
		}
		if (queryMap.get("pageSize") != null) {
			request.setPageSize(Integer.parseInt((String) queryMap.get("pageSize")));
		}
		if (queryMap.get("sortOrder") != null) {
			request.setSortOrder((String) queryMap.get("sortOrder"));
		}
		if (queryMap.get("searchString") != null) {
			request.setSearchString((String) queryMap.get("searchString"));
		}
		if (queryMap.get("submitterViewType") != null) {
			request.setSubmitterViewType(Integer.parseInt((String) queryMap.get("submitterViewType")));
		} else {
			// An absent submitterViewType defaults to the id of MY_INQUIRIES.
			request.setSubmitterViewType(SubmitterViewTypeCode.MY_INQUIRIES.getId());
		}
		if (queryMap.get("startReportingPeriodDate") != null) {
			// Any parse failure becomes a LambdaValidationException whose message ends with the
			// parameter name. All six date fields follow this pattern.
			try {
				Date dt = DateUtils.createDateFromIsoString((String) queryMap.get("startReportingPeriodDate"));
				request.setStartReportingPeriodDate(dt);
			} catch (Exception e) {
				throw new LambdaValidationException(
						"The supplied date does not conform to the expected format of YYYY-MM-DD.: startReportingPeriodDate");
			}
		}
		if (queryMap.get("endReportingPeriodDate") != null) {
			try {
				Date dt = DateUtils.createDateFromIsoString((String) queryMap.get("endReportingPeriodDate"));
				request.setEndReportingPeriodDate(dt);
			} catch (Exception e) {
				throw new LambdaValidationException(
						"The supplied date does not conform to the expected format of YYYY-MM-DD.: endReportingPeriodDate");
			}
		}
		if (queryMap.get("closedPeriodStartingDate") != null) {
			try {
				Date dt = DateUtils.createDateFromIsoString((String) queryMap.get("closedPeriodStartingDate"));
				request.setClosedPeriodStartingDate(dt);
			} catch (Exception e) {
				throw new LambdaValidationException(
						"The supplied date does not conform to the expected format of YYYY-MM-DD.: closedPeriodStartingDate");
			}
		}
		if (queryMap.get("closedPeriodEndingDate") != null) {
			try {
				Date dt = DateUtils.createDateFromIsoString((String) queryMap.get("closedPeriodEndingDate"));
				request.setClosedPeriodEndingDate(dt);
			} catch (Exception e) {
				throw new LambdaValidationException(
						"The supplied date does not conform to the expected format of YYYY-MM-DD.: closedPeriodEndingDate");
			}
		}
		if (queryMap.get("challengePeriodStartingDate") != null) {
			try {
				Date dt = DateUtils.createDateFromIsoString((String) queryMap.get("challengePeriodStartingDate"));
				request.setChallengePeriodStartingDate(dt);
			} catch (Exception e) {
				throw new LambdaValidationException(
						"The supplied date does not conform to the expected format of YYYY-MM-DD.: challengePeriodStartingDate");
			}
		}
		if (queryMap.get("challengePeriodEndingDate") != null) {
			try {
				Date dt = DateUtils.createDateFromIsoString((String) queryMap.get("challengePeriodEndingDate"));
				request.setChallengePeriodEndingDate(dt);
			} catch (Exception e) {
				throw new LambdaValidationException(
						"The supplied date does not conform to the expected format of YYYY-MM-DD.: challengePeriodEndingDate");
			}
		}
		if (queryMap.get("reviewed") != null) {
			// Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
			// become false.
			request.setReviewed(Boolean.parseBoolean((String) queryMap.get("reviewed")));
		}
		if (queryMap.get("requestorOwnRequestKey") != null) {
			// Taken as raw text, with no trimming or validation.
			request.setRequestorOwnRequestKey((String) queryMap.get("requestorOwnRequestKey"));
		}
		if (queryMap.get("customerReferenceName") != null) {
			request.setCustomerReferenceName((String) queryMap.get("customerReferenceName"));
		}

		return request;
	}

	@Override
	protected AnnotationConfigApplicationContext createApplicationContext() {
		return createApplicationContextStatic();
	}

	private static AnnotationConfigApplicationContext createApplicationContextStatic() {
		// Combines the database and S3 configuration with the request-summary service
		// configuration.
		return new AnnotationConfigApplicationContext(DBConfig.class, RetrieveRequestSummaryConf.class, S3Conf.class);
	}

	@Override
	public String handlePostRequest(RequestContext requestContext) throws Exception {
		String body = requestContext.getBody();
		// The JSON body maps directly onto the request, so the maxCases and submitterViewType
		// defaults applied in createRequest do not apply on POST.
		RetrieveRequestSummaryRequest request = jsonUtils.deserializeJson(body, RetrieveRequestSummaryRequest.class);
		RetrieveCaseResponse response = service.doService(request, requestContext);
		return jsonUtils.serializeAsJsonString(response);
	}

	@Override
	public List<IResearchRole> getValidRolesForHandler() {
		// Builds a fresh list on each call. It names three roles, one fewer than
		// RetrieveCaseHandler, which also admits the internal reviewer.
		List<IResearchRole> roles = new ArrayList<>();
		roles.add(IResearchRole.IRESEARCH_SUBMITTER_US_SUPER7);
		roles.add(IResearchRole.IRESEARCH_RESEARCHER);
		roles.add(IResearchRole.IRESEARCH_RESEARCHER_LOCALADMIN);
		return roles;
	}

	/**
	 * To be overridden by subclass to return its own Lambda service instance.
	 */
	protected RetrieveRequestSummaryLambdaService getLambdaService() {
		// Default service; a subclass overrides this to supply its own, and the constructor stores
		// whatever it returns.
		return new RetrieveRequestSummaryLambdaService();
	}

}
