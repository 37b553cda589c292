/*
 * Applies one action to a case, or to the caller's login session, and returns the case as stored
 * afterwards. loadCache runs loadCase first to put the case into the request context's cacheObj.
 * The CHALLENGE branch checks status on that cached copy, so loadCache must run before
 * takeCaseAction for that action. The other branches check their own inputs and make one DAO call
 * each, and keep alive changes nothing here.
 */
package com.mivarex.irsch.services.impl;

import com.mivarex.irsch.bom.ResearchUser;
import com.mivarex.irsch.bom.TakeCaseActionRequest;
import com.mivarex.irsch.bom.TakeCaseActionResponse;
import com.mivarex.irsch.common.constants.ActionTypeCode;
import com.mivarex.irsch.common.constants.ResearchInternalStatusCode;
import com.mivarex.irsch.common.constants.ResearchTeamCode;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.database.dao.LoginSessionDao;
import com.mivarex.irsch.database.dao.ResearchUserDao;
import com.mivarex.irsch.database.dto.SubjectResearchDto;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.TakeCaseActionService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class TakeCaseActionServiceImpl extends BaseServiceImpl implements TakeCaseActionService {

    @Autowired
    private ResearchUserDao researchUserDao;

    @Autowired
    private LoginSessionDao loginSessionDao;

    @Override
    public void loadCache(TakeCaseActionRequest request, RequestContext requestContext) {
        // A null subjectResearchId leaves cacheObj null.
        loadCase(request.getSubjectResearchId(), requestContext);
    }

    @Override
    public TakeCaseActionResponse takeCaseAction(TakeCaseActionRequest request, RequestContext requestContext) {
        Integer caseId = request.getSubjectResearchId();
        ActionTypeCode action = ActionTypeCode.getActionType(request.getActionTypeCode());
        switch (action) {
        case ASSIGN:
            // A blank email skips the lookup and yields null, so blank and unknown emails both end
            // in the validation error.
            ResearchUser user = StringUtils.isBlank(request.getUserEmailAddress()) ? null
                    : researchUserDao.queryUserByEmail(request.getUserEmailAddress());
            if (user == null) {
                throw new LambdaValidationException("No user has the email address " + request.getUserEmailAddress());
            }
            subjectResearchDao.assignCase(caseId, user.getResearchUserId());
            break;
        case REROUTE:
            // The team id must match a known ResearchTeamCode before the case is rerouted.
            if (ResearchTeamCode.getTeam(request.getResearchTeamId()) == null) {
                throw new LambdaValidationException("Unknown researchTeamId " + request.getResearchTeamId());
            }
            subjectResearchDao.rerouteCase(caseId, request.getResearchTeamId());
            break;
        case CLOSE:
            subjectResearchDao.closeCase(caseId);
            break;
        case LOGOFF:
            // Acts on the caller's session, not the case. With no caseId, the response carries a
            // null case.
            loginSessionDao.logoffLoginSession(requestContext.getUserSession());
            break;
        case ADD_RESEARCH_TYPE:
            subjectResearchDao.addResearchType(caseId, requireResearchType(request));
            break;
        case REMOVE_RESEARCH_TYPE:
            subjectResearchDao.removeResearchType(caseId, requireResearchType(request));
            break;
        case CHALLENGE:
            // Status is read from the copy loaded by loadCache, not re-read from the database. A
            // case that is not CLOSED there is rejected.
            SubjectResearchDto caseDto = (SubjectResearchDto) requestContext.getCacheObj();
            if (!ResearchInternalStatusCode.CLOSED.getId().equals(caseDto.getRschIntStatusCd())) {
                throw new LambdaValidationException("Only a closed case can be challenged");
            }
            subjectResearchDao.challengeCase(caseId);
            break;
        case UPDATE_DUE_DATE:
            if (request.getDueDate() == null) {
                throw new LambdaValidationException("dueDate is required");
            }
            subjectResearchDao.updateDueDate(caseId, request.getDueDate());
            break;
        default:
            // KEEP_ALIVE: the session was refreshed by the secure handler
            break;
        }
        TakeCaseActionResponse response = new TakeCaseActionResponse();
        // Reloads the case after the action so the response shows the updated row. A null caseId
        // gives a null subjectResearch.
        response.setSubjectResearch(caseId == null ? null : subjectResearchDao.getCase(caseId));
        return response;
    }

    /**
     * Shared by the add and remove research type actions. A null code throws before the DAO is
     * called.
     */
    private static Integer requireResearchType(TakeCaseActionRequest request) {
        if (request.getResearchTypeCode() == null) {
            throw new LambdaValidationException("researchTypeCode is required");
        }
        return request.getResearchTypeCode();
    }
}
