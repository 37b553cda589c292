/*
 * Authorizes updates to a case's research results using the case cached in the request context. It
 * throws when the case is missing, then admits a researcher assigned to the case or a local admin
 * whose teams include the case's team. Anyone else has the case id logged and gets
 * LambdaAuthorizationException.
 */
package com.mivarex.irsch.lambdas.authorization;

import com.mivarex.irsch.bom.UpdateResearchResultsRequest;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.common.exception.LambdaAuthorizationException;
import com.mivarex.irsch.database.dto.SubjectResearchDto;
import com.mivarex.irsch.services.context.RequestContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateResearchResultsAuthorizer extends LambdaAuthorizer {

    protected static final Logger logger = LoggerFactory.getLogger(UpdateResearchResultsAuthorizer.class);

    @Override
    public void authorizeRequest(Object requestObj, RequestContext requestContext)
            throws LambdaAuthorizationException {
        UpdateResearchResultsRequest request = (UpdateResearchResultsRequest) requestObj;
        List<IResearchRole> roles = requestContext.getUserSession().getRoles();
        SubjectResearchDto caseDto = (SubjectResearchDto) requestContext.getCacheObj();

        // Must run before the role checks, which read the case's assignee and team fields.
        CaseAuthorizationHelper.validateCaseExists(caseDto, request.getSubjectResearchId());
        // A role alone is not enough: each alternative also needs the matching tie to the case,
        // either assignment or team membership.
        if (!((roles.contains(IResearchRole.IRESEARCH_RESEARCHER)
                && CaseAuthorizationHelper.isAssignedToCase(caseDto, requestContext))
                || (roles.contains(IResearchRole.IRESEARCH_RESEARCHER_LOCALADMIN)
                        && CaseAuthorizationHelper.isMemberOfTeam(caseDto, requestContext)))) {
            logger.error("You are not authorized for this request. to update research results on case id="
                    + request.getSubjectResearchId());
            throw new LambdaAuthorizationException("You are not authorized for this request.");
        }

    }

}
