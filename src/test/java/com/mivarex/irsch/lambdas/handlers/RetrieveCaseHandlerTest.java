/*
 * Tests case listing and the status summary over six cases, DUNS 100 to 600, built once in setUp
 * and only read by the tests. setUp gives each case a distinct trait: an assignee with a closed
 * date, a challenge date, a sub-status, a result code or a fixed created date. Each filter
 * therefore selects one known case. get turns a query string into parameters, and caller builds a
 * principal from a login key and groups.
 */
package com.mivarex.irsch.lambdas.handlers;

import static com.mivarex.irsch.lambdas.handlers.TestSupport.call;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.db;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.event;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.fileCase;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.request;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivarex.irsch.lambdas.handlers.TestSupport.Reply;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Case lists and case summaries: both handlers run with the same context.
 */
class RetrieveCaseHandlerTest {

    /**
     * Group names that are passed in principals and decide which view rules apply.
     */
    static final String SUBMITTER = "IRESEARCH_SUBMITTER_US_SUPER7";
    static final String RESEARCHER = "IRESEARCH_RESEARCHER";
    static final String LOCAL_ADMIN = "IRESEARCH_RESEARCHER_LOCALADMIN";
    static final String REVIEWER = "IRESEARCH_INTERNAL_REVIEWER";
    static RetrieveCaseHandler handler;
    /**
     * Case ids in DUNS order, so ids.get(i) is the case with DUNS (i + 1) * 100. They serve as
     * page keys and as filter values.
     */
    static List<Integer> ids = new ArrayList<>();

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.freshSchema("test_retrieve_case");
        int sub = user("sub", "Acme");
        int mate = user("mate", "Acme");
        int restricted = user("restricted", "Acme");
        // sub, mate and restricted share submitter team 1, so the team view of sub covers 100 to
        // 400 and 600 but not 500.
        db.update("INSERT INTO submitter_team VALUES (1, ?), (1, ?), (1, ?)", sub, mate, restricted);
        int res = user("res", null);
        // adm joins team 2 with the third argument 1, which SecureHandlerTest shows makes it a
        // local admin of that team.
        TestSupport.teamMember(user("adm", null), 2, 1);
        user("reviewer", null);
        user("country", null);
        // Maps the country group CG_DE to DE and the team group TG_APAC to 3. The country caller
        // with these groups sees 200 (DE) and 300 (fourth argument 3) in view 5.
        db.update("INSERT INTO rsch_ref_data VALUES ('CG_DE', 'DE'), ('TG_APAC', '3')");
        int subRequest = request(sub);
        // duns 100..600, in this order
        ids.add(fileCase(subRequest, "100", "US", 1, 3));
        ids.add(fileCase(subRequest, "200", "DE", 2, 3));
        ids.add(fileCase(subRequest, "300", "JP", 3, 3));
        ids.add(fileCase(request(mate), "400", "US", 1, 3));
        ids.add(fileCase(request(user("other", null)), "500", "GB", 2, 3));
        ids.add(fileCase(request(restricted), "600", "US", 1, 3));
        // Case 100 alone is assigned, has status 2 and is closed in May 2021. The researcher view,
        // the status counts and the closed filter all rest on this.
        db.update("UPDATE subj_rsch SET curr_rsch_usr_id = ?, rsch_int_status_cd = 2, closed_dt = '2021-05-05' "
                + "WHERE duns = '100'", res);
        db.update("UPDATE subj_rsch SET challenge_dt = '2022-03-03' WHERE duns = '200'");
        db.update("UPDATE subj_rsch SET rsch_int_sub_status_cd = 7 WHERE duns = '300'");
        db.update("UPDATE subj_rsch SET bdrs_result_cd = 9 WHERE duns = '400'");
        // Fixes the created time of 500 at 10:00 UTC. That is 19:00 in Tokyo, so the 12:00 to
        // 23:00 window matches 500 only when timezone=Asia/Tokyo is given.
        db.update("UPDATE subj_rsch SET created_dt = '2020-01-01T10:00:00Z' WHERE duns = '500'");
        handler = new RetrieveCaseHandler();
    }

    /** GET with the query (k=v&...), answering the reply. */
    static Reply get(RetrieveCaseHandler handler, String query, Map<String, Object> principal) throws Exception {
        // A LinkedHashMap keeps the order of the pairs. A repeated key keeps its last value.
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            // Splits at the first = of each pair, and values are passed without decoding. A pair
            // without = makes indexOf return -1, and substring then throws.
            params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return call(handler, event("GET", null, params, principal));
    }

    static Map<String, Object> caller(String loginKey, String... groups) {
        // The groups array from the varargs goes into the principal as is.
        return Map.of("jti", loginKey, "loginKey", loginKey, "groups", groups);
    }

    /** The DUNS of the cases listed, in their order. */
    static String duns(Reply reply) {
        List<String> duns = new ArrayList<>();
        // Reads the cases array of the reply and joins its DUNS with commas. An empty list gives
        // "".
        reply.body().get("cases").forEach(c -> duns.add(c.get("duns").asText()));
        return String.join(",", duns);
    }

    @Test
    void listsCasesByGetAndPost() throws Exception {
        // The view type comes in the POST body. A submitter's view 1 lists only the cases of the
        // submitter's own request: 100, 200 and 300.
        Reply posted = call(handler, event("POST", Map.of("viewType", 1), null, "sub", SUBMITTER));
        assertEquals("100,200,300", duns(posted));
        assertTrue(posted.body().at("/cases/0").has("researchTypeCodes"));
        // isSummaryLevelOnly leaves researchTypeCodes out of each case, while the full list above
        // includes it.
        Reply summaryLevel = get(handler, "viewType=2&isSummaryLevelOnly=true", caller("res", RESEARCHER));
        assertEquals("100", duns(summaryLevel));
        assertFalse(summaryLevel.body().at("/cases/0").has("researchTypeCodes"));

        Reply missingView = get(handler, "sortOrder=ASC", caller("sub", SUBMITTER));
        assertEquals(400, missingView.status());
        assertEquals("Missing required parameter viewType", missingView.body().at("/errorResponse/errorMessage").asText());
        // A closed date in MM/dd/yyyy form is refused with 400, while the filter test below shows
        // that ISO dates are accepted.
        assertEquals(400, get(handler, "viewType=4&closedPeriodStartingDate=05/01/2021", caller("reviewer", REVIEWER))
                .status());
    }

    @Test
    void summaryCountsTheSameCasesByStatus() throws Exception {
        // The summary handler is given the same query and caller as the reviewer's case list.
        JsonNode counts = get(new RetrieveCaseSummaryHandler(), "viewType=4", caller("reviewer", REVIEWER)).body()
                .get("statusCounts");

        // All six cases are counted: case 100, set to status 2 in setUp, under 2 and the other
        // five under 1.
        assertEquals("{\"1\":5,\"2\":1}", counts.toString());
    }

    @Test
    void eachViewShowsTheCallerHisCases() throws Exception {
        // This caller's reach comes from the countryGroups and teamGroups claims, resolved through
        // the rsch_ref_data rows inserted in setUp.
        Map<String, Object> country = Map.of("jti", "country", "loginKey", "country", "groups", List.of(LOCAL_ADMIN),
                "countryGroups", List.of("CG_DE"), "teamGroups", List.of("TG_APAC"));
        // Each row holds the query, the login key, comma-separated groups and the expected DUNS.
        // With the restricted reviewer group, the team view shows only that user's own case 600.
        // adm sees the team 2 cases, 200 and 500, in view 3 but none in view 4. With isReadOnly,
        // the researcher view lists all six cases.
        String[][] cases = {
            {"viewType=1&submitterViewType=2", "sub", SUBMITTER, "100,200,300,400,600"},
            {"viewType=1&submitterViewType=2", "restricted", SUBMITTER + ",IRESEARCH_RESTRICTED_VIEW_REVIEWER", "600"},
            {"viewType=3", "sub", SUBMITTER, "100,200,300"},
            {"viewType=2", "res", RESEARCHER, "100"},
            {"viewType=3", "adm", LOCAL_ADMIN, "200,500"},
            {"viewType=4", "adm", LOCAL_ADMIN, ""},
            {"viewType=4", "reviewer", REVIEWER, "100,200,300,400,500,600"},
            {"viewType=2&isReadOnly=true", "res", RESEARCHER, "100,200,300,400,500,600"},
        };
        for (String[] c : cases) {
            // Splits the group column into the varargs, and uses the whole row as the failure
            // message.
            assertEquals(c[3], duns(get(handler, c[0], caller(c[1], c[2].split(",")))), String.join(" ", c));
        }
        assertEquals("200,300", duns(get(handler, "viewType=5", country)));
    }

    @Test
    void pagesAreKeyedOnTheLastIdInEitherOrder() throws Exception {
        Map<String, Object> reviewer = caller("reviewer", REVIEWER);

        // Descending with page size 2 gives 600 and 500. Keying the next page on the id of 500
        // gives 400 and 300. Ascending after the id of 200 gives 300 and 400.
        assertEquals("600,500", duns(get(handler, "viewType=4&sortOrder=DESC&pageSize=2", reviewer)));
        assertEquals("400,300", duns(get(handler, "viewType=4&sortOrder=DESC&pageSize=2&lastIdForPage=" + ids.get(4),
                reviewer)));
        assertEquals("300,400", duns(get(handler, "viewType=4&pageSize=2&lastIdForPage=" + ids.get(1), reviewer)));
        // maxCases 1 caps the list below the page size of 5, so only the first case in ascending
        // order, 100, is returned.
        assertEquals("100", duns(get(handler, "viewType=4&maxCases=1&pageSize=5", reviewer)));
    }

    @Test
    void filtersNarrowTheList() throws Exception {
        // Each row holds a filter and the DUNS it must leave. Every filter is added to view 4 for
        // the reviewer, who otherwise sees all six cases. "" means nothing matches.
        String[][] filters = {
            {"researchRequestId=" + db.queryForObject("SELECT rsch_reqs_id FROM subj_rsch WHERE duns = '400'",
                    Integer.class), "400"},
            {"subjectResearchId=" + ids.get(1), "200"},
            {"researcherId=" + db.queryForObject("SELECT rsch_usr_id FROM rsch_usr WHERE login_key = 'res'",
                    Integer.class), "100"},
            {"researchInternalStatusCode=2", "100"},
            {"researchInternalSubStatusCode=7", "300"},
            {"startReportingPeriodDate=2020-01-01&endReportingPeriodDate=2020-01-02", "500"},
            {"startReportingPeriodDate=2020-01-01T12:00:00&endReportingPeriodDate=2020-01-01T23:00:00", ""},
            {"startReportingPeriodDate=2020-01-01T12:00:00&endReportingPeriodDate=2020-01-01T23:00:00"
                    + "&timezone=Asia/Tokyo", "500"},
            {"closedPeriodStartingDate=2021-05-01&closedPeriodEndingDate=2021-05-31", "100"},
            {"challengePeriodStartingDate=2022-03-01&challengePeriodEndingDate=2022-03-31", "200"},
            {"searchString=400", "400"},
            {"searchString=company 30", "300"},
            {"teamName=IRESEARCH_TEAM_APAC", "300"},
            {"bdrsResultCode=9", "400"},
        };
        for (String[] filter : filters) {
            // The filter text is the failure message, so a failing row can be identified.
            assertEquals(filter[1], duns(get(handler, "viewType=4&" + filter[0], caller("reviewer", REVIEWER))),
                    filter[0]);
        }
    }
}
