/*
 * Plain mutable pair of strings, message and type, both null until set and stored unchecked, so a
 * body may carry either one alone.
 */
package com.mivarex.irsch.bom;

/**
 * Error body of a failed request.
 */
public class ErrorResponse {

    private String errorMessage;
    private String errorType;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }
}
