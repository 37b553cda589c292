package com.mivarex.irsch.common.constants;

/**
 * Global roles, named as the groups of the user's login token.
 */
public enum IResearchRole {
    IRESEARCH_SUBMITTER_US_SUPER7,
    IRESEARCH_RESEARCHER,
    IRESEARCH_RESEARCHER_LOCALADMIN,
    IRESEARCH_INTERNAL_REVIEWER,
    IRESEARCH_TECH_SUPPORT,
    IRESEARCH_SUPER_ADMIN;

    public static IResearchRole getRole(String group) {
        for (IResearchRole role : values()) {
            if (role.name().equals(group)) {
                return role;
            }
        }
        return null;
    }
}
