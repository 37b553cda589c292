/*
 * A processing exception whose getStatus reports CONFLICT (409) instead of 500. It is built from a
 * message only, so it carries no error response.
 */
package com.mivarex.irsch.common.exception;

import com.mivarex.irsch.common.constants.LambdaStatusCodes;

public class LambdaDuplicateRequestException extends LambdaProcessingException {

    private static final long serialVersionUID = 1L;

    public LambdaDuplicateRequestException(String message) {
        super(message);
    }

    @Override
    public LambdaStatusCodes getStatus() {
        return LambdaStatusCodes.CONFLICT;
    }
}
