package com.mivarex.irsch.database.dao;

import com.mivarex.irsch.bom.RecordLoginRequest;
import com.mivarex.irsch.common.security.IResearchUserSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class LoginSessionDao {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Opens a login session whose token is the login's jti.
     * @return the session's id
     */
    public Integer insertLoginSession(Integer userId, String userType, RecordLoginRequest login) {
        return jdbcTemplate.queryForObject("INSERT INTO login_session (rsch_usr_id, session_token, user_type, "
                + "reqs_hdr_obj, auth_prin_id_obj, one_login_jwt_obj) VALUES (?, ?, ?, ?, ?, ?) "
                + "RETURNING login_session_id", Integer.class, userId, login.getJti(), userType,
                login.getReqsHdrObj(), login.getAuthPrinIdObj(), login.getOneLoginJwtObj());
    }

    /**
     * Refreshes the caller's open session when it was active within the given minutes.
     * @return the number of sessions refreshed (0: no valid session)
     */
    public int updateActiveLoginSession(IResearchUserSession userSession, Integer inactiveMinutes) {
        return jdbcTemplate.update("UPDATE login_session SET last_activity_dt = now() WHERE rsch_usr_id = ? "
                + "AND session_token = ? AND logoff_dt IS NULL "
                + "AND last_activity_dt >= now() - make_interval(mins => ?)",
                userSession.getResearchUser().getResearchUserId(), userSession.getPrincipalInfo().getJti(),
                inactiveMinutes);
    }

    /**
     * Ends the caller's open session.
     */
    public int logoffLoginSession(IResearchUserSession userSession) {
        return jdbcTemplate.update("UPDATE login_session SET logoff_dt = now() WHERE rsch_usr_id = ? "
                + "AND session_token = ? AND logoff_dt IS NULL",
                userSession.getResearchUser().getResearchUserId(), userSession.getPrincipalInfo().getJti());
    }
}
