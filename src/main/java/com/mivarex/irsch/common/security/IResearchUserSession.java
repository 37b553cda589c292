/*
 * Holds what is known about the caller of one request: raw token attributes, the login record, the
 * matching research user, the user type, and lists of groups, teams and roles. It only stores
 * these values; filling them and deciding access happen elsewhere. Every collection starts empty
 * rather than null, so readers can iterate before anything is set. The setters accept any list,
 * null included, and replace that starting value.
 */
package com.mivarex.irsch.common.security;

import com.mivarex.irsch.bom.RecordLoginRequest;
import com.mivarex.irsch.bom.ResearchUser;
import com.mivarex.irsch.common.constants.IResearchAdministeredRole;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.common.constants.ResearchTeamCode;
import com.mivarex.irsch.common.constants.UserType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The caller of one request: login token claims, the research user, roles and teams.
 */
public class IResearchUserSession {

    /**
     * Raw name-value attributes. The getter hands out this same mutable map, so changes a caller
     * makes through it show up in the session.
     */
    private Map<String, String> attrs = new HashMap<>();
    /**
     * The login record. LoginSessionDao uses its jti as the session token, together with the
     * research user's id, to find, refresh or end the session.
     */
    private RecordLoginRequest principalInfo;
    /**
     * Must be set before the LoginSessionDao session updates run, since they read its id without a
     * null check.
     */
    private ResearchUser researchUser;
    private UserType userType;
    /**
     * Routing categories and subtype groups are raw strings and are not used by toString.
     */
    private List<String> routingCategories = new ArrayList<>();
    private List<String> subtypeGroups = new ArrayList<>();
    /**
     * Raw team and country group strings, kept apart from the enum lists below. Nothing in this
     * class keeps the two forms consistent.
     */
    private List<String> teamGroups = new ArrayList<>();
    private List<String> countryGroups = new ArrayList<>();
    /**
     * Teams as ResearchTeamCode constants. Membership and local-admin teams are separate lists, so
     * a team can appear in either or both.
     */
    private List<ResearchTeamCode> researchTeams = new ArrayList<>();
    private List<ResearchTeamCode> localAdminTeams = new ArrayList<>();
    /**
     * Global roles and iResearch-administered roles are separate lists of their two enums. A check
     * for one kind never looks in the other list.
     */
    private List<IResearchRole> roles = new ArrayList<>();
    private List<IResearchAdministeredRole> irschRoles = new ArrayList<>();

    public Map<String, String> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, String> attrs) {
        this.attrs = attrs;
    }

    public RecordLoginRequest getPrincipalInfo() {
        return principalInfo;
    }

    public void setPrincipalInfo(RecordLoginRequest principalInfo) {
        this.principalInfo = principalInfo;
    }

    public ResearchUser getResearchUser() {
        return researchUser;
    }

    public void setResearchUser(ResearchUser researchUser) {
        this.researchUser = researchUser;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public List<String> getRoutingCategories() {
        return routingCategories;
    }

    public void setRoutingCategories(List<String> routingCategories) {
        this.routingCategories = routingCategories;
    }

    public List<String> getSubtypeGroups() {
        return subtypeGroups;
    }

    public void setSubtypeGroups(List<String> subtypeGroups) {
        this.subtypeGroups = subtypeGroups;
    }

    public List<String> getTeamGroups() {
        return teamGroups;
    }

    public void setTeamGroups(List<String> teamGroups) {
        this.teamGroups = teamGroups;
    }

    public List<String> getCountryGroups() {
        return countryGroups;
    }

    public void setCountryGroups(List<String> countryGroups) {
        this.countryGroups = countryGroups;
    }

    public List<ResearchTeamCode> getResearchTeams() {
        return researchTeams;
    }

    public void setResearchTeams(List<ResearchTeamCode> researchTeams) {
        this.researchTeams = researchTeams;
    }

    public List<ResearchTeamCode> getLocalAdminTeams() {
        return localAdminTeams;
    }

    public void setLocalAdminTeams(List<ResearchTeamCode> localAdminTeams) {
        this.localAdminTeams = localAdminTeams;
    }

    public List<IResearchRole> getRoles() {
        return roles;
    }

    public void setRoles(List<IResearchRole> roles) {
        this.roles = roles;
    }

    public List<IResearchAdministeredRole> getIrschRoles() {
        return irschRoles;
    }

    public void setIrschRoles(List<IResearchAdministeredRole> irschRoles) {
        this.irschRoles = irschRoles;
    }

    /**
     * Builds a summary by hand. A null principal or user prints as null instead of throwing, and
     * attrs, routing categories and subtype groups are left out.
     */
    @Override
    public String toString() {
        return "IResearchUserSession [loginKey=" + (principalInfo == null ? null : principalInfo.getLoginKey())
                + ", researchUserId=" + (researchUser == null ? null : researchUser.getResearchUserId())
                + ", userType=" + userType + ", roles=" + roles + ", irschRoles=" + irschRoles
                + ", researchTeams=" + researchTeams + ", localAdminTeams=" + localAdminTeams
                + ", teamGroups=" + teamGroups + ", countryGroups=" + countryGroups + "]";
    }
}
