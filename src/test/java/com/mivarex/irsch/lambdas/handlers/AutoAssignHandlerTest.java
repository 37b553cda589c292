/*
 * Runs AutoAssignHandler against a fresh schema and checks its bounds and its order. Out-of-range
 * maxCases is rejected. The JP cases are taken in the order of fileCase's last argument (1 and 2
 * before 9) rather than in filing order. The US case filed with 1 as its fourth argument never
 * gets a user.
 */
package com.mivarex.irsch.lambdas.handlers;

import static com.mivarex.irsch.lambdas.handlers.TestSupport.call;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.db;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.event;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.fileCase;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.user;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AutoAssignHandlerTest {

    /**
     * Returns only the status of one POST carrying maxCases, made as user res with the
     * IRESEARCH_RESEARCHER group; the body is ignored.
     */
    static int autoAssign(int maxCases) throws Exception {
        return call(new AutoAssignHandler(), event("POST", Map.of("maxCases", maxCases), null, "res",
                "IRESEARCH_RESEARCHER")).status();
    }

    @Test
    void assignsUpToMaxCasesOfTheTeamsQueue() throws Exception {
        TestSupport.freshSchema("test_auto_assign");
        int researcher = user("res", null);
        TestSupport.teamMember(researcher, 3, 0);
        int request = TestSupport.request(user("sub", "Acme"));
        // late is filed first but carries 9 as its last argument against 1 and 2, so the later
        // assertions show that filing order does not decide which cases are taken.
        int late = fileCase(request, "100", "JP", 3, 9);
        int first = fileCase(request, "200", "JP", 3, 1);
        int second = fileCase(request, "300", "JP", 3, 2);
        fileCase(request, "400", "US", 1, 1);

        // Both 0 and 101 are rejected with 400. The next assertion still finds first and second
        // unassigned, which shows these calls assigned nothing.
        assertEquals(400, autoAssign(0));
        assertEquals(400, autoAssign(101));
        // With maxCases 2 the ids come back as first then second, leaving late (duns 100) behind.
        // The query then confirms that exactly duns 200 and 300 are held by the researcher with
        // rsch_int_status_cd 2.
        assertEquals("[" + first + "," + second + "]", call(new AutoAssignHandler(), event("POST",
                Map.of("maxCases", 2), null, "res", "IRESEARCH_RESEARCHER")).body().get("subjectResearchIds").toString());
        assertEquals("200,300", db.queryForObject("SELECT string_agg(duns, ',' ORDER BY duns) FROM subj_rsch "
                + "WHERE curr_rsch_usr_id = ? AND rsch_int_status_cd = 2", String.class, researcher));
        // Room for 5 while only late remains still answers 200, and afterwards late belongs to the
        // researcher.
        assertEquals(200, autoAssign(5));
        assertEquals(researcher, db.queryForObject("SELECT curr_rsch_usr_id FROM subj_rsch WHERE subj_rsch_id = ?",
                Integer.class, late));
        // No case with curr_rsch_team_id 1, that is the US case, has a user after all these calls.
        assertEquals(0, db.queryForObject("SELECT count(*) FROM subj_rsch WHERE curr_rsch_team_id = 1 "
                + "AND curr_rsch_usr_id IS NOT NULL", Integer.class));
    }
}
