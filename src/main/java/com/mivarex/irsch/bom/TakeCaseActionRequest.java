/*
 * Input of one case action: an action type code, the cases it targets, and optional values such as
 * a user email, team id, research type code and due date. Which values an action needs is not
 * defined in this class, and every field starts null.
 */
package com.mivarex.irsch.bom;

import java.util.Date;
import java.util.List;

public class TakeCaseActionRequest {

    private Integer actionTypeCode;
    /**
     * Holds both a single id and a list of ids; nothing here makes them exclusive, so both, either
     * or neither may be set.
     */
    private Integer subjectResearchId;
    private List<Integer> subjectResearchIds;
    private String userEmailAddress;
    private Integer researchTeamId;
    private Integer researchTypeCode;
    /**
     * A Date instant with no zone of its own.
     */
    private Date dueDate;

    public Integer getActionTypeCode() {
        return actionTypeCode;
    }

    public void setActionTypeCode(Integer actionTypeCode) {
        this.actionTypeCode = actionTypeCode;
    }

    public Integer getSubjectResearchId() {
        return subjectResearchId;
    }

    public void setSubjectResearchId(Integer subjectResearchId) {
        this.subjectResearchId = subjectResearchId;
    }

    public List<Integer> getSubjectResearchIds() {
        return subjectResearchIds;
    }

    public void setSubjectResearchIds(List<Integer> subjectResearchIds) {
        this.subjectResearchIds = subjectResearchIds;
    }

    public String getUserEmailAddress() {
        return userEmailAddress;
    }

    public void setUserEmailAddress(String userEmailAddress) {
        this.userEmailAddress = userEmailAddress;
    }

    public Integer getResearchTeamId() {
        return researchTeamId;
    }

    public void setResearchTeamId(Integer researchTeamId) {
        this.researchTeamId = researchTeamId;
    }

    public Integer getResearchTypeCode() {
        return researchTypeCode;
    }

    public void setResearchTypeCode(Integer researchTypeCode) {
        this.researchTypeCode = researchTypeCode;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }
}
