/*
 * Tests the case action handler: assignment by a local admin, closing by the assigned researcher,
 * refusals for callers outside a case's team or assignment, partial failure across several cases,
 * and logoff. setUp builds the people once: sub and mate share a submitter team, res is a plain
 * member of team 1, adm is a local admin of team 1 and emea is a local admin of team 2. act turns
 * an action code and case ids into a POST event. caseRow reads back a case as "status:assigned
 * login:closed flag". Tests share one request and file their own cases with distinct DUNS numbers.
 */
package com.mivarex.irsch.lambdas.handlers;

import static com.mivarex.irsch.lambdas.handlers.TestSupport.call;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.db;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.event;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.fileCase;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.teamMember;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivarex.irsch.lambdas.handlers.TestSupport.Reply;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TakeCaseActionHandlerTest {

    static final String SUBMITTER = "IRESEARCH_SUBMITTER_US_SUPER7";
    static final String RESEARCHER = "IRESEARCH_RESEARCHER";
    static final String LOCAL_ADMIN = "IRESEARCH_RESEARCHER_LOCALADMIN";
    static TakeCaseActionHandler handler;
    static int requestId;

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.freshSchema("test_take_case_action");
        int submitter = user("sub", "Acme");
        int mate = user("mate", "Acme");
        // Puts sub and mate in the same submitter_team group 7, which lets mate act on a case of
        // sub's request later.
        db.update("INSERT INTO submitter_team VALUES (7, ?), (7, ?)", submitter, mate);
        // The arguments are user id, team id and local admin flag: res is a plain member of team
        // 1, adm a local admin of team 1, emea a local admin of team 2.
        teamMember(user("res", null), 1, 0);
        teamMember(user("adm", null), 1, 1);
        teamMember(user("emea", null), 2, 1);
        // Shared request for the tests that do not check the request's own status change.
        requestId = TestSupport.request(submitter);
        handler = new TakeCaseActionHandler();
    }

    /**
     * A List goes out as subjectResearchIds and anything else, including null, as
     * subjectResearchId. A HashMap is used because Map.of rejects null values. The values in more
     * are read as name/value pairs.
     */
    static Reply act(String loginKey, String role, int action, Object caseIds, Object... more) throws Exception {
        Map<String, Object> body = new HashMap<>(Map.of("actionTypeCode", action));
        body.put(caseIds instanceof List ? "subjectResearchIds" : "subjectResearchId", caseIds);
        for (int i = 0; i < more.length; i += 2) {
            body.put((String) more[i], more[i + 1]);
        }
        return call(handler, event("POST", body, null, loginKey, role));
    }

    /**
     * The LEFT JOIN keeps unassigned cases, which show an empty login, for example "1::0" for a
     * new case.
     */
    static String caseRow(int caseId) {
        return db.queryForObject("SELECT concat(rsch_int_status_cd, ':', u.login_key, ':', (closed_dt IS NOT NULL)::int) "
                + "FROM subj_rsch s LEFT JOIN rsch_usr u ON u.rsch_usr_id = s.curr_rsch_usr_id WHERE subj_rsch_id = ?",
                String.class, caseId);
    }

    @Test
    void localAdminAssignsAndResearcherCloses() throws Exception {
        // Uses a request of its own, so its external status depends on this one case alone.
        int request = TestSupport.request(db.queryForObject("SELECT rsch_usr_id FROM rsch_usr WHERE login_key = 'sub'",
                Integer.class));
        int caseId = fileCase(request, "111", "US", 1, 3);

        // Action 1 assigns by email address; the case moves from status 1 to 2 with res as the
        // assignee.
        Reply assigned = act("adm", LOCAL_ADMIN, 1, caseId, "userEmailAddress", "res@example.com");
        assertEquals(200, assigned.status());
        assertEquals(2, assigned.body().at("/subjectResearch/rschIntStatusCd").asInt());
        assertEquals("2:res:0", caseRow(caseId));

        // The assigned researcher closes the case: status becomes 3, closed_dt is set, and the
        // request moves to external status 2.
        Reply closed = act("res", RESEARCHER, 3, caseId);
        assertEquals(200, closed.status());
        assertEquals("3:res:1", caseRow(caseId));
        assertEquals(2, db.queryForObject("SELECT reqs_ext_status_cd FROM rsch_reqs WHERE rsch_reqs_id = ?",
                Integer.class, request));
    }

    @Test
    void onlyTheRightCallersMayActOnACase() throws Exception {
        int usCase = fileCase(requestId, "222", "US", 1, 3);
        int closedCase = fileCase(requestId, "333", "US", 1, 3);
        int otherClosed = fileCase(requestId, "444", "US", 1, 3);
        db.update("UPDATE subj_rsch SET rsch_int_status_cd = 3 WHERE subj_rsch_id IN (?, ?)", closedCase, otherClosed);

        // emea is a local admin of team 2 only, and this case belongs to team 1.
        assertEquals(403, act("emea", LOCAL_ADMIN, 1, usCase, "userEmailAddress", "res@example.com").status());
        // res is on team 1 but is not assigned to this case, so closing it is refused.
        assertEquals(403, act("res", RESEARCHER, 3, usCase).status());
        // A case id that does not exist gives 403 here, not 404.
        assertEquals(403, act("res", RESEARCHER, 1, 99999, "userEmailAddress", "res@example.com").status());
        // An email address with no matching user gives 400.
        assertEquals(400, act("adm", LOCAL_ADMIN, 1, usCase, "userEmailAddress", "nobody@example.com").status());
        assertEquals(200, act("adm", LOCAL_ADMIN, 9, usCase, "dueDate", "2027-01-31").status());
        // Action 8 on an open case is refused with 400, but it succeeds on closed cases, including
        // for mate through the shared submitter team.
        assertEquals(400, act("sub", SUBMITTER, 8, usCase).status());
        assertEquals(200, act("sub", SUBMITTER, 8, closedCase).status());
        assertEquals(200, act("mate", SUBMITTER, 8, otherClosed).status());
        // After action 8 the case has status 4, no assigned user and no closed_dt.
        assertEquals("4::0", caseRow(otherClosed));
        // The shared request stays at external status 1 after all of these actions.
        assertEquals(1, db.queryForObject("SELECT reqs_ext_status_cd FROM rsch_reqs WHERE rsch_reqs_id = ?",
                Integer.class, requestId));
    }

    @Test
    void multiCaseAssignNamesTheCasesThatFailed() throws Exception {
        int first = fileCase(requestId, "555", "US", 1, 3);
        int second = fileCase(requestId, "666", "US", 1, 3);
        int emeaCase = fileCase(requestId, "777", "GB", 2, 3);

        // The team 2 case sits between two team 1 cases, so processing has to continue past the
        // failure.
        Reply reply = act("adm", LOCAL_ADMIN, 1, List.of(first, emeaCase, second), "userEmailAddress", "res@example.com");

        assertEquals(400, reply.status());
        // The error message names only the failing case, and the other two cases are still
        // assigned, so one failure does not undo the rest.
        assertTrue(reply.body().at("/errorResponse/errorMessage").asText().startsWith("Case(s) " + emeaCase + " failed"));
        assertEquals("2:res:0", caseRow(first));
        assertEquals("2:res:0", caseRow(second));
        assertEquals("1::0", caseRow(emeaCase));
    }

    @Test
    void logoffEndsTheSession() throws Exception {
        // Creates a session whose token is "leaving".
        user("leaving", null);

        // Action 5 needs no case id; afterwards the same caller gets 401, because the session no
        // longer counts.
        assertEquals(200, act("leaving", RESEARCHER, 5, null).status());
        assertEquals(401, act("leaving", RESEARCHER, 4, null).status());
    }
}
