/*
 * Lists research requests of a submitter, or of the submitter's team, ordered and paged on
 * rsch_reqs_id. It builds one SqlWhere from the submitter condition and the request's optional
 * filters. Challenge dates and the search string reach into the request's cases through EXISTS
 * subqueries on subj_rsch, so a request matches when any one of its cases does. Every date range
 * here is passed a null timezone.
 */
package com.mivarex.irsch.services.impl;

import com.mivarex.irsch.bom.RetrieveCaseResponse;
import com.mivarex.irsch.bom.RetrieveRequestSummaryRequest;
import com.mivarex.irsch.common.constants.SubmitterViewTypeCode;
import com.mivarex.irsch.database.dao.ResearchRequestDao;
import com.mivarex.irsch.database.dao.SubmitterTeamDao;
import com.mivarex.irsch.database.util.SqlWhere;
import com.mivarex.irsch.services.intfc.RetrieveRequestSummaryService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Lists a submitter's requests, or his submitter team's.
 */
public class RetrieveRequestSummaryServiceImpl implements RetrieveRequestSummaryService {

    @Autowired
    private ResearchRequestDao researchRequestDao;

    @Override
    public RetrieveCaseResponse retrieveRequestSummary(RetrieveRequestSummaryRequest request, Integer submitterUserId,
            Boolean isRestrictedViewReviewer) {
        SqlWhere where = new SqlWhere();
        // Team scope applies only when submitterViewType is team inquiries and the caller is not a
        // restricted view reviewer. Otherwise only the submitter's own requests match.
        SubmitterTeamDao.addSubmitterCondition(where, submitterUserId,
                SubmitterViewTypeCode.TEAM_INQUIRIES.getId().equals(request.getSubmitterViewType())
                        && !Boolean.TRUE.equals(isRestrictedViewReviewer));
        where.equal("r.rsch_reqs_id", request.getResearchRequestId())
                .equal("r.reqs_ext_status_cd", request.getResearchExternalStatusCode())
                .equal("r.reviewed_ind", request.getReviewed())
                .equal("r.reqs_own_key", request.getRequestorOwnRequestKey())
                .equal("r.cust_ref_nme", request.getCustomerReferenceName())
                .range("r.created_dt", request.getStartReportingPeriodDate(), request.getEndReportingPeriodDate(), null)
                .range("r.closed_dt", request.getClosedPeriodStartingDate(), request.getClosedPeriodEndingDate(), null);
        // Runs when either bound is given. The subquery is correlated on rsch_reqs_id, and
        // challenged.getSql() is appended straight after the table alias. Its params are passed
        // along so the placeholders bind in order.
        if (request.getChallengePeriodStartingDate() != null || request.getChallengePeriodEndingDate() != null) {
            SqlWhere challenged = new SqlWhere().and("c.rsch_reqs_id = r.rsch_reqs_id").range("c.challenge_dt",
                    request.getChallengePeriodStartingDate(), request.getChallengePeriodEndingDate(), null);
            where.and("EXISTS (SELECT 1 FROM subj_rsch c" + challenged.getSql() + ")", challenged.getParams());
        }
        // The four placeholders bind in order. For "X1" they are "X1", "%X1%", "X1", "%X1%": own
        // key exact, customer reference name substring, then any case's exact DUNS or name
        // substring.
        if (StringUtils.isNotBlank(request.getSearchString())) {
            String search = request.getSearchString().trim();
            where.and("r.reqs_own_key = ? OR r.cust_ref_nme ILIKE ? OR EXISTS (SELECT 1 FROM subj_rsch c "
                    + "WHERE c.rsch_reqs_id = r.rsch_reqs_id AND (c.duns = ? OR c.subj_nme ILIKE ?))",
                    search, "%" + search + "%", search, "%" + search + "%");
        }
        // Uses the same paging arguments as case retrieval, keyed on r.rsch_reqs_id.
        String page = where.page("r.rsch_reqs_id", request.getSortOrder(), request.getLastIdForPage(),
                request.getPageSize(), request.getMaxCases());
        RetrieveCaseResponse response = new RetrieveCaseResponse();
        // The rows go into the requests of a RetrieveCaseResponse; no cases or counts are set.
        response.setRequests(researchRequestDao.queryRequests(where, page));
        return response;
    }
}
