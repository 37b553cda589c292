/*
 * Builds one SqlWhere from the view type and the caller's user ids, teams and countries, then adds
 * the request's optional filters. It then either counts matching cases by status or fetches one
 * page of them. The countsOnly flag, fixed at construction, decides which, so the same code serves
 * both case listing and the case summary. The view condition limits which cases the caller may
 * see, and addFilters only narrows that set further.
 */
package com.mivarex.irsch.services.impl;

import com.mivarex.irsch.bom.RetrieveCaseRequest;
import com.mivarex.irsch.bom.RetrieveCaseResponse;
import com.mivarex.irsch.common.constants.ResearchTeamCode;
import com.mivarex.irsch.common.constants.RetrieveViewTypeCode;
import com.mivarex.irsch.common.constants.SubmitterViewTypeCode;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.database.dao.SubjectResearchDao;
import com.mivarex.irsch.database.dao.SubmitterTeamDao;
import com.mivarex.irsch.database.util.SqlWhere;
import com.mivarex.irsch.services.intfc.RetrieveCaseService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Lists the cases visible to the caller in a view, or only counts them by status (the case summary).
 */
public class RetrieveCaseServiceImpl implements RetrieveCaseService {

    /**
     * Chooses between the status count and the paged case list for every call on this instance.
     */
    private final boolean countsOnly;

    @Autowired
    private SubjectResearchDao subjectResearchDao;

    public RetrieveCaseServiceImpl(boolean countsOnly) {
        this.countsOnly = countsOnly;
    }

    @Override
    public RetrieveCaseResponse retrieveCase(RetrieveCaseRequest request, Integer submitterUserId,
            Integer researcherUserId, Set<Integer> teamsList, Set<String> countryList, Boolean isOnlySubmitter,
            Boolean isRestrictedViewReviewer, Boolean isInternalReviewerOnly) {
        // viewType is required even when only counting.
        Integer viewType = request.getViewType();
        if (viewType == null) {
            throw new LambdaValidationException("Missing required parameter viewType");
        }
        SqlWhere where = new SqlWhere();
        // The country view is checked first, so it applies even when isOnlySubmitter is true. A
        // case matches if its country is in countryList or its current team is in teamsList.
        if (RetrieveViewTypeCode.COUNTRY_VIEW.getId().equals(viewType)) {
            // Parameters are bound in the order the two IN lists appear in the SQL: countries
            // first, then teams.
            List<Object> values = new ArrayList<>(countryList);
            values.addAll(teamsList);
            where.and(SqlWhere.inClause("s.ctry_cd", countryList) + " OR "
                    + SqlWhere.inClause("s.curr_rsch_team_id", teamsList), values.toArray());
        } else if (Boolean.TRUE.equals(isOnlySubmitter) || RetrieveViewTypeCode.VIEW_SUBMITTER.getId().equals(viewType)) {
            // Reached for the submitter view and for any other non-country viewType when the
            // caller is only a submitter. The team flag is true only when submitterViewType is
            // team inquiries and the caller is not a restricted view reviewer.
            SubmitterTeamDao.addSubmitterCondition(where, submitterUserId,
                    SubmitterViewTypeCode.TEAM_INQUIRIES.getId().equals(request.getSubmitterViewType())
                            && !Boolean.TRUE.equals(isRestrictedViewReviewer));
        } else if (RetrieveViewTypeCode.VIEW_RESEARCHER.getId().equals(viewType)) {
            // With no researcher id, the FALSE condition makes this view match no cases instead of
            // leaving it unfiltered.
            if (researcherUserId == null) {
                where.and("FALSE");
            } else {
                where.and("s.curr_rsch_usr_id = ?", researcherUserId);
            }
        } else if (RetrieveViewTypeCode.VIEW_TEAM.getId().equals(viewType)) {
            where.in("s.curr_rsch_team_id", teamsList);
        } else if (RetrieveViewTypeCode.VIEW_REVIEWER.getId().equals(viewType)) {
            // Internal-only reviewers get no view condition, so only the filters narrow their
            // result. Every other caller gets FALSE and sees nothing.
            if (!Boolean.TRUE.equals(isInternalReviewerOnly)) {
                where.and("FALSE");
            }
        } else {
            // An unknown viewType is rejected before any query runs.
            throw new LambdaValidationException("Unsupported viewType " + viewType);
        }
        // Filters go into the same SqlWhere after the view condition.
        addFilters(request, where);

        RetrieveCaseResponse response = new RetrieveCaseResponse();
        // The count path never builds a page, so sort order, lastIdForPage, pageSize and maxCases
        // are ignored.
        if (countsOnly) {
            response.setStatusCounts(subjectResearchDao.countCasesByStatus(where));
        } else {
            // Keyset paging on subj_rsch_id: the sort order, the last id of the previous page, the
            // page size and maxCases all go to SqlWhere.page.
            String page = where.page("s.subj_rsch_id", request.getSortOrder(), request.getLastIdForPage(),
                    request.getPageSize(), request.getMaxCases());
            // The flag is true unless isSummaryLevelOnly is TRUE, so a null value asks for the
            // full detail.
            response.setCases(subjectResearchDao.queryCases(where, page,
                    !Boolean.TRUE.equals(request.getIsSummaryLevelOnly())));
        }
        return response;
    }

    private static void addFilters(RetrieveCaseRequest request, SqlWhere where) {
        // The same timezone is passed to all three date ranges.
        String timezone = request.getTimezone();
        where.equal("s.rsch_reqs_id", request.getResearchRequestId())
                .equal("s.subj_rsch_id", request.getSubjectResearchId())
                .equal("s.curr_rsch_usr_id", request.getResearcherId())
                .equal("s.rsch_int_status_cd", request.getResearchInternalStatusCode())
                .equal("s.rsch_int_sub_status_cd", request.getResearchInternalSubStatusCode())
                .equal("s.bdrs_result_cd", request.getBdrsResultCode())
                .range("s.created_dt", request.getStartReportingPeriodDate(), request.getEndReportingPeriodDate(), timezone)
                .range("s.closed_dt", request.getClosedPeriodStartingDate(), request.getClosedPeriodEndingDate(), timezone)
                .range("s.challenge_dt", request.getChallengePeriodStartingDate(), request.getChallengePeriodEndingDate(),
                        timezone);
        // Matches the DUNS exactly or the subject name as a case-insensitive substring. For
        // example, " acme " is trimmed and binds "acme" and "%acme%".
        if (StringUtils.isNotBlank(request.getSearchString())) {
            String search = request.getSearchString().trim();
            where.and("s.duns = ? OR s.subj_nme ILIKE ?", search, "%" + search + "%");
        }
        // teamName is resolved through ResearchTeamCode. An unknown name throws instead of being
        // ignored.
        if (StringUtils.isNotBlank(request.getTeamName())) {
            ResearchTeamCode team = ResearchTeamCode.getTeam(request.getTeamName());
            if (team == null) {
                throw new LambdaValidationException("Unknown teamName " + request.getTeamName());
            }
            where.equal("s.curr_rsch_team_id", team.getId());
        }
    }
}
