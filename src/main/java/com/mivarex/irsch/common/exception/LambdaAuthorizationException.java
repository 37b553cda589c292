/*
 * A processing exception whose getStatus reports FORBIDDEN (403) instead of the base class's 500.
 * It is built from a message only, so its error response stays null.
 */
package com.mivarex.irsch.common.exception;

import com.mivarex.irsch.common.constants.LambdaStatusCodes;

public class LambdaAuthorizationException extends LambdaProcessingException {

    private static final long serialVersionUID = 1L;

    public LambdaAuthorizationException(String message) {
        super(message);
    }

    @Override
    public LambdaStatusCodes getStatus() {
        return LambdaStatusCodes.FORBIDDEN;
    }
}
