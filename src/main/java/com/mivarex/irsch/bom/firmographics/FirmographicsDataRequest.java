/*
 * Carries the duns value of a firmographics data lookup in a single settable field.
 */
package com.mivarex.irsch.bom.firmographics;

public class FirmographicsDataRequest {

    private String duns;

    public String getDuns() {
        return duns;
    }

    public void setDuns(String duns) {
        this.duns = duns;
    }
}
