package com.mivarex.irsch.database.dao;

import com.mivarex.irsch.database.util.SqlWhere;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class SubmitterTeamDao {

    /**
     * Users sharing a submitter team with the user given as the parameter (himself included).
     */
    public static final String SUBMITTER_TEAM_USERS = "SELECT DISTINCT other.rsch_usr_id FROM submitter_team mine "
            + "JOIN submitter_team other ON other.submitter_team_id = mine.submitter_team_id WHERE mine.rsch_usr_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public List<Integer> getSubmitterTeamUsersForUser(Integer userId) {
        return jdbcTemplate.queryForList(SUBMITTER_TEAM_USERS, Integer.class, userId);
    }

    /**
     * Keeps a query of requests (r) to those filed by the submitter, or with withTeam by anyone of his
     * submitter team; no submitter matches nothing.
     */
    public static void addSubmitterCondition(SqlWhere where, Integer submitterUserId, boolean withTeam) {
        if (submitterUserId == null) {
            where.and("FALSE");
        } else if (withTeam) {
            where.and("r.rsch_usr_id = ? OR r.rsch_usr_id IN (" + SUBMITTER_TEAM_USERS + ")", submitterUserId,
                    submitterUserId);
        } else {
            where.and("r.rsch_usr_id = ?", submitterUserId);
        }
    }
}
