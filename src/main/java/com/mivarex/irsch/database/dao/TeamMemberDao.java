/*
 * Lists a user's teams from team_member as ResearchTeam objects that hold only the team id.
 */
package com.mivarex.irsch.database.dao;

import com.mivarex.irsch.bom.ResearchTeam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class TeamMemberDao {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * @param localAdminInd 0: every team the user works in; 1: the teams he administers
     */
    public List<ResearchTeam> queryUserTeams(Integer userId, int localAdminInd) {
        // The >= test makes localAdminInd a floor, not an exact match. A user in team 3 with
        // indicator 0 and team 7 with indicator 1 gets [3, 7] for 0 and [7] for 1, sorted by id.
        // No matching rows give an empty list.
        return jdbcTemplate.query("SELECT rsch_team_id FROM team_member WHERE rsch_usr_id = ? AND local_admin_ind >= ? "
                + "ORDER BY rsch_team_id", (rs, rowNum) -> {
                    ResearchTeam team = new ResearchTeam();
                    team.setResearchTeamId(rs.getInt("rsch_team_id"));
                    return team;
                }, userId, localAdminInd);
    }
}
