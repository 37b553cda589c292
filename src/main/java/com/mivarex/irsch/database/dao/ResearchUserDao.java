package com.mivarex.irsch.database.dao;

import com.mivarex.irsch.bom.RecordLoginRequest;
import com.mivarex.irsch.bom.ResearchUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class ResearchUserDao {

    private static final String SELECT_USER = "SELECT rsch_usr_id, login_key, email, first_nme, last_nme, company_nme FROM rsch_usr ";

    private static final RowMapper<ResearchUser> USER_MAPPER = (rs, rowNum) -> {
        ResearchUser user = new ResearchUser();
        user.setResearchUserId(rs.getInt("rsch_usr_id"));
        user.setLoginKey(rs.getString("login_key"));
        user.setEmail(rs.getString("email"));
        user.setGivenName(rs.getString("first_nme"));
        user.setFamilyName(rs.getString("last_nme"));
        user.setCompany(rs.getString("company_nme"));
        return user;
    };

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * @return the user of that login key, or null when there is none
     */
    public ResearchUser queryUser(String loginKey) {
        return first(jdbcTemplate.query(SELECT_USER + "WHERE login_key = ?", USER_MAPPER, loginKey));
    }

    /**
     * @return the user of that email address (case ignored), or null when there is none
     */
    public ResearchUser queryUserByEmail(String email) {
        return first(jdbcTemplate.query(SELECT_USER + "WHERE lower(email) = lower(?) ORDER BY rsch_usr_id",
                USER_MAPPER, email));
    }

    /**
     * Inserts the user of the login, or updates his details when the login key is known.
     * @return the user's id
     */
    public Integer upsertUser(RecordLoginRequest login) {
        return jdbcTemplate.queryForObject("INSERT INTO rsch_usr (login_key, email, first_nme, last_nme, company_nme) "
                + "VALUES (?, ?, ?, ?, ?) ON CONFLICT (login_key) DO UPDATE SET email = EXCLUDED.email, "
                + "first_nme = EXCLUDED.first_nme, last_nme = EXCLUDED.last_nme, company_nme = EXCLUDED.company_nme "
                + "RETURNING rsch_usr_id", Integer.class, login.getLoginKey(), login.getEmail(),
                login.getGivenName(), login.getFamilyName(), login.getCompany());
    }

    private static ResearchUser first(List<ResearchUser> users) {
        return users.isEmpty() ? null : users.get(0);
    }
}
