/*
 * Gives a researcher cases from the queues of the teams in their session. Get next and auto assign
 * both go through takeQueueCases, which passes the user id, team ids, an optional customer name
 * and a count to the DAO and gets back the ids it took. Get next asks for one case and returns it
 * in full, while auto assign asks for up to maxCases and returns only the ids. doGetCustomerNames
 * lists the customer names in those same teams' queues. All three read the user and teams from the
 * session in RequestContext.
 */
package com.mivarex.irsch.services.impl;

import com.mivarex.irsch.bom.AutoAssignRequest;
import com.mivarex.irsch.bom.AutoAssignResponse;
import com.mivarex.irsch.bom.GetNextRequest;
import com.mivarex.irsch.bom.GetNextResponse;
import com.mivarex.irsch.common.constants.ResearchTeamCode;
import com.mivarex.irsch.common.exception.LambdaNotFoundException;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.AutoAssignService;
import com.mivarex.irsch.services.intfc.GetNextService;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Hands researchers the open cases of their teams' queue: one (get next) or several (auto assign).
 */
public class GetNextServiceImpl extends BaseServiceImpl implements GetNextService, AutoAssignService {

    /**
     * Inclusive upper bound for maxCases in autoAssign. Larger requests fail validation instead of
     * being capped.
     */
    private static final int MAX_AUTO_ASSIGN_CASES = 100;

    @Override
    public GetNextResponse doGetNext(GetNextRequest request, RequestContext requestContext) {
        // Asks for exactly one case and passes the request's customer name on to the DAO.
        List<Integer> taken = takeQueueCases(requestContext, request.getCustomerName(), 1);
        // An empty list means nothing was taken, which is reported as not found.
        if (taken.isEmpty()) {
            throw new LambdaNotFoundException("No open case is waiting in your teams' queue");
        }
        GetNextResponse response = new GetNextResponse();
        // The case is loaded again by the id the DAO returned, so the response shows the stored
        // row.
        response.setSubjectResearch(subjectResearchDao.getCase(taken.get(0)));
        return response;
    }

    @Override
    public GetNextResponse doGetCustomerNames(GetNextRequest request, RequestContext requestContext) {
        GetNextResponse response = new GetNextResponse();
        response.setCustomerNames(subjectResearchDao.queryQueueCustomerNames(teamIds(requestContext)));
        return response;
    }

    @Override
    public AutoAssignResponse autoAssign(AutoAssignRequest request, RequestContext requestContext) {
        Integer maxCases = request.getMaxCases();
        // Accepts 1 to 100 inclusive. Null, 0 and 101 all throw, while 100 passes.
        if (maxCases == null || maxCases < 1 || maxCases > MAX_AUTO_ASSIGN_CASES) {
            throw new LambdaValidationException("maxCases must be from 1 to " + MAX_AUTO_ASSIGN_CASES);
        }
        AutoAssignResponse response = new AutoAssignResponse();
        // Passes null as the customer name, so auto assign applies no customer filter.
        response.setSubjectResearchIds(takeQueueCases(requestContext, null, maxCases));
        return response;
    }

    private List<Integer> takeQueueCases(RequestContext requestContext, String customerName, int maxCases) {
        return subjectResearchDao.takeQueueCases(requestContext.getUserSession().getResearchUser().getResearchUserId(),
                teamIds(requestContext), customerName, maxCases);
    }

    /**
     * Maps each ResearchTeamCode in the session to its id, keeping the session's order.
     */
    private static List<Integer> teamIds(RequestContext requestContext) {
        return requestContext.getUserSession().getResearchTeams().stream().map(ResearchTeamCode::getId)
                .collect(Collectors.toList());
    }
}
