/*
 * Login payload holding the token claims and the raw login data strings, with field names bound to
 * JSON keys by Jackson: three are renamed to snake_case keys and company to organization. Only
 * groups starts non-null, as an empty list; every other field is null until set.
 */
package com.mivarex.irsch.bom;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The claims of the user's login token (JWT), and the raw login data kept with a login session.
 */
public class RecordLoginRequest {

    /**
     * jti and iss keep the claim names as they stand, so their JSON keys need no mapping.
     */
    private String jti;
    private String iss;
    /**
     * The JSON key user_type binds here; without the annotation Jackson would look for userType
     * and leave this null.
     */
    @JsonProperty("user_type")
    private String userType;
    @JsonProperty("given_name")
    private String givenName;
    @JsonProperty("family_name")
    private String familyName;
    private String email;
    private String loginKey;
    /**
     * Bound from the key organization, so an input key named company does not fill it, while
     * getCompany and setCompany keep the Java name.
     */
    @JsonProperty("organization")
    private String company;
    /**
     * Starts as an empty list, so getGroups returns non-null on a payload without groups;
     * setGroups(null) still makes it null.
     */
    private List<String> groups = new ArrayList<>();
    /**
     * The four category lists start null, unlike groups, so callers must check them before
     * iterating.
     */
    private List<String> routingCategories;
    private List<String> subtypeGroups;
    private List<String> teamGroups;
    private List<String> countryGroups;
    /**
     * Raw login data is held as plain strings and is not parsed here.
     */
    private String oneLoginJwtObj;
    private String reqsHdrObj;
    private String authPrinIdObj;

    public String getJti() {
        return jti;
    }

    public void setJti(String jti) {
        this.jti = jti;
    }

    public String getIss() {
        return iss;
    }

    public void setIss(String iss) {
        this.iss = iss;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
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

    public String getOneLoginJwtObj() {
        return oneLoginJwtObj;
    }

    public void setOneLoginJwtObj(String oneLoginJwtObj) {
        this.oneLoginJwtObj = oneLoginJwtObj;
    }

    public String getReqsHdrObj() {
        return reqsHdrObj;
    }

    public void setReqsHdrObj(String reqsHdrObj) {
        this.reqsHdrObj = reqsHdrObj;
    }

    public String getAuthPrinIdObj() {
        return authPrinIdObj;
    }

    public void setAuthPrinIdObj(String authPrinIdObj) {
        this.authPrinIdObj = authPrinIdObj;
    }

    @Override
    public String toString() {
        // Shows the identity fields and groups only; the four category lists and the three raw
        // strings are left out of the text.
        return "RecordLoginRequest [jti=" + jti + ", iss=" + iss + ", userType=" + userType + ", loginKey=" + loginKey
                + ", email=" + email + ", givenName=" + givenName + ", familyName=" + familyName
                + ", company=" + company + ", groups=" + groups + "]";
    }
}
