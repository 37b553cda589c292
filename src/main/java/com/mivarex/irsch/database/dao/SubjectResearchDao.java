/*
 * Stores and changes cases in subj_rsch, and their research types in subj_rsch_type, through a
 * JdbcTemplate. Each read builds one SELECT from the case columns, an optional types subquery, the
 * case-to-request join and a SqlWhere filter, and mapCase turns every row into a DTO. Closing or
 * challenging a case also rewrites its request's external status in rsch_reqs. The queue methods
 * share one filter for NEW, unassigned cases of given teams, and takeQueueCases lets several
 * researchers take cases at once without two of them getting the same case.
 */
package com.mivarex.irsch.database.dao;

import com.mivarex.irsch.bom.SubjectResearch;
import com.mivarex.irsch.common.constants.ResearchExternalStatusCode;
import com.mivarex.irsch.common.constants.ResearchInternalStatusCode;
import com.mivarex.irsch.database.dto.SubjectResearchDto;
import com.mivarex.irsch.database.util.SqlWhere;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Cases (subj_rsch) and their research types. Queries read the case as s and its request as r.
 */
@Repository
public class SubjectResearchDao {

    /**
     * Holds case columns only. Anything joined has to be added after FROM_CASES, and its columns
     * selected separately.
     */
    private static final String CASE_COLUMNS = "SELECT s.subj_rsch_id, s.rsch_reqs_id, s.duns, s.subj_nme, s.ctry_cd, "
            + "s.curr_rsch_usr_id, s.curr_rsch_team_id, s.rsch_int_status_cd, s.rsch_int_sub_status_cd, s.due_dt, "
            + "s.closed_dt, s.challenge_dt, s.rsch_results, s.bdrs_reqs_dt, s.bdrs_result_cd, s.created_dt";
    /**
     * A correlated subquery that gathers each case's type codes, sorted, into one SQL array per
     * row. It is added only when withTypes is set, and a case without types yields an empty array
     * rather than null.
     */
    private static final String TYPES_COLUMN = ", ARRAY(SELECT t.rsch_type_cd FROM subj_rsch_type t "
            + "WHERE t.subj_rsch_id = s.subj_rsch_id ORDER BY t.rsch_type_cd) AS rsch_types";
    /**
     * An inner join, so a case without a matching request row drops out of every read, the counts
     * and the queue included.
     */
    private static final String FROM_CASES = " FROM subj_rsch s JOIN rsch_reqs r ON r.rsch_reqs_id = s.rsch_reqs_id";
    /**
     * Holds the ids of CLOSED and CANCELLED as a literal list, "(3, 5)". closeCase tests NOT IN
     * against it to find cases still open.
     */
    private static final String OPEN_STATUSES = "(" + ResearchInternalStatusCode.CLOSED.getId() + ", "
            + ResearchInternalStatusCode.CANCELLED.getId() + ")";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Files a case of the request, status NEW, with its research types.
     * @return the case's id
     */
    public Integer insertCase(Integer researchRequestId, SubjectResearch subject, Integer teamId, Date dueDate) {
        // The case starts as NEW with no researcher, under the given team.
        Integer caseId = jdbcTemplate.queryForObject("INSERT INTO subj_rsch (rsch_reqs_id, duns, subj_nme, ctry_cd, "
                + "curr_rsch_team_id, rsch_int_status_cd, due_dt) VALUES (?, ?, ?, ?, ?, ?, ?) RETURNING subj_rsch_id",
                Integer.class, researchRequestId, subject.getDuns(), subject.getSubjectName(), subject.getCountryCode(),
                teamId, ResearchInternalStatusCode.NEW.getId(), dueDate);
        // A null type list is allowed and files a case with no types. Each code goes through
        // addResearchType, so a code listed twice is stored once if the table has a unique key on
        // it.
        if (subject.getResearchTypeCodes() != null) {
            for (Integer typeCode : subject.getResearchTypeCodes()) {
                addResearchType(caseId, typeCode);
            }
        }
        return caseId;
    }

    /**
     * @return the case with its research types, or null when there is none
     */
    public SubjectResearchDto getCase(Integer subjectResearchId) {
        // Always asks for the types, so the returned DTO has its type list filled.
        List<SubjectResearchDto> found = queryCases(new SqlWhere().and("s.subj_rsch_id = ?", subjectResearchId), "", true);
        return found.isEmpty() ? null : found.get(0);
    }

    public List<SubjectResearchDto> queryCases(SqlWhere where, String orderAndLimit, boolean withTypes) {
        // The row mapper receives withTypes too, so it reads rsch_types only when that column was
        // selected.
        return jdbcTemplate.query(CASE_COLUMNS + (withTypes ? TYPES_COLUMN : "") + FROM_CASES + where.getSql()
                + orderAndLimit, (rs, rowNum) -> mapCase(rs, withTypes), where.getParams());
    }

    /**
     * @return the number of cases by internal status
     */
    public Map<Integer, Integer> countCasesByStatus(SqlWhere where) {
        // The LinkedHashMap keeps the SQL order of ascending status id. A status with no cases is
        // absent from the map, not present with 0.
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        jdbcTemplate.query("SELECT s.rsch_int_status_cd, count(*) AS n" + FROM_CASES + where.getSql()
                + " GROUP BY s.rsch_int_status_cd ORDER BY s.rsch_int_status_cd",
                rs -> {
                    // Called once per row. Column 1 is the status id and column 2 its count.
                    counts.put(rs.getInt(1), rs.getInt(2));
                }, where.getParams());
        return counts;
    }

    public void assignCase(Integer subjectResearchId, Integer userId) {
        // Only subj_rsch_id limits this update, so it applies whatever the case's current status
        // or researcher.
        jdbcTemplate.update("UPDATE subj_rsch SET curr_rsch_usr_id = ?, rsch_int_status_cd = ? WHERE subj_rsch_id = ?",
                userId, ResearchInternalStatusCode.ASSIGNED.getId(), subjectResearchId);
    }

    public void rerouteCase(Integer subjectResearchId, Integer teamId) {
        // Clears the researcher and sets the case back to NEW under the new team, which is exactly
        // what queue() selects, so the case lands in that team's queue.
        jdbcTemplate.update("UPDATE subj_rsch SET curr_rsch_team_id = ?, curr_rsch_usr_id = NULL, rsch_int_status_cd = ? "
                + "WHERE subj_rsch_id = ?", teamId, ResearchInternalStatusCode.NEW.getId(), subjectResearchId);
    }

    /**
     * Closes the case, and its request when none of the request's cases stays open.
     */
    public void closeCase(Integer subjectResearchId) {
        // The case is closed first, so the request check below already counts it as finished.
        jdbcTemplate.update("UPDATE subj_rsch SET rsch_int_status_cd = ?, closed_dt = now() WHERE subj_rsch_id = ?",
                ResearchInternalStatusCode.CLOSED.getId(), subjectResearchId);
        // Closes the request only when none of its cases is outside CLOSED and CANCELLED. For
        // example, with cases CLOSED, CANCELLED and ASSIGNED nothing changes; once the third case
        // closes, the request becomes CLOSED.
        jdbcTemplate.update("UPDATE rsch_reqs r SET reqs_ext_status_cd = ?, closed_dt = now() WHERE r.rsch_reqs_id = "
                + "(SELECT rsch_reqs_id FROM subj_rsch WHERE subj_rsch_id = ?) AND NOT EXISTS (SELECT 1 FROM subj_rsch o "
                + "WHERE o.rsch_reqs_id = r.rsch_reqs_id AND o.rsch_int_status_cd NOT IN " + OPEN_STATUSES + ")",
                ResearchExternalStatusCode.CLOSED.getId(), subjectResearchId);
    }

    /**
     * Reopens a closed case as CHALLENGED, and its request.
     */
    public void challengeCase(Integer subjectResearchId) {
        // Sets CHALLENGED whatever the current status is, and leaves the case's closed_dt in
        // place.
        jdbcTemplate.update("UPDATE subj_rsch SET rsch_int_status_cd = ?, challenge_dt = now() WHERE subj_rsch_id = ?",
                ResearchInternalStatusCode.CHALLENGED.getId(), subjectResearchId);
        // Reopens the request whatever its other cases' states, and clears its closed_dt.
        jdbcTemplate.update("UPDATE rsch_reqs SET reqs_ext_status_cd = ?, closed_dt = NULL WHERE rsch_reqs_id = "
                + "(SELECT rsch_reqs_id FROM subj_rsch WHERE subj_rsch_id = ?)",
                ResearchExternalStatusCode.OPEN.getId(), subjectResearchId);
    }

    /**
     * A null due date clears the stored one.
     */
    public void updateDueDate(Integer subjectResearchId, Date dueDate) {
        jdbcTemplate.update("UPDATE subj_rsch SET due_dt = ? WHERE subj_rsch_id = ?", dueDate, subjectResearchId);
    }

    public void addResearchType(Integer subjectResearchId, Integer researchTypeCode) {
        // ON CONFLICT DO NOTHING turns a unique-key clash into a silent no-op instead of an error.
        jdbcTemplate.update("INSERT INTO subj_rsch_type (subj_rsch_id, rsch_type_cd) VALUES (?, ?) ON CONFLICT DO NOTHING",
                subjectResearchId, researchTypeCode);
    }

    public void removeResearchType(Integer subjectResearchId, Integer researchTypeCode) {
        // Removing a type the case doesn't have deletes nothing and raises no error.
        jdbcTemplate.update("DELETE FROM subj_rsch_type WHERE subj_rsch_id = ? AND rsch_type_cd = ?",
                subjectResearchId, researchTypeCode);
    }

    public void updateStatus(Integer subjectResearchId, Integer statusCode, Integer subStatusCode) {
        // Both codes are written together, so passing a null sub-status clears the stored one.
        jdbcTemplate.update("UPDATE subj_rsch SET rsch_int_status_cd = ?, rsch_int_sub_status_cd = ? WHERE subj_rsch_id = ?",
                statusCode, subStatusCode, subjectResearchId);
    }

    public void updateSubStatus(Integer subjectResearchId, Integer subStatusCode) {
        jdbcTemplate.update("UPDATE subj_rsch SET rsch_int_sub_status_cd = ? WHERE subj_rsch_id = ?",
                subStatusCode, subjectResearchId);
    }

    public void updateResearchResults(Integer subjectResearchId, String researchResults) {
        jdbcTemplate.update("UPDATE subj_rsch SET rsch_results = ? WHERE subj_rsch_id = ?", researchResults,
                subjectResearchId);
    }

    /**
     * @return the number of cases updated (0: no such case)
     */
    public int updateBdrsResult(Integer subjectResearchId, Integer resultCode) {
        // Returns the row count, so the caller can tell an unknown case (0) from one whose result
        // was stored (1).
        return jdbcTemplate.update("UPDATE subj_rsch SET bdrs_result_cd = ? WHERE subj_rsch_id = ?", resultCode, subjectResearchId);
    }

    /**
     * @return the cases without a BDRS result, not cancelled, whose BDRS request was never sent
     *         or was sent more than the given minutes ago
     */
    public List<SubjectResearchDto> queryCasesDueForBdrsRequest(int resendMinutes) {
        // For example, with resendMinutes 60 a case last sent at 10:00 becomes due again after
        // 11:00, and a case never sent is due at once. Types aren't read, and the rows come back
        // ordered by case id.
        return queryCases(new SqlWhere().and("s.bdrs_result_cd IS NULL")
                .and("s.rsch_int_status_cd <> ?", ResearchInternalStatusCode.CANCELLED.getId())
                .and("s.bdrs_reqs_dt IS NULL OR s.bdrs_reqs_dt < now() - make_interval(mins => ?)", resendMinutes),
                " ORDER BY s.subj_rsch_id", false);
    }

    /**
     * Stamps the send time that queryCasesDueForBdrsRequest compares against the resend interval.
     */
    public void markBdrsRequested(Integer subjectResearchId) {
        jdbcTemplate.update("UPDATE subj_rsch SET bdrs_reqs_dt = now() WHERE subj_rsch_id = ?", subjectResearchId);
    }

    /**
     * Atomically assigns to the user up to maxCases NEW, unassigned cases of his teams (optionally only of
     * submitters of one company), earliest due first; cases another caller holds are skipped.
     * @return the ids of the cases taken
     */
    public List<Integer> takeQueueCases(Integer userId, Collection<Integer> teamIds, String customerName, int maxCases) {
        // The same filter queryQueueCustomerNames uses, plus an optional match on the submitter's
        // company.
        SqlWhere queue = queue(teamIds, customerName);
        // The SET values come first in the SQL, so userId and the ASSIGNED id lead the parameter
        // list, followed by the filter's values in order.
        List<Object> params = new ArrayList<>(List.of(userId, ResearchInternalStatusCode.ASSIGNED.getId()));
        params.addAll(Arrays.asList(queue.getParams()));
        // FOR UPDATE SKIP LOCKED locks the chosen rows and passes over rows another transaction
        // holds, so two researchers taking at once get different cases. maxCases is written into
        // the SQL as a number. For example, 3 with five queued cases takes the three earliest due,
        // with ties broken by id.
        List<Integer> taken = jdbcTemplate.queryForList("UPDATE subj_rsch SET curr_rsch_usr_id = ?, rsch_int_status_cd = ? "
                + "WHERE subj_rsch_id IN (SELECT s.subj_rsch_id" + FROM_QUEUE + queue.getSql()
                + " ORDER BY s.due_dt, s.subj_rsch_id LIMIT " + maxCases + " FOR UPDATE OF s SKIP LOCKED) "
                + "RETURNING subj_rsch_id", Integer.class, params.toArray());
        // UPDATE ... RETURNING promises no row order, so the ids are sorted ascending. sort(null)
        // uses their natural order.
        taken.sort(null);
        return taken;
    }

    /**
     * @return the companies of the submitters of the queue cases of those teams, sorted, without repeats
     */
    public List<String> queryQueueCustomerNames(Collection<Integer> teamIds) {
        // The same queue filter without a company restriction. Submitters with no company are
        // excluded, so no null name appears in the list.
        SqlWhere queue = queue(teamIds, null).and("u.company_nme IS NOT NULL");
        return jdbcTemplate.queryForList("SELECT DISTINCT u.company_nme" + FROM_QUEUE + queue.getSql()
                + " ORDER BY u.company_nme", String.class, queue.getParams());
    }

    /**
     * Adds the submitting user of each request, whose company_nme the queue filter can match.
     */
    private static final String FROM_QUEUE = FROM_CASES + " JOIN rsch_usr u ON u.rsch_usr_id = r.rsch_usr_id";

    /**
     * Selects NEW cases with no researcher in one of the given teams, optionally of one company.
     * queryQueueCustomerNames passes null for the company.
     */
    private static SqlWhere queue(Collection<Integer> teamIds, String customerName) {
        return new SqlWhere().and("s.rsch_int_status_cd = ?", ResearchInternalStatusCode.NEW.getId())
                .and("s.curr_rsch_usr_id IS NULL").in("s.curr_rsch_team_id", teamIds)
                .equal("u.company_nme", customerName);
    }

    /**
     * Nullable integers are read with getObject and Integer.class, so a case with no researcher
     * keeps a null curr_rsch_usr_id instead of 0.
     */
    private static SubjectResearchDto mapCase(ResultSet rs, boolean withTypes) throws SQLException {
        SubjectResearchDto dto = new SubjectResearchDto();
        dto.setSubjRschId(rs.getInt("subj_rsch_id"));
        dto.setRschReqsId(rs.getInt("rsch_reqs_id"));
        dto.setDuns(rs.getString("duns"));
        dto.setSubjNme(rs.getString("subj_nme"));
        dto.setCtryCd(rs.getString("ctry_cd"));
        dto.setCurrRschUsrId(rs.getObject("curr_rsch_usr_id", Integer.class));
        dto.setCurrRschTeamId(rs.getObject("curr_rsch_team_id", Integer.class));
        dto.setRschIntStatusCd(rs.getObject("rsch_int_status_cd", Integer.class));
        dto.setRschIntSubStatusCd(rs.getObject("rsch_int_sub_status_cd", Integer.class));
        dto.setDueDt(ResearchRequestDao.toDate(rs.getTimestamp("due_dt")));
        dto.setClosedDt(ResearchRequestDao.toDate(rs.getTimestamp("closed_dt")));
        dto.setChallengeDt(ResearchRequestDao.toDate(rs.getTimestamp("challenge_dt")));
        dto.setRschResults(rs.getString("rsch_results"));
        dto.setBdrsReqsDt(ResearchRequestDao.toDate(rs.getTimestamp("bdrs_reqs_dt")));
        dto.setBdrsResultCd(rs.getObject("bdrs_result_cd", Integer.class));
        dto.setCreatedDt(ResearchRequestDao.toDate(rs.getTimestamp("created_dt")));
        if (withTypes) {
            // The cast expects the driver to return the array as Integer[]. Arrays.asList wraps it
            // as a fixed-size list, so adding to or removing from the DTO's list throws.
            dto.setResearchTypeCodes(Arrays.asList((Integer[]) rs.getArray("rsch_types").getArray()));
        }
        return dto;
    }
}
