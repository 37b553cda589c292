/*
 * A processing exception whose getStatus reports NOT_FOUND (404) instead of 500. It is built from
 * a message only, with no error response.
 */
package com.mivarex.irsch.common.exception;

import com.mivarex.irsch.common.constants.LambdaStatusCodes;

public class LambdaNotFoundException extends LambdaProcessingException {

    private static final long serialVersionUID = 1L;

    public LambdaNotFoundException(String message) {
        super(message);
    }

    @Override
    public LambdaStatusCodes getStatus() {
        return LambdaStatusCodes.NOT_FOUND;
    }
}
