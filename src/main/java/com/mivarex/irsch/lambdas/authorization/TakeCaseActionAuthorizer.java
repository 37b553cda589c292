/*
 * Decides whether the session user may perform a case action, choosing the rule by the request's
 * action type code. Reroute, close, adding and removing research types, and due date updates
 * accept a researcher assigned to the case or a local admin of the case's team; removal and due
 * date updates also accept a super admin. Assign needs a local admin of the team, and challenge
 * accepts such an admin or a submitter tied to the research request. Keep-alive and logoff pass
 * unchecked, unknown codes fail validation, and a denied check logs the case id and throws
 * LambdaAuthorizationException.
 */
package com.mivarex.irsch.lambdas.authorization;

import com.mivarex.irsch.bom.TakeCaseActionRequest;
import com.mivarex.irsch.common.constants.ActionTypeCode;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.common.exception.LambdaAuthorizationException;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.database.dao.SubmitterTeamDao;
import com.mivarex.irsch.database.dto.ResearchRequestDto;
import com.mivarex.irsch.database.dto.SubjectResearchDto;
import com.mivarex.irsch.services.context.RequestContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TakeCaseActionAuthorizer extends LambdaAuthorizer {

    protected static final Logger   logger     = LoggerFactory.getLogger(TakeCaseActionAuthorizer.class);

    /**
     * Returns normally when the action is allowed; every denial is an exception, so nothing is
     * returned to inspect.
     */
    @Override
    public void authorizeRequest(Object requestObj, RequestContext requestContext)
            throws LambdaAuthorizationException {
        // The cast assumes this authorizer is paired with TakeCaseActionRequest; any other request
        // type fails here with ClassCastException.
        TakeCaseActionRequest request = (TakeCaseActionRequest) requestObj;
        List<IResearchRole> roles = requestContext.getUserSession().getRoles();
        // The case is taken from the context cache rather than loaded here; a null value is
        // rejected by validateCaseExists in each branch that needs the case.
        SubjectResearchDto caseDto = (SubjectResearchDto) requestContext.getCacheObj();
        // Only the challenge branch reads the research request, through the two submitter checks.
        ResearchRequestDto rschReqDto = requestContext.getResearchRequest();
        Integer actionType = request.getActionTypeCode();

        // Each branch compares the code with one ActionTypeCode id, and the first match alone
        // decides the outcome.
        if (ActionTypeCode.ASSIGN.getId() == actionType) {
            CaseAuthorizationHelper.validateCaseExists(caseDto, request.getSubjectResearchId());
            // Assign needs both the local admin role and the case's team among the user's local
            // admin teams; because || short-circuits, the team lookup is skipped when the role is
            // missing.
            if (!roles.contains(IResearchRole.IRESEARCH_RESEARCHER_LOCALADMIN)
                    || !CaseAuthorizationHelper.isMemberOfTeam(caseDto, requestContext)) {
                logger.error("You are not authorized for this request. to assign case id="
                        + request.getSubjectResearchId());
                throw new LambdaAuthorizationException("You are not authorized for this request.");
            }

        } else if (ActionTypeCode.REROUTE.getId() == actionType) {
            CaseAuthorizationHelper.validateCaseExists(caseDto, request.getSubjectResearchId());
            // Passes when either alternative holds: researcher role and assigned to this case, or
            // local admin role and member of the case's team. Example: a local admin whose team
            // owns the case but who is not assigned makes the first negation true and the second
            // false, so the && is false and nothing is thrown.
            if (!(roles.contains(IResearchRole.IRESEARCH_RESEARCHER)
                    && CaseAuthorizationHelper.isAssignedToCase(caseDto, requestContext))
                    && !(roles.contains(IResearchRole.IRESEARCH_RESEARCHER_LOCALADMIN)
                            && CaseAuthorizationHelper.isMemberOfTeam(caseDto, requestContext))) {
                logger.error("You are not authorized for this request. to re-route case id="
                        + request.getSubjectResearchId());
                throw new LambdaAuthorizationException("You are not authorized for this request.");
            }

        } else if (ActionTypeCode.CLOSE.getId() == actionType) {
            CaseAuthorizationHelper.validateCaseExists(caseDto, request.getSubjectResearchId());
            // Close uses the same two alternatives as reroute.
            if (!(roles.contains(IResearchRole.IRESEARCH_RESEARCHER)
                    && CaseAuthorizationHelper.isAssignedToCase(caseDto, requestContext))
                    && !(roles.contains(IResearchRole.IRESEARCH_RESEARCHER_LOCALADMIN)
                            && CaseAuthorizationHelper.isMemberOfTeam(caseDto, requestContext))) {
                logger.error("You are not authorized for this request. to close case id="
                        + request.getSubjectResearchId());
                throw new LambdaAuthorizationException("You are not authorized for this request.");
            }

        } else if (ActionTypeCode.KEEP_ALIVE.getId() == actionType || ActionTypeCode.LOGOFF.getId() == actionType) {
            // Nothing to check for keep alive and logoff

        } else if (ActionTypeCode.ADD_RESEARCH_TYPE.getId() == actionType) {
            // Adding a research type follows the same rule as reroute and close.
            CaseAuthorizationHelper.validateCaseExists(caseDto, request.getSubjectResearchId());
            if (!(roles.contains(IResearchRole.IRESEARCH_RESEARCHER)
                    && CaseAuthorizationHelper.isAssignedToCase(caseDto, requestContext))
                    && !(roles.contains(IResearchRole.IRESEARCH_RESEARCHER_LOCALADMIN)
                            && CaseAuthorizationHelper.isMemberOfTeam(caseDto, requestContext))) {
                logger.error("You are not authorized for this request. to add research type case id="
                        + request.getSubjectResearchId());
                throw new LambdaAuthorizationException("You are not authorized for this request.");
            }

        } else if (ActionTypeCode.REMOVE_RESEARCH_TYPE.getId() == actionType) {
            CaseAuthorizationHelper.validateCaseExists(caseDto, request.getSubjectResearchId());
            // Removal adds a third alternative: a super admin passes regardless of assignment or
            // team, though validateCaseExists has already run, so the case must still exist.
            if (!(roles.contains(IResearchRole.IRESEARCH_RESEARCHER)
                    && CaseAuthorizationHelper.isAssignedToCase(caseDto, requestContext))
                    && !(roles.contains(IResearchRole.IRESEARCH_RESEARCHER_LOCALADMIN)
                            && CaseAuthorizationHelper.isMemberOfTeam(caseDto, requestContext))
                    && !roles.contains(IResearchRole.IRESEARCH_SUPER_ADMIN)) {
                logger.error("You are not authorized for this request. to remove research type case id="
                        + request.getSubjectResearchId());
                throw new LambdaAuthorizationException("You are not authorized for this request.");
            }

        } else if (ActionTypeCode.CHALLENGE.getId() == actionType) {
            CaseAuthorizationHelper.validateCaseExists(caseDto, request.getSubjectResearchId());
            // Challenge accepts a local admin of the case's team, or a holder of
            // IRESEARCH_SUBMITTER_US_SUPER7 who either submitted the research request or is on the
            // submitter's team; the team query runs only when the user is not the submitter.
            if (!(roles.contains(IResearchRole.IRESEARCH_RESEARCHER_LOCALADMIN)
                    && CaseAuthorizationHelper.isMemberOfTeam(caseDto, requestContext))
                    && !(roles.contains(IResearchRole.IRESEARCH_SUBMITTER_US_SUPER7)
                            && (isSubmitterOfCase(rschReqDto, requestContext)
                                    || isMemberOfSubmitterTeam(caseDto, rschReqDto, requestContext)))) {
                logger.error("You are not authorized for this request. to challenge case,  id="
                        + request.getSubjectResearchId());
                throw new LambdaAuthorizationException("You are not authorized for this request.");
            }
        } else if (ActionTypeCode.UPDATE_DUE_DATE.getId() == actionType) {
            CaseAuthorizationHelper.validateCaseExists(caseDto, request.getSubjectResearchId());
            // Due date updates use the same three alternatives as research type removal.
            if (!(roles.contains(IResearchRole.IRESEARCH_RESEARCHER)
                    && CaseAuthorizationHelper.isAssignedToCase(caseDto, requestContext))
                    && !(roles.contains(IResearchRole.IRESEARCH_RESEARCHER_LOCALADMIN)
                            && CaseAuthorizationHelper.isMemberOfTeam(caseDto, requestContext))
                    && !roles.contains(IResearchRole.IRESEARCH_SUPER_ADMIN)) {
                logger.error("You are not authorized for this request. to update due date case id="
                        + request.getSubjectResearchId());
                throw new LambdaAuthorizationException("You are not authorized for this request.");
            }

        } else {
            // Codes matched by no branch raise LambdaValidationException, keeping an unknown
            // action apart from a denied one.
            logger.error("Unsupported actionType. actionType=" + actionType + " case id="
                    + request.getSubjectResearchId());
            throw new LambdaValidationException("Unsupported actionType.");
        }
    }
    /**
     * True only when the request's submitter id is non-null and equals the session user's research
     * user id; otherwise it logs both ids and the request id.
     */
    private boolean isSubmitterOfCase(ResearchRequestDto rschReqDto, RequestContext requestContext) {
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
    private boolean isMemberOfSubmitterTeam(SubjectResearchDto caseDto, ResearchRequestDto rschReqDto,
            RequestContext requestContext) {
        // The DAO is fetched by bean name from the application context on every call.
        SubmitterTeamDao submitterTeamDao = (SubmitterTeamDao) requestContext.getAppContext()
                .getBean("submitterTeamDao");

        Integer currentUserId = requestContext.getUserSession().getResearchUser().getResearchUserId();
        Integer submitterId = rschReqDto.getRschUsrId();
        // Loads the user ids on the submitter's team and looks for the current user among them; a
        // null list counts as not a member.
        List<Integer> usersInSubmitterTeam = submitterTeamDao.getSubmitterTeamUsersForUser(submitterId);
        if (usersInSubmitterTeam != null && usersInSubmitterTeam.contains(currentUserId)) {
            return true;
        }

        logger.info("Current user is not part of submitter group. Current User Id=" + currentUserId + "submitter id="
                + submitterId + " Case id=" + caseDto.getSubjRschId());
        return false;
    }
}
