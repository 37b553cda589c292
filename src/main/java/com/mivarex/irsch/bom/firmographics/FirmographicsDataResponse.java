/*
 * Holds one business record for a duns value: business name, street address, city, postal code,
 * country code and telephone, each kept as a plain string with a getter and a setter. Nothing here
 * validates, trims or derives a value. Every field starts null and holds whatever the caller last
 * set, so code reading a response has to allow for any of these values being absent.
 */
package com.mivarex.irsch.bom.firmographics;

public class FirmographicsDataResponse {

    private String duns;
    private String businessName;
    private String streetAddress;
    private String city;
    private String postalCode;
    private String countryCode;
    private String telephone;

    public String getDuns() {
        return duns;
    }

    public void setDuns(String duns) {
        this.duns = duns;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
