/*
 * Tests the listing of research requests over four requests, K1 to K4, built once in setUp. K1 and
 * K2 belong to sub, K3 to sub's teammate mate, and K4 to a user outside the team. The tests cover
 * POST and GET, the own view and the team view, the exclusion of the restricted reviewer group,
 * and filters and paging. Only K1 has a case, which carries the DUNS and the challenge date.
 */
package com.mivarex.irsch.lambdas.handlers;

import static com.mivarex.irsch.lambdas.handlers.TestSupport.call;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.db;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.event;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.user;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mivarex.irsch.lambdas.handlers.TestSupport.Reply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RetrieveRequestSummaryHandlerTest {

    static final String SUBMITTER = "IRESEARCH_SUBMITTER_US_SUPER7";
    static RetrieveRequestSummaryHandler handler;

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.freshSchema("test_retrieve_request_summary");
        int sub = user("sub", "Acme");
        int mate = user("mate", "Acme");
        int restricted = user("restricted", "Acme");
        // other is not added to team 1, so its team view shows only its own K4.
        db.update("INSERT INTO submitter_team VALUES (1, ?), (1, ?), (1, ?)", sub, mate, restricted);
        // own keys K1..K4, in this order
        db.update("INSERT INTO rsch_reqs (rsch_usr_id, reqs_own_key, cust_ref_nme, reqs_ext_status_cd, reviewed_ind, "
                + "created_dt, closed_dt) VALUES (?, 'K1', 'Alpha', 1, false, '2024-01-10', NULL), "
                + "(?, 'K2', 'Beta', 2, true, '2024-02-10', '2024-02-20'), (?, 'K3', 'Gamma', 1, false, now(), NULL), "
                + "(?, 'K4', 'Delta', 1, false, now(), NULL)", sub, sub, mate, user("other", null));
        TestSupport.fileCase(db.queryForObject("SELECT rsch_reqs_id FROM rsch_reqs WHERE reqs_own_key = 'K1'",
                Integer.class), "804735132", "US", 1, 3);
        // There is no WHERE clause, so every case gets the date. The only case is K1's, so the
        // challenge filter can only match K1.
        db.update("UPDATE subj_rsch SET challenge_dt = '2024-03-03'");
        handler = new RetrieveRequestSummaryHandler();
    }

    /** The own keys of the requests listed, in their order. */
    static String keys(Reply reply) {
        List<String> keys = new ArrayList<>();
        reply.body().get("requests").forEach(r -> keys.add(r.get("reqsOwnKey").asText()));
        return String.join(",", keys);
    }

    /**
     * Returns the listed keys. A null query is accepted and behaves like an empty one.
     */
    static String get(String loginKey, Map<String, String> query, String... groups) throws Exception {
        return keys(call(handler, event("GET", null, query, loginKey, groups)));
    }

    @Test
    void listsTheSubmittersRequestsByGetAndPost() throws Exception {
        Reply posted = call(handler, event("POST", Map.of("sortOrder", "DESC"), null, "sub", SUBMITTER));

        assertEquals(200, posted.status());
        // The sort order in the POST body reverses the own view. Without it, K1 comes before K2.
        assertEquals("K2,K1", keys(posted));
        assertEquals("K1,K2", get("sub", Map.of(), SUBMITTER));
        assertEquals("K1,K2", get("sub", null, SUBMITTER));
    }

    @Test
    void teamInquiriesShowTheSubmitterTeamsRequestsUnlessRestricted() throws Exception {
        Map<String, String> team = Map.of("submitterViewType", "2");

        assertEquals("K1,K2,K3", get("sub", team, SUBMITTER));
        // The restricted reviewer group leaves the team view empty, although restricted belongs to
        // the team that holds K1 to K3.
        assertEquals("", get("restricted", team, SUBMITTER, "IRESEARCH_RESTRICTED_VIEW_REVIEWER"));
        assertEquals("K4", get("other", team, SUBMITTER));
    }

    @Test
    void filtersAndPagesNarrowTheList() throws Exception {
        Map<String, String> team = Map.of("submitterViewType", "2");
        // Paired by index with expected below. Traced: status 2, reviewed, a February reporting
        // period and a closed-from date of 2024-02-15 each leave K2. The challenge date and the
        // DUNS search leave K1, the one with a case. "gam" finds Gamma (K3) despite the case
        // difference. A page of 1 after K1 gives K2, and maxCases 2 gives K1,K2.
        List<Map<String, String>> filters = List.of(Map.of("researchExternalStatusCode", "2"), Map.of("reviewed", "true"),
                Map.of("requestorOwnRequestKey", "K3"), Map.of("customerReferenceName", "Alpha"),
                Map.of("startReportingPeriodDate", "2024-02-01", "endReportingPeriodDate", "2024-02-28"),
                Map.of("closedPeriodStartingDate", "2024-02-15"), Map.of("challengePeriodEndingDate", "2024-03-31"),
                Map.of("searchString", "804735132"), Map.of("searchString", "gam"),
                Map.of("pageSize", "1", "lastIdForPage", idOf("K1")), Map.of("maxCases", "2"));
        String[] expected = {"K2", "K2", "K3", "K1", "K2", "K2", "K1", "K1", "K3", "K2", "K1,K2"};
        for (int i = 0; i < expected.length; i++) {
            // Copies into a HashMap because the maps built with Map.of cannot take more entries.
            Map<String, String> query = new HashMap<>(team);
            query.putAll(filters.get(i));
            assertEquals(expected[i], get("sub", query, SUBMITTER), query.toString());
        }
    }

    static String idOf(String ownKey) {
        // The id is read as text because query parameters are strings.
        return db.queryForObject("SELECT rsch_reqs_id::text FROM rsch_reqs WHERE reqs_own_key = ?", String.class, ownKey);
    }
}
