/*
 * Retrieves a case after first deriving, from the user's session roles, which scope filters to
 * pass to RetrieveCaseService: a submitter id, a researcher id, team ids, country codes and three
 * flags. A country-view request from a submitter, researcher or local admin is scoped only by the
 * team and country lists expanded from the session's groups. Any other request is scoped by roles.
 * Authorization and the service call run after this derivation, and getService can be overridden
 * to swap the service bean, as RetrieveCaseSummaryLambdaService does.
 */
package com.mivarex.irsch.lambdas.service;

import com.mivarex.irsch.bom.RetrieveCaseRequest;
import com.mivarex.irsch.bom.RetrieveCaseResponse;
import com.mivarex.irsch.common.constants.IResearchAdministeredRole;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.common.constants.ResearchTeamCode;
import com.mivarex.irsch.common.constants.RetrieveViewTypeCode;
import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.common.security.IResearchUserSession;
import com.mivarex.irsch.database.dao.RschRefDataDao;
import com.mivarex.irsch.lambdas.authorization.LambdaAuthorizer;
import com.mivarex.irsch.lambdas.authorization.RetrieveCaseAuthorizer;
import com.mivarex.irsch.lambdas.util.ErrorResponseCreator;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.RetrieveCaseService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetrieveCaseLambdaService {
	
	protected static final Logger logger = LoggerFactory.getLogger(RetrieveCaseLambdaService.class);
	
	private LambdaAuthorizer authorizer = new RetrieveCaseAuthorizer();

	public RetrieveCaseResponse doService(RetrieveCaseRequest request,
			RequestContext requestContext) throws LambdaProcessingException {
		
		// Both ids stay null unless the role-based branch finds the matching role, and the lists
		// stay empty unless filled below.
		Integer submitterUserId = null;
		Integer researcherUserId = null;
		Set<Integer> teamsList = new HashSet<Integer>();
		Set<String> countryList = new HashSet<String>();

		IResearchUserSession userSession = requestContext.getUserSession();
		
		// Starts as true and is cleared by the researcher, local admin or internal reviewer roles;
		// a user with only the submitter role keeps it true.
		Boolean isOnlySubmitter = true;
		Boolean isRestrictedViewReviewer = false;
		Boolean isInternalReviewerOnly = false;

		// The country branch needs all of these: a non-null view type equal to COUNTRY_VIEW's id,
		// and one of the submitter, local admin or researcher roles. If any is missing, control
		// falls to the role-based branch.
		if ((null != request.getViewType()) && 
			(request.getViewType().compareTo(RetrieveViewTypeCode.COUNTRY_VIEW.getId()) == 0) && 
			(userSession.getRoles().contains(IResearchRole.IRESEARCH_SUBMITTER_US_SUPER7) || userSession.getRoles().contains(IResearchRole.IRESEARCH_RESEARCHER_LOCALADMIN)|| userSession.getRoles().contains(IResearchRole.IRESEARCH_RESEARCHER))) {
			// If the session has neither team groups nor country groups, the DAO is never
			// consulted and both lists reach the service empty.
			if ((null != userSession.getTeamGroups() && 0 < userSession.getTeamGroups().size() )||
				(null != userSession.getCountryGroups() && 0 < userSession.getCountryGroups().size())) {
				RschRefDataDao rschRefDataDao = (RschRefDataDao) requestContext.getAppContext().getBean("rschRefDataDao");
				if (null != userSession.getCountryGroups() && 0 < userSession.getCountryGroups().size()) {
					// Country group ids are expanded to their child reference values, and each
					// value is trimmed before it is added, so padded values still match.
					List<String> childValues = rschRefDataDao.getRschRefDataChildValues(userSession.getCountryGroups());
					for (String childValue : childValues) {
						countryList.add(childValue.trim());
					}
				} 
				if (null != userSession.getTeamGroups() && 0 < userSession.getTeamGroups().size()) {
					List<String> childValues = rschRefDataDao.getRschRefDataChildValues(userSession.getTeamGroups());
					for (String childValue : childValues) {
						// Team child values must be numeric strings after trimming, because
						// Integer.valueOf throws on anything else. This code runs before the try
						// block, so that exception is not converted by ErrorResponseCreator.
						teamsList.add(Integer.valueOf(childValue.trim()));
					}
				}
			}
		} else {
		
			// A read-only request from a researcher or local admin adds the internal reviewer role
			// to the session itself and switches the view type to VIEW_REVIEWER. The internal
			// reviewer check further down then sets isInternalReviewerOnly, so this step has to
			// come before that check.
			if (null != request.getIsReadOnly() && request.getIsReadOnly() && (userSession.getRoles().contains(IResearchRole.IRESEARCH_RESEARCHER) || userSession.getRoles().contains(IResearchRole.IRESEARCH_RESEARCHER_LOCALADMIN))) {
				userSession.getRoles().add(IResearchRole.IRESEARCH_INTERNAL_REVIEWER);
				request.setViewType(RetrieveViewTypeCode.VIEW_REVIEWER.getId());
			}
			
			if (userSession.getRoles().contains(IResearchRole.IRESEARCH_SUBMITTER_US_SUPER7)) {
				// A user who is both submitter and researcher gets both ids set; the flags below
				// decide how the service uses them.
				submitterUserId = userSession.getResearchUser().getResearchUserId();
			} 
			
			if (userSession.getRoles().contains(IResearchRole.IRESEARCH_RESEARCHER)) {			
				researcherUserId = userSession.getResearchUser().getResearchUserId();
				isOnlySubmitter = false;		
			} 
		
			if (userSession.getRoles().contains(IResearchRole.IRESEARCH_RESEARCHER_LOCALADMIN)) {
				isOnlySubmitter = false;
				
				// A local admin's teams come from the session's local admin teams, not from
				// reference data, and only their ids are kept.
				for (ResearchTeamCode team : userSession.getLocalAdminTeams()) {
					teamsList.add(team.getId());
				}
			}
			
			// Example: a researcher sending isReadOnly=true gets researcherUserId set,
			// isOnlySubmitter=false, and, because of the role added above,
			// isInternalReviewerOnly=true.
			if (userSession.getRoles().contains(IResearchRole.IRESEARCH_INTERNAL_REVIEWER)) {
				isInternalReviewerOnly = true;
				isOnlySubmitter = false;
			}
			
			// This flag is read from the administered roles (getIrschRoles), not from getRoles,
			// and is only set in this branch, so country-view requests always pass false.
			if (userSession.getIrschRoles().contains(IResearchAdministeredRole.IRESEARCH_RESTRICTED_VIEW_REVIEWER)) {
				isRestrictedViewReviewer = true;
			}
		}
		
		try {
			RetrieveCaseService service = getService(requestContext);
			
			// Authorization runs after the scope values are computed but before the service call,
			// and it sees the request with any view type change made above.
			authorizer.authorizeRequest(request, requestContext);
			RetrieveCaseResponse response = service.retrieveCase(request, submitterUserId, researcherUserId, teamsList, countryList, isOnlySubmitter, isRestrictedViewReviewer, isInternalReviewerOnly);
			return response;
		} catch (Exception e) {
			ErrorResponseCreator creator = new ErrorResponseCreator();
			LambdaProcessingException exc = creator.createErrorResponse(e);
			throw exc;
		}
	}

	/**
	 * Overridden by RetrieveCaseSummaryLambdaService, so every filtering rule in doService also
	 * applies to case summaries.
	 */
	protected RetrieveCaseService getService(RequestContext requestContext) {
		return (RetrieveCaseService) requestContext.getAppContext().getBean("retrieveCaseService");
	}
}
