/*
 * Decides whether the session user may act on a research request, choosing the rule by the request
 * action type code. Review and adding a communication comment need the
 * IRESEARCH_SUBMITTER_US_SUPER7 role plus being the request's submitter or on the submitter's
 * team. Cancel needs IRESEARCH_SUPER_ADMIN among the session roles and IRESEARCH_BATCH_ADMIN among
 * the administered roles. A missing code fails authorization, an unknown one fails validation, and
 * no case record is consulted.
 */
package com.mivarex.irsch.lambdas.authorization;

import com.mivarex.irsch.bom.TakeRequestActionRequest;
import com.mivarex.irsch.common.constants.IResearchAdministeredRole;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.common.constants.RequestActionTypeCode;
import com.mivarex.irsch.common.exception.LambdaAuthorizationException;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.database.dao.SubmitterTeamDao;
import com.mivarex.irsch.database.dto.ResearchRequestDto;
import com.mivarex.irsch.services.context.RequestContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TakeRequestActionAuthorizer extends LambdaAuthorizer {

    protected static final Logger logger = LoggerFactory.getLogger(TakeRequestActionAuthorizer.class);

    @Override
    public void authorizeRequest(Object requestObj, RequestContext requestContext)
            throws LambdaAuthorizationException {
        TakeRequestActionRequest request = (TakeRequestActionRequest) requestObj;
        List<IResearchRole> roles = requestContext.getUserSession().getRoles();
        // Administered roles are a separate list from roles; only the cancel branch reads it.
        List<IResearchAdministeredRole> irschRoles = requestContext.getUserSession().getIrschRoles();
        // The research request comes from the context; both submitter checks read its user id.
        ResearchRequestDto rschReqDto = requestContext.getResearchRequest();
        Integer action = request.getRequestActionTypeCode();
        // A null code is rejected before any comparison, so each branch below sees a value.
        if (action == null) {
            logger.error("Action type code required. ResearchRequestId=" + request.getResearchRequestId());
            throw new LambdaAuthorizationException("Action type code required.");
        }
        if (RequestActionTypeCode.REVIEW_REQUEST.getId() == action) {
            // Rejects when the role is missing, or when the user is neither submitter nor on the
            // submitter's team; short-circuiting means the team query runs only for a role holder
            // who is not the submitter. Example: a role holder on the team but not the submitter
            // gives true then false inside, so the inner && is false and the request passes.
            if (!roles.contains(IResearchRole.IRESEARCH_SUBMITTER_US_SUPER7)
                    || (!isSubmitterOfRequest(rschReqDto, requestContext)
                            && !isMemberOfSubmitterTeam(rschReqDto, requestContext))) {
                logger.error("You are not authorized for this request. to review request.  ResearchRequestId="
                        + request.getResearchRequestId());
                throw new LambdaAuthorizationException("You are not authorized for this request.");
            }
        } else if (RequestActionTypeCode.ADD_COMMUNICATION_COMMENT.getId() == action) {
            // Adding a communication comment uses the same rule as review.
            if (!roles.contains(IResearchRole.IRESEARCH_SUBMITTER_US_SUPER7)
                    || (!isSubmitterOfRequest(rschReqDto, requestContext)
                            && !isMemberOfSubmitterTeam(rschReqDto, requestContext))) {
                logger.error("You are not authorized for this request. to review request.  ResearchRequestId="
                        + request.getResearchRequestId());
                throw new LambdaAuthorizationException("You are not authorized for this request.");
            }

        } else if (RequestActionTypeCode.CANCEL.getId() == action) {
            // Both roles are required; holding just one of them is rejected.
            if (!roles.contains(IResearchRole.IRESEARCH_SUPER_ADMIN)
                    || !irschRoles.contains(IResearchAdministeredRole.IRESEARCH_BATCH_ADMIN)) {
                logger.error("You are not authorized for this request. to review request.  ResearchRequestId="
                        + request.getResearchRequestId());
                throw new LambdaAuthorizationException("You are not authorized for this request.");
            }

        } else {
            // Codes matched by no branch raise LambdaValidationException instead of an
            // authorization failure.
            logger.error("Unsupported actionType. actionType=" + action + " ResearchRequestId="
                    + request.getResearchRequestId());
            throw new LambdaValidationException("Unsupported actionType.");
        }
    }

    /**
     * Compares the request's submitter id with the session user's research user id; a null
     * submitter never matches, and a miss is logged at info level.
     */
    private boolean isSubmitterOfRequest(ResearchRequestDto rschReqDto, RequestContext requestContext) {
        Integer submitterUserId = rschReqDto.getRschUsrId();
        if (submitterUserId != null
                && submitterUserId.equals(requestContext.getUserSession().getResearchUser().getResearchUserId())) {
            return true;
        }
        logger.info("This user is not the submitter of this request. Request submitterUserId=" + submitterUserId
                + " and Request id=" + rschReqDto.getRschReqsId() + " current userid="
                + requestContext.getUserSession().getResearchUser().getResearchUserId());
        return false;
    }

    /**
     * Fetches the DAO bean by name on each call, loads the ids of users on the submitter's team
     * and returns true if the current user is among them; a null list is treated as no members.
     */
    private boolean isMemberOfSubmitterTeam(ResearchRequestDto rschReqDto, RequestContext requestContext) {
        SubmitterTeamDao submitterTeamDao = (SubmitterTeamDao) requestContext.getAppContext()
                .getBean("submitterTeamDao");

        Integer currentUserId = requestContext.getUserSession().getResearchUser().getResearchUserId();
        Integer submitterId = rschReqDto.getRschUsrId();
        List<Integer> usersInSubmitterTeam = submitterTeamDao.getSubmitterTeamUsersForUser(submitterId);
        if (usersInSubmitterTeam != null && usersInSubmitterTeam.contains(currentUserId)) {
            return true;
        }

        logger.info("Current user is not part of submitter group. Current User Id=" + currentUserId + "submitter id="
                + submitterId);
        return false;
    }
}
