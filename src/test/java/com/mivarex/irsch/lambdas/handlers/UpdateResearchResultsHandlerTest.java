/*
 * Tests that the researcher assigned to a case can store research results on it. A caller who is
 * not assigned gets 403, and empty results get 400. The stored text is then read back from the
 * case row, and it must match what was sent.
 */
package com.mivarex.irsch.lambdas.handlers;

import static com.mivarex.irsch.lambdas.handlers.TestSupport.call;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.db;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.event;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.user;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class UpdateResearchResultsHandlerTest {

    /**
     * Builds a new handler for each call and sends the caller the researcher group.
     */
    static int store(String loginKey, int caseId, String results) throws Exception {
        return call(new UpdateResearchResultsHandler(), event("POST", Map.of("subjectResearchId", caseId,
                "researchResults", results), null, loginKey, "IRESEARCH_RESEARCHER")).status();
    }

    @Test
    void assignedResearcherStoresResults() throws Exception {
        TestSupport.freshSchema("test_update_research_results");
        int researcher = user("res", null);
        user("other", null);
        int caseId = TestSupport.fileCase(TestSupport.request(user("sub", null)), "100", "US", 1, 3);
        // The schema holds only this case, so the update needs no WHERE clause.
        db.update("UPDATE subj_rsch SET curr_rsch_usr_id = ?, rsch_int_status_cd = 2", researcher);

        assertEquals(403, store("other", caseId, "not mine"));
        // Empty results are refused, even from the assigned researcher.
        assertEquals(400, store("res", caseId, ""));
        assertEquals(200, store("res", caseId, "Company verified at its registered address"));
        assertEquals("Company verified at its registered address",
                db.queryForObject("SELECT rsch_results FROM subj_rsch", String.class));
    }
}
