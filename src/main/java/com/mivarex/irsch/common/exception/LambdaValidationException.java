/*
 * A processing exception reporting BAD_REQUEST (400). Unlike its siblings it can also be built
 * from an ErrorResponse, whose message then becomes the exception message.
 */
package com.mivarex.irsch.common.exception;

import com.mivarex.irsch.bom.ErrorResponse;
import com.mivarex.irsch.common.constants.LambdaStatusCodes;

public class LambdaValidationException extends LambdaProcessingException {

    private static final long serialVersionUID = 1L;

    public LambdaValidationException(String message) {
        super(message);
    }

    public LambdaValidationException(ErrorResponse errorResponse) {
        super(errorResponse);
    }

    @Override
    public LambdaStatusCodes getStatus() {
        return LambdaStatusCodes.BAD_REQUEST;
    }
}
