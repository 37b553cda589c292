/*
 * Tests that only the researcher assigned to a case can update its internal status. An unknown
 * status code is refused. Status 4 is stored with its sub status and leaves the case open, while
 * status 3 closes the case and moves its request to external status 2.
 */
package com.mivarex.irsch.lambdas.handlers;

import static com.mivarex.irsch.lambdas.handlers.TestSupport.call;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.db;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.event;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.user;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class UpdateGetNextHandlerTest {

    /**
     * Builds a new handler for each call and always sends sub status 5.
     */
    static int update(String loginKey, int caseId, int status) throws Exception {
        return call(new UpdateGetNextHandler(), event("POST", Map.of("subjectResearchId", caseId,
                "researchInternalStatusCode", status, "researchInternalSubStatusCode", 5), null, loginKey,
                "IRESEARCH_RESEARCHER")).status();
    }

    @Test
    void assignedResearcherUpdatesAndClosesHisCase() throws Exception {
        // The schema is built inside the test, as this class has only one test.
        TestSupport.freshSchema("test_update_get_next");
        int researcher = user("res", null);
        user("other", null);
        int request = TestSupport.request(user("sub", "Acme"));
        int caseId = TestSupport.fileCase(request, "100", "US", 1, 3);
        // No WHERE clause is needed, because the schema holds this one case.
        db.update("UPDATE subj_rsch SET curr_rsch_usr_id = ?, rsch_int_status_cd = 2", researcher);

        // other has a session but is not assigned to the case.
        assertEquals(403, update("other", caseId, 3));
        assertEquals(400, update("res", caseId, 42));
        // Status 4 records sub status 5 and leaves closed_dt unset.
        assertEquals(200, update("res", caseId, 4));
        assertEquals("4:5:0", db.queryForObject("SELECT concat(rsch_int_status_cd, ':', rsch_int_sub_status_cd, ':', "
                + "(closed_dt IS NOT NULL)::int) FROM subj_rsch", String.class));
        // Status 3 sets closed_dt and moves the request to external status 2.
        assertEquals(200, update("res", caseId, 3));
        assertEquals("3:5:1:2", db.queryForObject("SELECT concat(rsch_int_status_cd, ':', rsch_int_sub_status_cd, ':', "
                + "(s.closed_dt IS NOT NULL)::int, ':', reqs_ext_status_cd) FROM subj_rsch s JOIN rsch_reqs USING "
                + "(rsch_reqs_id)", String.class));
    }
}
