/*
 * Names the HTTP statuses a handler can answer with, each carrying its numeric code, for example
 * 404 for NOT_FOUND.
 */
package com.mivarex.irsch.common.constants;

public enum LambdaStatusCodes {
    OK(200), BAD_REQUEST(400), UNAUTHORIZED(401), FORBIDDEN(403), NOT_FOUND(404), CONFLICT(409), INTERNAL_ERROR(500);

    private final int code;

    LambdaStatusCodes(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
