/*
 * Input of a get-next call: an Integer request type code and a customer name, each null unless the
 * caller sets it.
 */
package com.mivarex.irsch.bom;

public class GetNextRequest {

    private Integer requestType;
    private String customerName;

    public Integer getRequestType() {
        return requestType;
    }

    public void setRequestType(Integer requestType) {
        this.requestType = requestType;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}
