/*
 * Serves case-retrieval calls. A GET builds a RetrieveCaseRequest from query parameters in
 * createRequest, and a POST deserializes one from the JSON body. Both paths pass the request with
 * the RequestContext to the service held in the service field and return its RetrieveCaseResponse
 * as a JSON string. The service is fixed once in the constructor through getLambdaService, which
 * subclasses override to swap in a different service. The Spring context factory is handed to
 * initializeInstanceHandler when the class loads, and the instance override reuses it, so both
 * build the same database, case-retrieval and S3 configuration.
 */
package com.mivarex.irsch.lambdas.handlers;

import com.mivarex.irsch.awscommon.conf.S3Conf;
import com.mivarex.irsch.bom.RetrieveCaseRequest;
import com.mivarex.irsch.bom.RetrieveCaseResponse;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.common.constants.SubmitterViewTypeCode;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.common.util.DateUtils;
import com.mivarex.irsch.database.conf.DBConfig;
import com.mivarex.irsch.lambdas.constants.LambdaConstants;
import com.mivarex.irsch.lambdas.service.RetrieveCaseLambdaService;
import com.mivarex.irsch.services.conf.RetrieveCaseConf;
import com.mivarex.irsch.services.context.RequestContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class RetrieveCaseHandler extends SecureHandler {

	protected static final Logger logger = LoggerFactory.getLogger(RetrieveCaseHandler.class);
	/**
	 * Set once by getLambdaService in the constructor and shared by the GET and POST paths.
	 */
	private RetrieveCaseLambdaService service;

	static {
		// Runs once at class load, before any instance exists, which is why the context factory
		// passed here is a static method.
		initializeInstanceHandler(RetrieveCaseHandler::createApplicationContextStatic);
	}

	public RetrieveCaseHandler() {
		// This overridable call runs before subclass field initializers, so an override of
		// getLambdaService must not rely on its own instance fields.
		service = getLambdaService();
	}

	@Override
	public String handleGetRequest(RequestContext requestContext) throws Exception {
		Map<String, Object> queryMap = requestContext.getQueryParameters();
		RetrieveCaseRequest request = createRequest(queryMap);
		RetrieveCaseResponse response = service.doService(request, requestContext);
		return jsonUtils.serializeAsJsonString(response);
	}

	/**
	 * viewType is required. Every other key is optional and left unset when absent, except
	 * maxCases, submitterViewType and isReadOnly, which get defaults. Numeric keys go through
	 * Integer.parseInt, whose NumberFormatException on text such as "abc" is not turned into a
	 * LambdaValidationException.
	 */
	private RetrieveCaseRequest createRequest(final Map<String, Object> queryMap) {

		// A null map and a missing viewType both reach the else branch and raise the same
		// missing-parameter error.
		if (queryMap != null && queryMap.get("viewType") != null) {
			RetrieveCaseRequest request = new RetrieveCaseRequest();
			if (queryMap.get("isSummaryLevelOnly") != null) {
				// Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" gives
				// true and "yes" gives false.
				request.setIsSummaryLevelOnly(Boolean.parseBoolean((String)queryMap.get("isSummaryLevelOnly")));
			}
			if (queryMap.get("researchRequestId") != null) {
				request.setResearchRequestId(Integer.parseInt((String)queryMap.get("researchRequestId")));
			}
			if (queryMap.get("subjectResearchId") != null) {
				request.setSubjectResearchId(Integer.parseInt((String)queryMap.get("subjectResearchId")));
			}
			if (queryMap.get("startReportingPeriodDate") != null) {
				// Any exception from the date parser becomes a LambdaValidationException whose
				// message ends in the parameter name, so the caller sees which date failed. All
				// six date fields follow this pattern.
				try {
					Date dt = DateUtils.createDateFromIsoString((String)queryMap.get("startReportingPeriodDate"));
					request.setStartReportingPeriodDate(dt);
				} catch (Exception e) {
					throw new LambdaValidationException("The supplied date does not conform to either of the expected formats of YYYY-MM-DD or YYYY-MM-DDTHH:MM:SS: startReportingPeriodDate");
				}
			}
			if (queryMap.get("endReportingPeriodDate") != null) {
				try {
					Date dt = DateUtils.createDateFromIsoString((String)queryMap.get("endReportingPeriodDate"));
					request.setEndReportingPeriodDate(dt);
				} catch (Exception e) {
					throw new LambdaValidationException("The supplied date does not conform to either of the expected formats of YYYY-MM-DD or YYYY-MM-DDTHH:MM:SS: endReportingPeriodDate");
				}
			}
			if (queryMap.get("closedPeriodStartingDate") != null) {
				try {
					Date dt = DateUtils.createDateFromIsoString((String)queryMap.get("closedPeriodStartingDate"));
					request.setClosedPeriodStartingDate(dt);
				} catch (Exception e) {
					throw new LambdaValidationException("The supplied date does not conform to either of the expected formats of YYYY-MM-DD or YYYY-MM-DDTHH:MM:SS: closedPeriodStartingDate");
				}
			}
			if (queryMap.get("closedPeriodEndingDate") != null) {
				try {
					Date dt = DateUtils.createDateFromIsoString((String)queryMap.get("closedPeriodEndingDate"));
					request.setClosedPeriodEndingDate(dt);
				} catch (Exception e) {
					throw new LambdaValidationException("The supplied date does not conform to either of the expected formats of YYYY-MM-DD or YYYY-MM-DDTHH:MM:SS: closedPeriodEndingDate");
				}
			}
			if (queryMap.get("challengePeriodStartingDate") != null) {
				try {
					Date dt = DateUtils.createDateFromIsoString((String)queryMap.get("challengePeriodStartingDate"));
					request.setChallengePeriodStartingDate(dt);
				} catch (Exception e) {
					throw new LambdaValidationException("The supplied date does not conform to the expected format of YYYY-MM-DD.: challengePeriodStartingDate");
				}
			}
			if (queryMap.get("challengePeriodEndingDate") != null) {
				try {
					Date dt = DateUtils.createDateFromIsoString((String)queryMap.get("challengePeriodEndingDate"));
					request.setChallengePeriodEndingDate(dt);
				} catch (Exception e) {
					throw new LambdaValidationException("The supplied date does not conform to the expected format of YYYY-MM-DD.: challengePeriodEndingDate");
				}
			}
			if (queryMap.get("viewType") != null) {
				request.setViewType(Integer.parseInt((String)queryMap.get("viewType")));
			}
			if (queryMap.get("maxCases") != null) {
				request.setMaxCases(Integer.parseInt((String)queryMap.get("maxCases")));
			} else {
				// Without maxCases, the row limit falls back to the shared default, so the request
				// always carries a limit.
				request.setMaxCases(LambdaConstants.DEFAULT_CASE_RETRIEVE_ROW_LIMIT);
			}
			if (queryMap.get("researchInternalStatusCode") != null) {
				request.setResearchInternalStatusCode(Integer.parseInt((String)queryMap.get("researchInternalStatusCode")));
			}
			if (queryMap.get("researchInternalSubStatusCode") != null) {
				request.setResearchInternalSubStatusCode(Integer.parseInt((String)queryMap.get("researchInternalSubStatusCode")));
			}
			if (queryMap.get("sortOrder") != null) {
				request.setSortOrder((String)queryMap.get("sortOrder"));
			}
			if (queryMap.get("lastIdForPage") != null) {
				request.setLastIdForPage(Integer.valueOf((String)queryMap.get("lastIdForPage")));
			}
			if (queryMap.get("pageSize") != null) {
				request.setPageSize(Integer.parseInt((String)queryMap.get("pageSize")));
			}
			if (queryMap.get("searchString") != null) {
				request.setSearchString((String)queryMap.get("searchString"));
			}
			if (queryMap.get("teamName") != null) {
				request.setTeamName((String)queryMap.get("teamName"));
			}
			if (queryMap.get("submitterViewType") != null) {
				request.setSubmitterViewType(Integer.parseInt((String)queryMap.get("submitterViewType")));
			} else {
				// Omitting submitterViewType defaults it to the id of MY_INQUIRIES.
				request.setSubmitterViewType(SubmitterViewTypeCode.MY_INQUIRIES.getId());
			}
			if (queryMap.get("researcherId") != null) {
				request.setResearcherId(Integer.parseInt((String)queryMap.get("researcherId")));
			}
			// This key uses StringUtils.isBlank rather than a null check, so null, "" and "  " are
			// all skipped instead of reaching Integer.parseInt.
			if (!StringUtils.isBlank((String) queryMap.get("bdrsResultCode"))) {
				request.setBdrsResultCode(Integer.parseInt((String) queryMap.get("bdrsResultCode")));
			}
			if (queryMap.get("isReadOnly") != null) {
				request.setIsReadOnly(Boolean.parseBoolean((String) queryMap.get("isReadOnly")));
			} else {
				// isReadOnly is always set, to false when the parameter is absent.
				request.setIsReadOnly(false);
			}
			if (queryMap.get("timezone") != null) {
				request.setTimezone((String)queryMap.get("timezone"));
			}
			return request;
		} else {
			throw new LambdaValidationException("Missing required parameter viewType" );
		}
	}

	@Override
	protected AnnotationConfigApplicationContext createApplicationContext() {
		// Uses the same static factory as the class initializer, so both build the context from
		// DBConfig, RetrieveCaseConf and S3Conf.
		return createApplicationContextStatic();
	}

	private static AnnotationConfigApplicationContext createApplicationContextStatic() {
		return new AnnotationConfigApplicationContext(DBConfig.class, RetrieveCaseConf.class, S3Conf.class);
	}

	@Override
	public String handlePostRequest(RequestContext requestContext) throws Exception {
		String body = requestContext.getBody();
		// The body maps straight onto the request, so createRequest's viewType check and its
		// defaults do not apply on POST.
		RetrieveCaseRequest request = jsonUtils.deserializeJson(body, RetrieveCaseRequest.class);
		RetrieveCaseResponse response = service.doService(request, requestContext);
		return jsonUtils.serializeAsJsonString(response);
	}

	@Override
	public List<IResearchRole> getValidRolesForHandler() {
		// Builds a fresh list on each call, naming four roles, including the internal reviewer
		// that RetrieveRequestSummaryHandler leaves out.
		List<IResearchRole> roles = new ArrayList<>();
		roles.add(IResearchRole.IRESEARCH_SUBMITTER_US_SUPER7);
		roles.add(IResearchRole.IRESEARCH_RESEARCHER);
		roles.add(IResearchRole.IRESEARCH_RESEARCHER_LOCALADMIN);
		roles.add(IResearchRole.IRESEARCH_INTERNAL_REVIEWER);
		return roles;
	}

	/**
	 * To be overridden by subclass to return its own Lambda service instance.
	 */
	protected RetrieveCaseLambdaService getLambdaService() {
		// RetrieveCaseSummaryHandler overrides this to return RetrieveCaseSummaryLambdaService
		// instead.
		return new RetrieveCaseLambdaService();
	}

}
