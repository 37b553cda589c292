/*
 * Tests the handler that records logins. The first login of a login key creates a user and a
 * session. Later logins with the same key reuse that user, add a new session and overwrite the
 * company. A POST without a body is refused. A scheduled keep-warm event produces empty output,
 * logs keepWarm=true and writes no session. All tests share one schema created in setUp.
 */
package com.mivarex.irsch.lambdas.handlers;

import static com.mivarex.irsch.lambdas.handlers.TestSupport.call;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.db;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.event;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.invoke;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivarex.irsch.lambdas.handlers.TestSupport.Reply;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RecordLoginHandlerTest {

    static RecordLoginHandler handler;

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.freshSchema("test_record_login");
        handler = new RecordLoginHandler();
    }

    /**
     * Builds the token claims that are sent as the POST body. The email is derived from the login
     * key, and groups is a String array.
     */
    static Map<String, Object> login(String jti, String loginKey, String company) {
        return Map.of("jti", jti, "user_type", "UI", "given_name", "Ann", "family_name", "Lee",
                "email", loginKey + "@example.com", "loginKey", loginKey, "organization", company,
                "groups", new String[] {"IRESEARCH_SUBMITTER_US_SUPER7"});
    }

    @Test
    void recordsUsersAndTheirSessions() throws Exception {
        // The principal is null: the caller is identified from the body, not from an authorizer.
        Reply first = call(handler, event("POST", login("J1", "ann", "Acme"), null, null));
        // Same login key with a new jti and a changed organization.
        Reply again = call(handler, event("POST", login("J2", "ann", "Acme Corp"), null, null));
        Reply other = call(handler, event("POST", login("J3", "bob", "Beta"), null, null));

        assertEquals(200, first.status());
        int annId = first.body().get("researchUserId").asInt();
        assertEquals(annId, again.body().get("researchUserId").asInt());
        assertNotEquals(annId, other.body().get("researchUserId").asInt());
        // Each login adds its own session row, so the session ids differ even though the user id
        // is the same.
        assertNotEquals(first.body().get("loginSessionId").asInt(), again.body().get("loginSessionId").asInt());
        // The later login's organization replaces the stored company name.
        assertEquals("Acme Corp", db.queryForObject("SELECT company_nme FROM rsch_usr WHERE rsch_usr_id = ?",
                String.class, annId));
        // Both sessions of ann stay open, with no logoff date, and carry the UI user type from the
        // claims.
        assertEquals(2, db.queryForObject("SELECT count(*) FROM login_session WHERE rsch_usr_id = ? "
                + "AND session_token IN ('J1', 'J2') AND user_type = 'UI' AND logoff_dt IS NULL", Integer.class, annId));
        // Two users, ann and bob. The other tests in this class create none, so the count does not
        // depend on test order.
        assertEquals(2, db.queryForObject("SELECT count(*) FROM rsch_usr", Integer.class));
    }

    @Test
    void postWithoutBodyIsRefused() throws Exception {
        // A raw event with a method and path but no body field.
        Reply reply = call(handler, "{\"httpMethod\":\"POST\",\"path\":\"/recordlogin\"}");

        assertEquals(400, reply.status());
        assertEquals("POST request missing body", reply.body().at("/errorResponse/errorMessage").asText());
    }

    @Test
    void keepWarmEventChecksTheDatabaseAndWritesNothing() throws Exception {
        // Reads the count first, because other tests sharing the schema may already have added
        // sessions.
        int sessions = db.queryForObject("SELECT count(*) FROM login_session", Integer.class);

        String[] output = new String[1];
        String log = TestSupport.stderrOf(() -> output[0] = invoke(handler,
                "{\"detail-type\":\"Scheduled Event\",\"source\":\"aws.events\"}"));

        // The handler's output for a keep-warm event is the empty string, not an HTTP reply.
        assertEquals("", output[0]);
        assertTrue(log.contains("keepWarm=true"), log);
        assertEquals(sessions, db.queryForObject("SELECT count(*) FROM login_session", Integer.class));
    }
}
