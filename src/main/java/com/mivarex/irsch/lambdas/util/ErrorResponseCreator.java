/*
 * Turns exceptions or plain messages into LambdaProcessingException instances that carry an
 * ErrorResponse, and renders that response as JSON. The exception path logs the error, builds a
 * response with either the original or a generic message, chooses or wraps the exception type, and
 * then records that type's class name in the response.
 */
package com.mivarex.irsch.lambdas.util;

import com.mivarex.irsch.bom.ErrorResponse;
import com.mivarex.irsch.common.exception.LambdaAuthenticationException;
import com.mivarex.irsch.common.exception.LambdaAuthorizationException;
import com.mivarex.irsch.common.exception.LambdaNotFoundException;
import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.common.util.json.JsonUtils;

import java.io.IOException;

import javax.validation.ValidationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorResponseCreator {
	protected static final Logger logger = LoggerFactory
			.getLogger(ErrorResponseCreator.class);

	public LambdaProcessingException createErrorResponse(Exception e) {
		LambdaProcessingException errExc = null;
		// A null input returns null without logging anything.
		if (e == null) {
			return null;
		}
		logger.error(e.getMessage(), e);
		ErrorResponse errResp = createErrorResponseWithFilteredErrorMessage(e);
		// An existing LambdaProcessingException is reused, and its previous ErrorResponse is
		// replaced.
		if (e instanceof LambdaProcessingException) {
			errExc = (LambdaProcessingException) e;
			errExc.setErrorResponse(errResp);
		} else if (e instanceof ValidationException) {
			errExc = new LambdaValidationException(errResp);
		} else {
			errExc = new LambdaProcessingException(errResp);
		}
		// This is set after the type is chosen, so it names the returned class; for example, an
		// IllegalStateException yields LambdaProcessingException's class name.
		errResp.setErrorType(errExc.getClass().getName());
		return errExc;
	}

	private ErrorResponse createErrorResponseWithFilteredErrorMessage(Exception e) {
		ErrorResponse errResp = new ErrorResponse();
		// Only the following exceptions pass their own message through;
		// all other exceptions get a generic internal error message
		if (e instanceof LambdaValidationException
				|| e instanceof LambdaAuthenticationException
				|| e instanceof LambdaAuthorizationException
				|| e instanceof ValidationException
				|| e instanceof LambdaNotFoundException) {
			errResp.setErrorMessage(e.getMessage());
		} else {
			errResp.setErrorMessage("Internal error processing request");
		}
		return errResp;
	}

	/**
	 * Unlike the exception variant, this leaves errorType unset and passes the message through
	 * unfiltered.
	 */
	public LambdaProcessingException createErrorResponse(
			String errMsg) {
		logger.error(errMsg);
		ErrorResponse errResp = new ErrorResponse();
		errResp.setErrorMessage(errMsg);
		return new LambdaProcessingException(
				errResp);
	}

	public String getErrorResponseAsJson(LambdaProcessingException exc)
			throws IOException {

		JsonUtils jsonUtils = new JsonUtils();

		StringBuffer sb = new StringBuffer();
		// The serialized response is nested under a single "errorResponse" key, giving
		// {"errorResponse":{...}}.
		sb.append("{\"errorResponse\":");
		sb.append(jsonUtils.serializeAsJsonString(exc.getErrorResponse()));
		sb.append("}");
		return sb.toString();

	}

}
