/*
 * Handles login-record POSTs: the JSON body is read into a RecordLoginRequest together with
 * request headers and a JWT body taken from the raw event, a RecordLoginLambdaService processes
 * it, and the result is returned as JSON. A static block builds the shared Spring context,
 * covering the DB and record-login configuration, when the class loads. The lazy fallback uses the
 * same builder, so both paths yield the same context.
 */
package com.mivarex.irsch.lambdas.handlers;

import com.mivarex.irsch.bom.RecordLoginRequest;
import com.mivarex.irsch.bom.RecordLoginResponse;
import com.mivarex.irsch.common.util.json.JsonUtils;
import com.mivarex.irsch.database.conf.DBConfig;
import com.mivarex.irsch.lambdas.service.RecordLoginLambdaService;
import com.mivarex.irsch.services.conf.RecordLoginConf;
import com.mivarex.irsch.services.context.RequestContext;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class RecordLoginHandler extends LambdaProxyIntegrationHandler {
	protected static final Logger logger = LoggerFactory.getLogger(RecordLoginHandler.class);
	
	/**
	 * One service instance per handler, reused across invocations.
	 */
	RecordLoginLambdaService service = new RecordLoginLambdaService();

    public static final String RECORD_LOGIN_AWS_EVENT = "aws_event";
    public static final String RECORD_LOGIN_DNB_JWT_BODY = "dnb_jwt_body";

	static {
		// The method reference serves as the factory initializeInstanceHandler expects, so the
		// context exists before the first request.
		initializeInstanceHandler(RecordLoginHandler::createApplicationContextStatic);
	}

	@Override
	public String handlePostRequest(RequestContext requestContext) throws Exception {
		
		RecordLoginRequest request = createRecordLoginRequest(requestContext);
		
		// Uses the per-invocation Lambda logger set in handleRequest.
		this.lambdaLogger.log( "User email=" + request.getEmail()
		+ " fn=" + request.getGivenName()
		+ " ln=" + request.getFamilyName()
		+ " org=" + request.getCompany()
		+ " groups=" + request.getGroups());
		
		RecordLoginResponse response = service.doService(request, requestContext);
		
		return(jsonUtils.serializeAsJsonString(response));
	}

	public static RecordLoginRequest createRecordLoginRequest(RequestContext requestContext) throws Exception {
		JsonUtils jsonUtils = new JsonUtils();
		String body = requestContext.getBody();
		
		// The raw body is kept as well, as the one-login JWT object.
		RecordLoginRequest request = jsonUtils.deserializeJson(body, RecordLoginRequest.class);
		
		request.setOneLoginJwtObj(body);
		
		// This must not be null, and its "aws_event" and "dnb_jwt_body" entries must be
		// JSONObjects, or the casts below throw.
		JSONObject eventObj = requestContext.getEventObj();

        if (eventObj.get(RECORD_LOGIN_AWS_EVENT) == null) {
            request.setReqsHdrObj("{}");
        } else {
            JSONObject awsEventObj = (JSONObject) eventObj.get(RECORD_LOGIN_AWS_EVENT);
            // If aws_event is present but has no headers, reqsHdrObj is left unset, not set to
            // "{}".
            JSONObject headers = (JSONObject) awsEventObj.get("headers");
            if (headers != null)
                request.setReqsHdrObj(headers.toJSONString());
        }

        if (eventObj.get(RECORD_LOGIN_DNB_JWT_BODY) == null) {
            // With no dnb_jwt_body in the event, a fixed principal JSON with user_type UI is used.
            request.setAuthPrinIdObj("{\"user_type\": \"UI\",\"jti\": \"DFD78B90F27A429F8E02156622A2140F\"}");
        } else {
            JSONObject dnbJwtBody = (JSONObject) eventObj.get(RECORD_LOGIN_DNB_JWT_BODY);
            request.setAuthPrinIdObj(dnbJwtBody.toJSONString());
        }

		return request;
	}
	
	@Override
	protected AnnotationConfigApplicationContext createApplicationContext() {
		return(RecordLoginHandler.createApplicationContextStatic());
	}
	
    private static AnnotationConfigApplicationContext createApplicationContextStatic() {
    	return(new AnnotationConfigApplicationContext(DBConfig.class, RecordLoginConf.class));
    }
}
