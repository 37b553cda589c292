/*
 * Authenticates and authorizes each request before a subclass handles it, then decorates the
 * response with fixed headers. checkSecurity first builds the user session in the RequestContext
 * from the principal info it already carries, then checks that session's roles against the
 * handler's required roles. That order matters because checkRoles reads the roles that
 * setGroupsIntoUserSession adds during fillInUserSession. Building the session looks up the user
 * by login key and copies the user type and group lists into the session. It then splits groups
 * into teams and roles, optionally replaces the teams with database teams, and touches the login
 * session row to confirm the session is still active. A failed step throws a
 * LambdaAuthorizationException or LambdaAuthenticationException out of checkSecurity.
 */
package com.mivarex.irsch.lambdas.handlers;

import com.amazonaws.services.lambda.runtime.LambdaLogger;
import com.mivarex.irsch.bom.RecordLoginRequest;
import com.mivarex.irsch.bom.ResearchTeam;
import com.mivarex.irsch.bom.ResearchUser;
import com.mivarex.irsch.common.conf.LambdaProxyConf;
import com.mivarex.irsch.common.conf.SecureHandlerConf;
import com.mivarex.irsch.common.constants.IResearchAdministeredRole;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.common.constants.ResearchTeamCode;
import com.mivarex.irsch.common.constants.UserType;
import com.mivarex.irsch.common.exception.LambdaAuthenticationException;
import com.mivarex.irsch.common.exception.LambdaAuthorizationException;
import com.mivarex.irsch.database.dao.LoginSessionDao;
import com.mivarex.irsch.database.dao.ResearchUserDao;
import com.mivarex.irsch.database.dao.TeamMemberDao;
import com.mivarex.irsch.lambdas.context.RequestContextParser;
import com.mivarex.irsch.services.context.RequestContext;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Abstract class that ensures user session token is valid and has
 * correct authorization roles.
 *
 */

@Component
public abstract class SecureHandler extends LambdaProxyIntegrationHandler {

    /**
     * Static, so setGroupsIntoUserSession and setDatabaseTeamsIntoUserSession, which have no
     * instance lambdaLogger, can still log.
     */
    protected final static Logger logger = LoggerFactory.getLogger(SecureHandler.class);
    /**
     * Built once at class load and shared by every handler instance; addToResponse copies these
     * pairs into each response.
     */
    private static final List<Pair<String, String>> staticHeaders = createStaticHeaderList();
    public static final String BEARER_START = "Bearer ";

    //
    // derived handlers must override to indicate which global role(s) can call
    //
    public abstract List<IResearchRole> getValidRolesForHandler();

    /**
     * Pairs are added in this order, and addToResponse puts them into the header node in the same
     * order. Access-Control-Max-Age 600 lets browsers cache a preflight result for 600 seconds (10
     * minutes), and a max-age of 31536000 seconds is 365 days of HTTPS-only access.
     */
    private final static List<Pair<String, String>> createStaticHeaderList() {
        final List<Pair<String, String>> hdrs = new ArrayList<>();
        hdrs.add(new ImmutablePair<>("X-Requested-With", "*"));
        hdrs.add(new ImmutablePair<>("Access-Control-Allow-Headers", "Content-Type,X-Amz-Date,Authorization,X-Api-Key,x-requested-with"));
        hdrs.add(new ImmutablePair<>("Access-Control-Allow-Origin", "*"));
        hdrs.add(new ImmutablePair<>("Access-Control-Allow-Methods", "POST,GET,OPTIONS"));
        hdrs.add(new ImmutablePair<>("Access-Control-Max-Age", "600"));
        hdrs.add(new ImmutablePair<>("X-XSS-Protection", "1; mode=block"));
        hdrs.add(new ImmutablePair<>("X-Frame-Option", "DENY"));
        hdrs.add(new ImmutablePair<>("Content-Security-Policy", "frame-ancestors 'none'; default-src 'self'"));
        hdrs.add(new ImmutablePair<>("X-Content-Type-Options", "nosniff"));
        hdrs.add(new ImmutablePair<>("Strict-Transport-Security", "max-age=31536000"));
        return hdrs;
    }

    /**
     * Final, so no subclass can skip either step, and the session is always filled before roles
     * are checked against it.
     */
    @Override
    public final void checkSecurity(RequestContext requestContext) throws Exception {

        fillInUserSession(requestContext, this.lambdaLogger);
        checkRoles(requestContext);
    }

    @Override
    public void addToResponse(ObjectNode responseNode, RequestContext requestContext ) {
        // Creates the header object from the response node's own factory and then sets it as
        // "headers", replacing any headers field already present on the response.
        ObjectNode headerNode = responseNode.objectNode();
        for( Pair<String, String> hdr : staticHeaders ){
            headerNode.put(hdr.getLeft(), hdr.getRight());
        }
        responseNode.set("headers", headerNode);
    }

    /**
     * Check user session validity and fill in details
     * @param requestContext
     * @param lambdaLogger
     * @throws Exception
     */
    public void fillInUserSession(RequestContext requestContext, LambdaLogger lambdaLogger) throws Exception {

        RecordLoginRequest principalInfo = requestContext.getUserSession().getPrincipalInfo();

        // A null principal, or a null or empty login key, is rejected before any database work. A
        // whitespace-only key passes this test and goes on to the user lookup.
        if(principalInfo == null || StringUtils.isEmpty(principalInfo.getLoginKey())) {
            lambdaLogger.log("Invalid session: Missing principalId or loginKey");
            throw new LambdaAuthorizationException("Unauthorized user session");
        }

        String loginKey = principalInfo.getLoginKey();

        // look up the user in the db to confirm they are valid
        ResearchUserDao userDao = (ResearchUserDao) requestContext.getAppContext().getBean("researchUserDao" );
        // The user must be stored in the session before setGroupsIntoUserSession runs, because the
        // database team lookup reads the research user id from the session.
        ResearchUser user = userDao.queryUser(loginKey);

        if (user == null) {
            lambdaLogger.log("User is not a valid iResearch user: " + loginKey);
            throw new LambdaAuthorizationException("User is not a valid iResearch user");
        }

        // record some of the initial user details in the RequestContext
        requestContext.getUserSession().setResearchUser(user);

        // The user type defaults to UI, and a recognized non-blank value replaces it. For example,
        // a blank or unknown string leaves UI, and that value matters because
        // checkAndUpdateSession applies the configured inactivity limit only to UI sessions.
        String userTypeStr = principalInfo.getUserType();
        UserType userType = UserType.USER_TYPE_UI;       // default when no known user type is given
        if (!StringUtils.isBlank(userTypeStr)) {
            UserType userTypeTmp = UserType.getType(userTypeStr);
            if (userTypeTmp != null) userType = userTypeTmp;
        }
        requestContext.getUserSession().setUserType(userType);
        // These four group lists are taken as given from the principal info with no filtering.
        requestContext.getUserSession().setRoutingCategories(principalInfo.getRoutingCategories());
        requestContext.getUserSession().setSubtypeGroups(principalInfo.getSubtypeGroups());
        requestContext.getUserSession().setTeamGroups(principalInfo.getTeamGroups());
        requestContext.getUserSession().setCountryGroups( principalInfo.getCountryGroups());

        final LambdaProxyConf lambdaProxyConf = requestContext.getAppContext().getBean(LambdaProxyConf.class);
        final SecureHandlerConf secureHandlerConf = requestContext.getAppContext().getBean(SecureHandlerConf.class);
        final TeamMemberDao teamMemberDao = (TeamMemberDao) requestContext.getAppContext().getBean("teamMemberDao");
        // Runs after the user is set, so the database team path can use the user id, and before
        // checkAndUpdateSession.
        setGroupsIntoUserSession(requestContext, principalInfo.getGroups(), lambdaProxyConf, teamMemberDao);

        // Session validity is checked last, so even when it throws, the session object has already
        // been filled.
        checkAndUpdateSession(requestContext, lambdaLogger, secureHandlerConf);

        lambdaLogger.log( "Established userSession: " + requestContext.getUserSession().toString() );
    }

    /**
     * Call DAO update method that will check session validity and also update LastActivityDt
     *
     * @param requestContext
     * @param lambdaLogger
     * @param secureHandlerConf
     */
    private void checkAndUpdateSession(RequestContext requestContext, LambdaLogger lambdaLogger, SecureHandlerConf secureHandlerConf) {

        final LoginSessionDao sessionDao = (LoginSessionDao) requestContext.getAppContext().getBean("loginSessionDao");
        // Non-UI users get Integer.MAX_VALUE minutes, which in practice removes the inactivity
        // limit for them.
        Integer sessionInactiveMinutes = secureHandlerConf.getSessionInactiveMinutes();

        if ( !requestContext.getUserSession().getUserType().equals(UserType.USER_TYPE_UI)) {
            sessionInactiveMinutes = Integer.MAX_VALUE; // inactivity limit in config applies to UI only
        }
        // The DAO returns the number of rows it updated. Fewer than one means no active session
        // row matched, which is the invalid case handled below.
        int nUpdatedRows = sessionDao.updateActiveLoginSession(requestContext.getUserSession(), sessionInactiveMinutes);
        if (nUpdatedRows < 1) {

            // allow a config item to drive behavior
            Boolean enforceSessionValidity = secureHandlerConf.getSessionServiceCheck();

            // allow some requests to always proceed regardless (i.e. do not break service invokes)
            String requestSource = requestContext.getSource();
            // Requests from a secure lambda invoke or from SQS are never rejected here, even when
            // the config says to enforce validity.
            if ((!StringUtils.isBlank(requestSource))
                    && (requestSource.equals(RequestContextParser.SOURCE_SECURE_LAMBDA_INVOKE) || requestSource.equals(RequestContextParser.SOURCE_SQS))) {
                enforceSessionValidity = Boolean.FALSE;
            }
            // getPrincipalInfo is known to be non-null at this point because fillInUserSession
            // already rejected a null principal.
            final String errmsg = "Session is not valid or active: user=" + requestContext.getUserSession().getPrincipalInfo().getLoginKey();
            lambdaLogger.log("Session is not valid or active: user=" + requestContext.getUserSession().getPrincipalInfo().getLoginKey()
                    + " jti=" + requestContext.getUserSession().getPrincipalInfo().getJti() + " requestSource=" + requestSource );
            // Boolean.TRUE.equals treats a null config value the same as false. For example,
            // config TRUE with source SQS only logs, while config TRUE with a UI source throws.
            if (Boolean.TRUE.equals(enforceSessionValidity)) {
                throw new LambdaAuthenticationException(errmsg);
            } else {
                lambdaLogger.log( "(ignoring invalid session because enforceSessionValidity is not TRUE or source is secure-invoke or aws:sqs)" );
            }
        }
    }

    /**
     * Set role and team memberships for active session.
     * @param requestContext
     * @param groups list of groups for session
     */
    public static void setGroupsIntoUserSession(RequestContext requestContext, final List<String> groups,
        final LambdaProxyConf lambdaProxyConf, final TeamMemberDao teamMemberDao ) {
        // Each group is tried first as a team code; a match goes into both the research teams and
        // the local admin teams and is not checked as a role. A non-team group is checked against
        // both role enums independently, so one name can add to both roles and irschRoles. Unknown
        // names are ignored, and everything is appended to the lists already in the session.
        for( final String group : groups ) {
            // a group is either a team code or a role name
            ResearchTeamCode team = ResearchTeamCode.getTeam( group );
            if ( team != null ) {
                requestContext.getUserSession().getResearchTeams().add(team);
                requestContext.getUserSession().getLocalAdminTeams().add(team);
            } else {
                IResearchRole role = IResearchRole.getRole(group);
                if (role != null) {
                    requestContext.getUserSession().getRoles().add(role);
                }
                IResearchAdministeredRole irschRole = IResearchAdministeredRole.getRole(group);
                if (irschRole != null) {
                    requestContext.getUserSession().getIrschRoles().add(irschRole);
                }
            }
        }
        // Database teams are used only when the flag is set and not TRUE. A null or TRUE flag
        // keeps the team lists built from the groups above, while the database path replaces both
        // lists.
        if( lambdaProxyConf.getGetTeamListFromIDAAS() != null
                && !lambdaProxyConf.getGetTeamListFromIDAAS().equals(Boolean.TRUE) ){
            logger.info( "SecureHandler is using team list from database" );
            setDatabaseTeamsIntoUserSession(requestContext, teamMemberDao);
        }else{
            logger.info( "SecureHandler is using team list from iDAAS" );
        }
    }

    /**
     * Needs the research user already set in the session. Two queries run for the same user: the
     * second argument 0 gives the list stored as research teams, and 1 gives the list stored as
     * local admin teams. Team ids with no matching ResearchTeamCode are dropped.
     */
    public static void setDatabaseTeamsIntoUserSession(RequestContext requestContext, TeamMemberDao teamMemberDao) {
        final List<ResearchTeam> researchTeams = teamMemberDao.queryUserTeams(requestContext.getUserSession().getResearchUser().getResearchUserId(), 0 );
        // convert database team entries to the local enum
        final List<ResearchTeamCode> researchTeamCodes = new ArrayList<>();
        for( final ResearchTeam researchTeam : researchTeams ){
            final ResearchTeamCode cd = ResearchTeamCode.getTeam(researchTeam.getResearchTeamId() );
            if( cd != null ){
                researchTeamCodes.add(cd);
            }
        }
        // Replaces the research team list rather than adding to it, so teams derived from groups
        // are discarded.
        requestContext.getUserSession().setResearchTeams(researchTeamCodes);

        final List<ResearchTeam> localAdminTeams = teamMemberDao.queryUserTeams(requestContext.getUserSession().getResearchUser().getResearchUserId(), 1 );
        // convert database team entries to the local enum
        final List<ResearchTeamCode> localAdminTeamCodes = new ArrayList<>();
        for( final ResearchTeam localAdminTeam : localAdminTeams ){
            final ResearchTeamCode cd = ResearchTeamCode.getTeam(localAdminTeam.getResearchTeamId() );
            if( cd != null ){
                localAdminTeamCodes.add(cd);
            }
        }
        requestContext.getUserSession().setLocalAdminTeams(localAdminTeamCodes);
    }

    /**
     * Check whether the user has a required role.
     * If no roles are listed as required then role is not checked.
     * If any one of the required roles is in the user session then user can execute request.
     * @param requestContext
     */
    private void checkRoles(RequestContext requestContext) {

        // Only a null list skips the check. An empty list leaves isok false and throws, so no user
        // can call that handler.
        List<IResearchRole> validRoles = getValidRolesForHandler();
        if (validRoles == null) return;

        boolean isok = false;
        // The loop does not stop early; a match on any one listed role is enough.
        for (IResearchRole role : validRoles) {
            if (requestContext.getUserSession().getRoles().contains(role)) {
                isok = true;
            }
        }
        if (!isok) {
            lambdaLogger.log("User " + requestContext.getUserSession().getResearchUser().getLoginKey() +
                " does not have one of the required roles for handler: validRoles=" + validRoles + " user roles="
                + requestContext.getUserSession().getRoles());
            throw new LambdaAuthorizationException("User is not role authorized");
        }
    }
}
