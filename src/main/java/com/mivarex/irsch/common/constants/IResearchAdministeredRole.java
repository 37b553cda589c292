package com.mivarex.irsch.common.constants;

/**
 * Roles administered within iResearch, named as the groups of the user's login token.
 */
public enum IResearchAdministeredRole {
    IRESEARCH_BATCH_ADMIN,
    IRESEARCH_RESTRICTED_VIEW_REVIEWER;

    public static IResearchAdministeredRole getRole(String group) {
        for (IResearchAdministeredRole role : values()) {
            if (role.name().equals(group)) {
                return role;
            }
        }
        return null;
    }
}
