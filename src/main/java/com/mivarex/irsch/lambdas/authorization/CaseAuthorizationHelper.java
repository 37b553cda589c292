/*
 * Shared checks that the case authorizers run against the cached case and the caller's session.
 * validateCaseExists throws on a null case, so callers run it first, before the other two read
 * case fields. The other two never throw; they return false and log, leaving the caller to combine
 * them with role tests.
 */
package com.mivarex.irsch.lambdas.authorization;

import com.mivarex.irsch.common.constants.ResearchTeamCode;
import com.mivarex.irsch.common.exception.LambdaAuthorizationException;
import com.mivarex.irsch.database.dto.SubjectResearchDto;
import com.mivarex.irsch.services.context.RequestContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaseAuthorizationHelper {

    protected static final Logger   logger     = LoggerFactory.getLogger(CaseAuthorizationHelper.class);
   
    public static void validateCaseExists(SubjectResearchDto caseDto, Integer subjectResearchId) {
        if (caseDto == null) {
            logger.error("The specified case or request does not exist. case id=" + subjectResearchId);
            throw new LambdaAuthorizationException("The specified case or request does not exist.");
        }
    }

    /**
     * True only when the case has a current researcher id and it equals the session user's
     * research user id; a case with no assignee never matches.
     */
    public static boolean isAssignedToCase(SubjectResearchDto caseDto, RequestContext requestContext) {
        Integer researchUserId = caseDto.getCurrRschUsrId();
        if (researchUserId != null
                && researchUserId.equals(requestContext.getUserSession().getResearchUser().getResearchUserId())) {
            return true;
        }
        logger.info("This user is not assigned to this case. Case researchUserId=" + researchUserId + " and case id="
                + caseDto.getSubjRschId() + " current userid="
                + requestContext.getUserSession().getResearchUser().getResearchUserId());
        return false;
    }

    /**
     * Converts the case's team id through ResearchTeamCode.getTeam and looks for it among the
     * user's local admin teams; a null team id yields false.
     */
    public static boolean isMemberOfTeam(SubjectResearchDto caseDto, RequestContext requestContext) {
        List<ResearchTeamCode> userTeams = requestContext.getUserSession().getLocalAdminTeams();
        Integer teamId = caseDto.getCurrRschTeamId();
        if (teamId != null && userTeams.contains(ResearchTeamCode.getTeam(teamId))) {
            return true;
        }
        logger.info("This user is not a member of teamId=" + teamId + ". Case id=" + caseDto.getSubjRschId());
        return false;
    }

}
