/*
 * Reads and writes research requests in rsch_reqs through a JdbcTemplate, and adds their comments
 * to rsch_comment. Every read uses the same column list and mapRequest, so getResearchRequest and
 * queryRequests return identical DTOs. queryRequests takes its filter from a SqlWhere and appends
 * the caller's ordering text unchanged. Cancelling updates the request and its cases in subj_rsch
 * as two separate statements, so the pair is atomic only inside a caller's transaction.
 */
package com.mivarex.irsch.database.dao;

import com.mivarex.irsch.bom.ResearchRequest;
import com.mivarex.irsch.common.constants.ResearchExternalStatusCode;
import com.mivarex.irsch.common.constants.ResearchInternalStatusCode;
import com.mivarex.irsch.database.dto.ResearchRequestDto;
import com.mivarex.irsch.database.util.SqlWhere;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ResearchRequestDao {

    /**
     * Ends at the table alias r, so any filter appended to it must name columns as r.column.
     */
    private static final String SELECT_REQUEST = "SELECT r.rsch_reqs_id, r.rsch_usr_id, r.batch_reqs_id, r.reqs_own_key, "
            + "r.cust_ref_nme, r.reqs_ext_status_cd, r.reviewed_ind, r.created_dt, r.closed_dt FROM rsch_reqs r";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * @return the new request's id
     * @throws org.springframework.dao.DuplicateKeyException when the submitter already filed that own request key
     */
    public Integer insertRequest(ResearchRequest request, String batchRequestId, String origRequestJson) {
        // A new request always starts OPEN. Its id comes back through RETURNING in the same
        // statement, so no second query is needed.
        return jdbcTemplate.queryForObject("INSERT INTO rsch_reqs (rsch_usr_id, batch_reqs_id, reqs_own_key, cust_ref_nme, "
                + "reqs_ext_status_cd, orig_reqs_obj) VALUES (?, ?, ?, ?, ?, ?) RETURNING rsch_reqs_id", Integer.class,
                request.getResearchUser().getResearchUserId(), batchRequestId, request.getRequestorOwnRequestKey(),
                request.getCustomerReferenceName(), ResearchExternalStatusCode.OPEN.getId(), origRequestJson);
    }

    /**
     * @return the request, or null when there is none
     */
    public ResearchRequestDto getResearchRequest(Integer researchRequestId) {
        // Uses query rather than queryForObject, so an unknown id gives an empty list and then
        // null instead of an exception.
        List<ResearchRequestDto> found = jdbcTemplate.query(SELECT_REQUEST + " WHERE r.rsch_reqs_id = ?",
                ResearchRequestDao::mapRequest, researchRequestId);
        return found.isEmpty() ? null : found.get(0);
    }

    public List<ResearchRequestDto> queryRequests(SqlWhere where, String orderAndLimit) {
        // orderAndLimit is concatenated after the filter's SQL and is not bound, so it needs its
        // own leading space, as in " ORDER BY ...". The filter's values are bound in the order
        // SqlWhere collected them.
        return jdbcTemplate.query(SELECT_REQUEST + where.getSql() + orderAndLimit, ResearchRequestDao::mapRequest,
                where.getParams());
    }

    public void markReviewed(Integer researchRequestId) {
        jdbcTemplate.update("UPDATE rsch_reqs SET reviewed_ind = TRUE WHERE rsch_reqs_id = ?", researchRequestId);
    }

    public void insertComment(Integer researchRequestId, Integer userId, String comment) {
        jdbcTemplate.update("INSERT INTO rsch_comment (rsch_reqs_id, rsch_usr_id, comment_txt) VALUES (?, ?, ?)",
                researchRequestId, userId, comment);
    }

    /**
     * Cancels the request and those of its cases that are still open.
     */
    public void cancelRequest(Integer researchRequestId) {
        // closed_dt is stamped on cancel as well, so a cancelled request carries a closing date
        // just as a closed one does.
        jdbcTemplate.update("UPDATE rsch_reqs SET reqs_ext_status_cd = ?, closed_dt = now() WHERE rsch_reqs_id = ?",
                ResearchExternalStatusCode.CANCELLED.getId(), researchRequestId);
        // Only cases not already CLOSED or CANCELLED change, so cases that are already finished
        // keep their final status. For example, a request with cases NEW, CLOSED and ASSIGNED ends
        // with CANCELLED, CLOSED and CANCELLED.
        jdbcTemplate.update("UPDATE subj_rsch SET rsch_int_status_cd = ? WHERE rsch_reqs_id = ? "
                + "AND rsch_int_status_cd NOT IN (?, ?)", ResearchInternalStatusCode.CANCELLED.getId(),
                researchRequestId, ResearchInternalStatusCode.CLOSED.getId(), ResearchInternalStatusCode.CANCELLED.getId());
    }

    /**
     * getInt returns 0 for a SQL NULL, so a missing user id or status reads as 0 here. The dates
     * go through toDate, which keeps null as null.
     */
    private static ResearchRequestDto mapRequest(ResultSet rs, int rowNum) throws SQLException {
        ResearchRequestDto dto = new ResearchRequestDto();
        dto.setRschReqsId(rs.getInt("rsch_reqs_id"));
        dto.setRschUsrId(rs.getInt("rsch_usr_id"));
        dto.setBatchReqsId(rs.getString("batch_reqs_id"));
        dto.setReqsOwnKey(rs.getString("reqs_own_key"));
        dto.setCustRefNme(rs.getString("cust_ref_nme"));
        dto.setReqsExtStatusCd(rs.getInt("reqs_ext_status_cd"));
        dto.setReviewedInd(rs.getBoolean("reviewed_ind"));
        dto.setCreatedDt(toDate(rs.getTimestamp("created_dt")));
        dto.setClosedDt(toDate(rs.getTimestamp("closed_dt")));
        return dto;
    }

    /**
     * Package-private so that SubjectResearchDao shares it. It copies the timestamp's milliseconds
     * into a plain Date and passes null through.
     */
    static Date toDate(java.sql.Timestamp timestamp) {
        return timestamp == null ? null : new Date(timestamp.getTime());
    }
}
