/*
 * Tests the checks that run before the handler's own work. A missing, incomplete or unknown
 * principal and a caller without an accepted role get 403. A missing or idle session gets 401,
 * unless the event's source is secure-invoke or the user type is SERVICE. The last test calls
 * setGroupsIntoUserSession directly to check how groups become roles and how teams are read from
 * team rows. Each test creates its own users, relying on user() to open a session whose token is
 * the login key.
 */
package com.mivarex.irsch.lambdas.handlers;

import static com.mivarex.irsch.lambdas.handlers.TestSupport.call;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.db;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.event;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivarex.irsch.bom.ResearchUser;
import com.mivarex.irsch.common.conf.LambdaProxyConf;
import com.mivarex.irsch.common.constants.IResearchAdministeredRole;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.common.constants.ResearchTeamCode;
import com.mivarex.irsch.common.security.IResearchUserSession;
import com.mivarex.irsch.database.dao.TeamMemberDao;
import com.mivarex.irsch.lambdas.handlers.TestSupport.Reply;
import com.mivarex.irsch.services.context.RequestContext;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The secure handler's path, through TakeCaseActionHandler's keep-alive action.
 */
class SecureHandlerTest {

    /**
     * The action code shared by every call, so all calls take the same handler path.
     */
    static final Map<String, Integer> KEEP_ALIVE = Map.of("actionTypeCode", 4);
    static final String RESEARCHER = "IRESEARCH_RESEARCHER";
    static TakeCaseActionHandler handler;

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.freshSchema("test_secure_handler");
        handler = new TakeCaseActionHandler();
    }

    static Reply keepAlive(String loginKey, String... groups) throws Exception {
        return call(handler, event("POST", KEEP_ALIVE, null, loginKey, groups));
    }

    /**
     * Backdates the last activity of the session whose token equals the login key, which is how
     * user() names sessions.
     */
    static void idle(String loginKey, int minutes) {
        db.update("UPDATE login_session SET last_activity_dt = now() - make_interval(mins => ?) WHERE session_token = ?",
                minutes, loginKey);
    }

    @Test
    void callersAreCheckedBeforeTheHandlerRuns() throws Exception {
        user("nosession", null);
        // The user exists but has no session, which gives the 401 further down.
        db.update("DELETE FROM login_session WHERE session_token = 'nosession'");
        // This user has a session but is called with only the batch admin group.
        user("norole", null);

        // A null principal and a principal holding only a jti are both refused with 403.
        assertEquals(403, call(handler, event("POST", KEEP_ALIVE, null, (String) null)).status());
        assertEquals(403, call(handler, event("POST", KEEP_ALIVE, null, Map.of("jti", "x"))).status());
        Reply unknown = keepAlive("stranger", RESEARCHER);
        assertEquals(403, unknown.status());
        // stranger has no rsch_usr row, so the user check fails before roles or sessions are
        // looked at.
        assertEquals("User is not a valid iResearch user", unknown.body().at("/errorResponse/errorMessage").asText());
        Reply noRole = keepAlive("norole", "IRESEARCH_BATCH_ADMIN");
        assertEquals(403, noRole.status());
        assertEquals("User is not role authorized", noRole.body().at("/errorResponse/errorMessage").asText());
        assertEquals(401, keepAlive("nosession", RESEARCHER).status());
        ObjectNode invoked = (ObjectNode) TestSupport.JSON.readTree(event("POST", KEEP_ALIVE, null, "nosession", RESEARCHER));
        // Setting source to secure-invoke on the event that got 401 above yields 200, so the
        // session check is skipped for that source.
        assertEquals(200, call(handler, invoked.put("source", "secure-invoke").toString()).status());
        user("obrien", null);
        // The principal is given as a string with single-quoted keys and an apostrophe inside a
        // double-quoted value. The 200 shows it is still read into jti, loginKey and groups.
        invoked.putObject("requestContext").putObject("authorizer").put("principalId",
                "{'jti': 'obrien', 'loginKey': 'obrien', 'family_name': \"O'Brien\", 'groups': ['" + RESEARCHER + "']}");
        assertEquals(200, call(handler, invoked.toString()).status());
    }

    @Test
    void sessionsLapseWhenIdleExceptForServiceUsers() throws Exception {
        user("active", null);
        // 10 minutes idle stays valid. The 120-minute sessions below lapse, unless the user type
        // is SERVICE.
        idle("active", 10);
        user("lapsed", null);
        idle("lapsed", 120);
        user("service", null);
        idle("service", 120);
        String serviceEvent = event("POST", KEEP_ALIVE, null, Map.of("jti", "service", "loginKey", "service",
                "user_type", "SERVICE", "groups", List.of(RESEARCHER)));

        Reply active = keepAlive("active", RESEARCHER);

        assertEquals(200, active.status());
        // Successful replies carry these two headers.
        assertEquals("*", active.headers().get("Access-Control-Allow-Origin").asText());
        assertEquals("DENY", active.headers().get("X-Frame-Option").asText());
        // A successful call moves last_activity_dt to now, which keeps the session alive.
        assertTrue(db.queryForObject("SELECT last_activity_dt > now() - interval '1 minute' FROM login_session "
                + "WHERE session_token = 'active'", Boolean.class));
        assertEquals(401, keepAlive("lapsed", RESEARCHER).status());
        assertEquals(200, call(handler, serviceEvent).status());
    }

    @Test
    void groupsBecomeRolesAndTeamsComeFromTheDatabase() {
        int userId = user("teams", null);
        TestSupport.teamMember(userId, ResearchTeamCode.TEAM_EMEA.getId(), 0);
        TestSupport.teamMember(userId, ResearchTeamCode.TEAM_APAC.getId(), 1);
        // Builds the context by hand with only a user id. The teams are then read from the team
        // rows of that id.
        RequestContext requestContext = new RequestContext();
        requestContext.setUserSession(new IResearchUserSession());
        ResearchUser researchUser = new ResearchUser();
        researchUser.setResearchUserId(userId);
        requestContext.getUserSession().setResearchUser(researchUser);

        // The beans come from the static appContext of LambdaProxyIntegrationHandler, so the
        // handler context must already be running.
        SecureHandler.setGroupsIntoUserSession(requestContext,
                List.of(RESEARCHER, "IRESEARCH_BATCH_ADMIN", "IRESEARCH_TEAM_US", "SOMETHING_ELSE"),
                LambdaProxyIntegrationHandler.appContext.getBean(LambdaProxyConf.class),
                LambdaProxyIntegrationHandler.appContext.getBean(TeamMemberDao.class));

        IResearchUserSession session = requestContext.getUserSession();
        assertEquals(List.of(IResearchRole.IRESEARCH_RESEARCHER), session.getRoles());
        // RESEARCHER becomes a role and BATCH_ADMIN an administered role. IRESEARCH_TEAM_US and
        // SOMETHING_ELSE add nothing.
        assertEquals(List.of(IResearchAdministeredRole.IRESEARCH_BATCH_ADMIN), session.getIrschRoles());
        // The teams come from the two team rows, EMEA and APAC, and not from the IRESEARCH_TEAM_US
        // group.
        assertEquals(List.of(ResearchTeamCode.TEAM_EMEA, ResearchTeamCode.TEAM_APAC), session.getResearchTeams());
        // Only APAC, the membership added with third argument 1, counts as a local admin team.
        assertEquals(List.of(ResearchTeamCode.TEAM_APAC), session.getLocalAdminTeams());
    }
}
