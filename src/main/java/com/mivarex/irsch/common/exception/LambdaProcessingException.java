/*
 * Base unchecked exception for the handlers. Each subclass overrides getStatus to choose its HTTP
 * status, and this class falls back to INTERNAL_ERROR (500). It can carry an ErrorResponse body,
 * given at construction or set later.
 */
package com.mivarex.irsch.common.exception;

import com.mivarex.irsch.bom.ErrorResponse;
import com.mivarex.irsch.common.constants.LambdaStatusCodes;

/**
 * Base of the lambda exceptions; carries the error response sent back to the caller.
 */
public class LambdaProcessingException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private ErrorResponse errorResponse;

    public LambdaProcessingException(String message) {
        super(message);
    }

    public LambdaProcessingException(ErrorResponse errorResponse) {
        // The exception message comes from the error response, or is null when no response is
        // passed, so a null argument doesn't throw here.
        super(errorResponse == null ? null : errorResponse.getErrorMessage());
        this.errorResponse = errorResponse;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }

    public LambdaStatusCodes getStatus() {
        return LambdaStatusCodes.INTERNAL_ERROR;
    }
}
