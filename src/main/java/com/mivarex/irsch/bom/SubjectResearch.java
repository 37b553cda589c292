/*
 * One subject of a research request: a duns string, a name, a country code and a list of research
 * type codes, each null until set.
 */
package com.mivarex.irsch.bom;

import java.util.List;

public class SubjectResearch {

    private String duns;
    private String subjectName;
    private String countryCode;
    /**
     * Holds many type codes, where TakeCaseActionRequest carries one; the list is kept by
     * reference.
     */
    private List<Integer> researchTypeCodes;

    public String getDuns() {
        return duns;
    }

    public void setDuns(String duns) {
        this.duns = duns;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public List<Integer> getResearchTypeCodes() {
        return researchTypeCodes;
    }

    public void setResearchTypeCodes(List<Integer> researchTypeCodes) {
        this.researchTypeCodes = researchTypeCodes;
    }
}
