/*
 * Tests the queue that hands cases to a researcher. setUp builds shared data once: two members of
 * team 1, cases for the customers Acme and Beta, one case already assigned to the other member,
 * and one case in GB with a different fourth argument. The single test runs its steps in order on
 * that data. Each assignment changes what the next call returns, so reordering the assertions
 * changes the expected results.
 */
package com.mivarex.irsch.lambdas.handlers;

import static com.mivarex.irsch.lambdas.handlers.TestSupport.call;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.db;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.event;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.fileCase;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.request;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.teamMember;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.user;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mivarex.irsch.lambdas.handlers.TestSupport.Reply;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GetNextHandlerTest {

    static final String RESEARCHER = "IRESEARCH_RESEARCHER";
    /**
     * Shared by setUp and the test; built once after the data exists.
     */
    static GetNextHandler handler;
    /**
     * The rsch_usr id of the researcher who calls the handler. It is later compared with
     * curr_rsch_usr_id after an assignment.
     */
    static int researcher;

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.freshSchema("test_get_next");
        researcher = user("res", null);
        teamMember(researcher, 1, 0);
        int other = user("other", null);
        teamMember(other, 1, 0);
        int acme = request(user("acme", "Acme"));
        int beta = request(user("beta", "Beta"));
        fileCase(acme, "100", "US", 1, 5);
        fileCase(beta, "200", "US", 1, 2);
        int assigned = fileCase(acme, "300", "US", 1, 1);
        // Case 300 is given to the other researcher with status 2, so it must never be handed to
        // this researcher.
        db.update("UPDATE subj_rsch SET curr_rsch_usr_id = ?, rsch_int_status_cd = 2 WHERE subj_rsch_id = ?", other,
                assigned);
        fileCase(acme, "400", "GB", 2, 1);
        handler = new GetNextHandler();
    }

    static Reply getNext(Map<String, Object> body) throws Exception {
        return call(handler, event("POST", body, null, "res", RESEARCHER));
    }

    static Reply customerNames(String requestType) throws Exception {
        return call(handler, event("GET", null, Map.of("requestType", requestType), "res", RESEARCHER));
    }

    @Test
    void handsOutTheTeamsQueueEarliestDueFirst() throws Exception {
        // Before any assignment, both customers with waiting cases are listed for requestType 2.
        assertEquals("[\"Acme\",\"Beta\"]", customerNames("2").body().get("customerNames").toString());

        // With no customer named, 200 is handed out before 100, the order the test name calls
        // earliest due first. Taking it sets status 2 and the caller as current researcher, so
        // Beta then drops out of the customer names.
        Reply next = getNext(Map.of("requestType", 1));
        assertEquals("200", next.body().at("/subjectResearch/duns").asText());
        assertEquals(2, next.body().at("/subjectResearch/rschIntStatusCd").asInt());
        assertEquals(researcher, db.queryForObject("SELECT curr_rsch_usr_id FROM subj_rsch WHERE duns = '200'",
                Integer.class));
        assertEquals("[\"Acme\"]", customerNames("2").body().get("customerNames").toString());

        // Here getNext refuses requestType 2 and customerNames refuses requestType 1, each with
        // 400.
        assertEquals(400, getNext(Map.of("requestType", 2)).status());
        assertEquals(400, customerNames("1").status());
        // Beta's only case was handed out above, so naming Beta gives 404, while naming Acme still
        // yields 100.
        assertEquals(404, getNext(Map.of("requestType", 1, "customerName", "Beta")).status());
        assertEquals("100", getNext(Map.of("requestType", 1, "customerName", "Acme")).body()
                .at("/subjectResearch/duns").asText());
        // left: a case assigned to another researcher and a case of another team
        assertEquals(404, getNext(Map.of("requestType", 1)).status());
        // string_agg orders by DUNS. The LEFT JOIN leaves login_key null for the unassigned 400,
        // and concat turns null into an empty string, giving "300:other,400:".
        assertEquals("300:other,400:", db.queryForObject("SELECT string_agg(concat(duns, ':', login_key), ',' "
                + "ORDER BY duns) FROM subj_rsch LEFT JOIN rsch_usr ON rsch_usr_id = curr_rsch_usr_id "
                + "WHERE duns IN ('300', '400')", String.class));
    }
}
