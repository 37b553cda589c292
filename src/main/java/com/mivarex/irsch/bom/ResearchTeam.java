/*
 * Wraps one research team id as an Integer, which stays null until set.
 */
package com.mivarex.irsch.bom;

public class ResearchTeam {

    private Integer researchTeamId;

    public Integer getResearchTeamId() {
        return researchTeamId;
    }

    public void setResearchTeamId(Integer researchTeamId) {
        this.researchTeamId = researchTeamId;
    }
}
