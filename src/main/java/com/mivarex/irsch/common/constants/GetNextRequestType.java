/*
 * Names the two kinds of get-next request, each tied to a fixed integer id.
 */
package com.mivarex.irsch.common.constants;

public enum GetNextRequestType {
    GET_NEXT(1), CUSTOMER_NAMES(2);

    private final Integer id;

    GetNextRequestType(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
