package com.mivarex.irsch.common.constants;

/**
 * Version of the firmographics data asked of the firmographics data API.
 */
public enum FirmographicsVersionType {
    UI_VERSION("UI");

    private final String version;

    FirmographicsVersionType(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
