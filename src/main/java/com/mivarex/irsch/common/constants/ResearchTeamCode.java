/*
 * Pairs each research team's database id with its group code, so a team can be looked up by either
 * value. The codes are the group names compared against the login token's groups.
 */
package com.mivarex.irsch.common.constants;

/**
 * Research teams: the id used in the database and the group code of the login token.
 */
public enum ResearchTeamCode {
    TEAM_US(1, "IRESEARCH_TEAM_US"),
    TEAM_EMEA(2, "IRESEARCH_TEAM_EMEA"),
    TEAM_APAC(3, "IRESEARCH_TEAM_APAC");

    private final Integer id;
    private final String code;

    ResearchTeamCode(Integer id, String code) {
        this.id = id;
        this.code = code;
    }

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    /**
     * Compares codes exactly, case included, so "iresearch_team_us" finds nothing. An unknown or
     * null code gives null.
     */
    public static ResearchTeamCode getTeam(String code) {
        for (ResearchTeamCode team : values()) {
            if (team.code.equals(code)) {
                return team;
            }
        }
        return null;
    }

    /**
     * Compares ids with equals, so an unknown or null id gives null. A bare null literal is
     * ambiguous between the two getTeam overloads and won't compile, so pass a typed variable.
     */
    public static ResearchTeamCode getTeam(Integer id) {
        for (ResearchTeamCode team : values()) {
            if (team.id.equals(id)) {
                return team;
            }
        }
        return null;
    }
}
