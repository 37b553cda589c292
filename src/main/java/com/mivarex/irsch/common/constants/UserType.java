/*
 * Names the two kinds of caller, UI or service, each with a type string. getType compares ignoring
 * case, so "ui" yields USER_TYPE_UI, and anything else, null included, yields null.
 */
package com.mivarex.irsch.common.constants;

public enum UserType {
    USER_TYPE_UI("UI"),
    USER_TYPE_SERVICE("SERVICE");

    private final String type;

    UserType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static UserType getType(String type) {
        for (UserType userType : values()) {
            if (userType.type.equalsIgnoreCase(type)) {
                return userType;
            }
        }
        return null;
    }
}
