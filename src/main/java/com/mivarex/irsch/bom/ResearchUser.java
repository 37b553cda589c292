/*
 * Identity of a research user: a numeric id plus five strings whose names match the loginKey,
 * email, givenName, familyName and company fields of RecordLoginRequest.
 */
package com.mivarex.irsch.bom;

public class ResearchUser {

    /**
     * Integer rather than int, so null tells an unset id apart from zero.
     */
    private Integer researchUserId;
    private String loginKey;
    private String email;
    private String givenName;
    private String familyName;
    /**
     * Named company here with no JSON renaming, unlike RecordLoginRequest, where company binds
     * from organization.
     */
    private String company;

    public Integer getResearchUserId() {
        return researchUserId;
    }

    public void setResearchUserId(Integer researchUserId) {
        this.researchUserId = researchUserId;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
