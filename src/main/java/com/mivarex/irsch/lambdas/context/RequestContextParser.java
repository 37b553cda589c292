package com.mivarex.irsch.lambdas.context;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.LambdaLogger;
import com.mivarex.irsch.bom.RecordLoginRequest;
import com.mivarex.irsch.common.alert.Alert;
import com.mivarex.irsch.common.conf.AlertConf;
import com.mivarex.irsch.common.security.IResearchUserSession;
import com.mivarex.irsch.common.util.json.JsonUtils;
import com.mivarex.irsch.services.context.RequestContext;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Turns one raw Lambda event into a RequestContext with user session attributes, principal info
 * and SQS child requests. Set the logger before parsing, because the header, requestContext and
 * Records paths log through it.
 */
public class RequestContextParser {
	protected LambdaLogger lambdaLogger = null;
	private JSONParser parser = new JSONParser();
	private JsonUtils jsonUtils = new JsonUtils();
	/**
	 * Accepts single-quoted pseudo-JSON in principalId. For example, {'jti':'a1'} is read and
	 * re-emitted as {"jti":"a1"}.
	 */
	private static final ObjectMapper SINGLE_QUOTE_READER = JsonMapper.builder().enable(JsonReadFeature.ALLOW_SINGLE_QUOTES).build();
	
	public static final String DETAIL_TYPE_SCHEDULED_EVENT = "Scheduled Event";
	public static final String SOURCE_SECURE_LAMBDA_INVOKE = "secure-invoke";
	public static final String SOURCE_SQS = "aws:sqs";
	
	//Header Fields
	
	/**
	 * HTTP Header Origin value
	 */
	public static final String HEADER_ORIGIN = "origin";
	
	/**
	 * HTTP Header Referrer URL value
	 */
	public static final String HEADER_REFERER = "Referer";
	
	/**
	 * HTTP Header User Agent (browswer) value
	 */
	public static final String HEADER_USER_AGENT = "User-Agent"; 
	
	/**
	 * HTTP Header Host
	 */
	public static final String HEADER_HOST = "Host";
	
	/**
	 * AWS Trace ID
	 */
	public static final String HEADER_X_AMZN_TRACE_ID = "X-Amzn-Trace-Id";
	
	/**
	 * HTTP Header Via (proxies the request passed through)
	 */
	public static final String HEADER_VIA = "Via";
	
	
	/**
	 * HTTP Authorization item
	 * Note: Typically encodes the session/bearer token information passed by the presentation layer
	 */
	public static final String HEADER_AUTHORIZATION = "Authorization";
	
	/**
	 * HTTP Header CloudFront distribution ID
	 */
	public static final String HEADER_X_AMZ_CF_ID = "X-Amz-Cf-Id";
	
	/**
	 * HTTP Header Source (forwarded) IP value
	 */
	public static final String HEADER_X_FORWARDED_FOR = "X-Forwarded-For";
	
	
	/**
	 * Only these headers are copied into session attributes. Lookup is an exact, case-sensitive
	 * key match, so a header sent as "user-agent" would not match "User-Agent".
	 */
	public static final String[] HEADER_FLDS = {
		HEADER_ORIGIN,
		HEADER_REFERER,
		HEADER_USER_AGENT,
		HEADER_HOST,
		HEADER_X_AMZN_TRACE_ID,
		HEADER_VIA,
		HEADER_AUTHORIZATION,
		HEADER_X_AMZ_CF_ID,
		HEADER_X_FORWARDED_FOR
	};
	
	// 'requestContext.authorizer.principalId'
	/**
	 * JWT - Unique ID value
	 */
	public static final String PRINCIPAL_JTI = "jti";
	
	/**
	 * JWT Issuer
	 */
	public static final String PRINCIPAL_ISSUER = "iss";
	
	/**
	 * JWT User Type
	 */
	public static final String PRINCIPAL_USER_TYPE = "user_type";
	
	/**
	 * JWT Given (first) name
	 */
	public static final String PRINCIPAL_GIVEN_NAME = "given_name";
	
	/**
	 * JWT Family (last) name
	 */
	public static final String PRINCIPAL_FAMILY_NAME = "family_name";
	
	/**
	 * JWT User's email
	 */
	public static final String PRINCIPAL_EMAIL = "email";
	
	/**
	 * JWT User's Login Key
	 */
	public static final String PRINCIPAL_LOGIN_KEY = "loginKey";

	/**
	 * JWT User's Organization ID
	 */
	public static final String PRINCIPAL_ORGANIZATION = "organization";
	
	/**
	 * JWT User's Groups
	 */
	public static final String PRINCIPAL_GROUPS = "groups";
	
	/**
	 * Principal String (and String-like) fields to scan from requestContext.authorizer.principalId
	 */
	public static final String[] PRINCIPAL_STRING_FLDS = {
		PRINCIPAL_JTI,
		PRINCIPAL_ISSUER,
		PRINCIPAL_USER_TYPE,
		PRINCIPAL_GIVEN_NAME,
		PRINCIPAL_FAMILY_NAME,
		PRINCIPAL_EMAIL,
		PRINCIPAL_LOGIN_KEY,
		PRINCIPAL_ORGANIZATION
	};
	
	/**
	 * The whole stream must be a single JSON object. A top-level array fails the cast, and invalid
	 * JSON throws ParseException. Returns null for a scheduled event.
	 */
	public RequestContext parseEventObj(InputStream inputStream, Context context) throws IOException, ParseException { 
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		JSONObject eventObj = (JSONObject) parser.parse(reader);

		RequestContext requestContext = createRequestContext(eventObj, context);
		return(requestContext);
	}
	
	/**
	 * Allocates a RequestContext object and populates it with data from an Event JSONObject.
	 * If the caller has its own generic object that contains the incoming HTTP request data, then
	 * it should call this to build the rest of the context object.
	 * @param eventObj - May be null, in which case only the function name is set
	 * @param context - May be null
	 * @return - Ready-to-use RequestContext, or null if the event should not proceed
	 */
	private RequestContext createRequestContext(JSONObject eventObj, Context context) {
		RequestContext requestContext = new RequestContext();
		if (context != null) {
			requestContext.setFunctionName(context.getFunctionName());
		}
		else {
			// Placeholder so the function name is never null when no Lambda context is given.
			requestContext.setFunctionName("Unknown Function");
		}
		if (eventObj != null) {
			// False means a scheduled event. The partly filled context is dropped and the caller
			// gets null.
			boolean isContextOk = parseEventObj(requestContext, eventObj, context);
			if (!isContextOk) {
				return(null);
			}
		}
		return(requestContext);
	}

	/**
	 * Populate a RequestContext object based on an incoming Event JSONObject.
	 * @param requestContext
	 * @param eventObj
	 * @param context
	 * @return true if request should proceed, false if it's a no-op
	 */
	private boolean parseEventObj(RequestContext requestContext, JSONObject eventObj, Context context) {
		// The raw event is kept so keys this parser ignores stay reachable.
		requestContext.setEventObj(eventObj);
		// A fresh session must exist before the loop, because header and principal decoding write
		// into it.
		IResearchUserSession userSession = new IResearchUserSession();
		requestContext.setUserSession(userSession);
		
		// Keys come in unspecified map order. A scheduled "detail-type" still aborts the event
		// whatever was set before it.
		for (Iterator<?> iterator = eventObj.keySet().iterator(); iterator.hasNext();) {
		    String key = (String) iterator.next();
		    Object valueObj = eventObj.get(key);
		    // Null values are skipped, so the casts below never receive null.
		    if (valueObj == null) {
		    	continue;
		    }
		    switch (key) {
		    case "httpMethod":
		    {
		    	requestContext.setMethod((String)valueObj);
		    	break;
		    }
		    case "body":
		    {
		    	// The body may arrive pre-parsed or as text. An object is re-serialized, so the
		    	// stored body is always a string. Any other type leaves the body unset.
		    	if (valueObj instanceof JSONObject) {
		    		requestContext.setBody(((JSONObject)valueObj).toJSONString());
		    	}
		    	else if (valueObj instanceof String) {
			        requestContext.setBody((String)valueObj);
		    	}
		    	break;
		    }
		    case "queryStringParameters": {
		    	// Every query parameter value must be a string (see convertJSONObjectToMap).
		    	JSONObject queryObj = (JSONObject) valueObj; 
		    	Map<String,Object> queryParameters = convertJSONObjectToMap(queryObj);
		        requestContext.setQueryParameters(queryParameters);
		        break;
		    }
		    case "headers": {
		    	if (valueObj instanceof JSONObject) {
		    		// Failures are logged and swallowed, so a bad header never stops the request.
		    		// The session just lacks those attributes.
		    		try {
			    		decodeHeader(requestContext, (JSONObject)valueObj);
		    		}
		    		catch(Exception e) {
		    			lambdaLogger.log("Eat exception reading header: " + e.getMessage());
		    		}
		    	}
		    	break;
		    }
		    case "requestContext": {
		    	if (valueObj instanceof JSONObject) {
		    		try {
			    		// Same swallow-and-log rule: a bad authorizer leaves the session without
			    		// principal info.
			    		decodeRequestContextFromHeader(requestContext, (JSONObject)valueObj);
		    		}
		    		catch(Exception e) {
		    			lambdaLogger.log("Eat exception reading request context: " + e.getMessage());
		    		}
		    	}
		    	break;
		    }
		    case "detail-type" : {
		    	// compareTo returning 0 means an exact, case-sensitive match.
		    	if ((valueObj instanceof String) && 
		    		0 == (((String)valueObj).compareTo(DETAIL_TYPE_SCHEDULED_EVENT))) {
		    	 	// This is a scheduled event with no useful content. No point proceeding.
		    	 	return(false);
		    	}
		    	// Not from a scheduled event.
		    	break;
		    }
		    case "path": {
		        requestContext.setPath((String) valueObj);
		        break;
		    }
		    case "source": {
		        requestContext.setSource((String) valueObj);
		        break;
		    }
		    // Each record becomes its own child RequestContext. The parent keeps its own fields.
		    case "Records": { // Event records, typically in-bound from SQS
		    	if (valueObj instanceof JSONArray) {
			    	List<RequestContext> childRequests = decodeEventRecords((JSONArray)valueObj, context);
			    	if (childRequests != null) {
			    		requestContext.setChildRequests(childRequests);
			    	}
		    	}
		    	break;
		    }
		    default: {
		        break;
		    }
		    } // end switch
		}// endfor
		
		return(true);
	}
	
	/**
	 * Each value is cast to String, so a non-string value throws ClassCastException. An empty
	 * object yields an empty map.
	 */
	public Map<String,Object> convertJSONObjectToMap(JSONObject queryParameters){
		  Map<String,Object> qmap = new HashMap<String,Object>();
		  for (Iterator<?> iterator = queryParameters.keySet().iterator(); iterator.hasNext();) {
		      String key = (String) iterator.next();
		      String value = (String) queryParameters.get(key);
		      qmap.put(key, value);
		  }
		  return(qmap);
	  }

	public LambdaLogger getLambdaLogger() {
		return lambdaLogger;
	}

	public void setLambdaLogger(LambdaLogger lambdaLogger) {
		this.lambdaLogger = lambdaLogger;
	}

	/**
	 * Shows a String value handling potential null string
	 * @param val - String value to evaluate (may be null)
	 * @return Content of passed in string or "" if null
	 */
	@SuppressWarnings("unused")
	private String showValue(String val) {
		// Null and "" are treated alike; both return "".
		if (StringUtils.isEmpty(val)) {
			return("");
		}
		return(val);
	}
	
	/**
	 * Copies the known header fields into the user session attributes and
	 * builds a textual description of all header entries.
	 * @param requestContext
	 * @param hdr
	 * @return description of the header contents
	 */
	private String decodeHeader(RequestContext requestContext, JSONObject hdr) {
		IResearchUserSession userSession = requestContext.getUserSession();
		StringBuffer sb = new StringBuffer();
	
		// Absent known headers only add an "HDR:no" line. Session attributes get present ones
		// only.
		for(String hdrfld : HEADER_FLDS) {
			if (hdr.get(hdrfld) != null) {
				String hdrval = (String)hdr.get(hdrfld);
				userSession.getAttrs().put(hdrfld, hdrval);
				sb.append("HDR:" + hdrfld + "=" + hdrval + "\n");
			}
			else {
				sb.append("HDR:no " + hdrfld + "\n");
			}
		}
		// The second pass lists every header, including unknown ones, with key and value class
		// names.
		Set<Object> keys = hdr.keySet();
		for (Object key : keys) {
			sb.append("HDR:Keytype=" + key.getClass().getName() + " ");
			if (key instanceof String) {
				sb.append("k=" + key + " ");
			}

			Object val = hdr.get(key);
			sb.append("Valtype=" + val.getClass().getName() + " ");
			if (val instanceof String) {
				sb.append("v=" + val);
			}
			sb.append("\n");
		}
		return(sb.toString());
	}

	private String decodeRequestContextFromHeader(RequestContext requestContext, JSONObject rqctx) throws IOException {

		IResearchUserSession userSession = requestContext.getUserSession();
		StringBuffer sb = new StringBuffer();

		Object authorizerObj = rqctx.get("authorizer");
		if ((authorizerObj != null) && (authorizerObj instanceof JSONObject)) {
			JSONObject authorizer = (JSONObject)authorizerObj;
			// Authorizers may pass the principal as a JSON object or as a string.
			Object principalIdObj = authorizer.get("principalId");	// May be JSON or String
			if (principalIdObj == null) {
				lambdaLogger.log("requestContext.authorizer.principalId unk-type or missing: " + ((principalIdObj == null)?" (null)":principalIdObj.getClass().getName()));
				return("");
			}
			
			String principalId = null;
			if (principalIdObj instanceof String) {
				principalId = (String)principalIdObj;
			}
			else if (principalIdObj instanceof JSONObject) {
				principalId = ((JSONObject)principalIdObj).toJSONString();
			}
			// Single-quoted pseudo-JSON is converted to valid JSON before deserializing
			if (principalId.contains("'jti'")) {
				principalId = SINGLE_QUOTE_READER.readTree(principalId).toString();
				lambdaLogger.log("principalId after fixup: " + principalId );
			}
			// Unknown or malformed principal JSON surfaces as an exception, which the caller logs
			// and swallows.
			RecordLoginRequest principalInfo = jsonUtils.deserializeJson(principalId, RecordLoginRequest.class);			
			userSession.setPrincipalInfo(principalInfo);
			sb.append(principalInfo.toString());
		}
		else {
			lambdaLogger.log("requestContext.authorizer unk-type or missing: " + ((authorizerObj == null)?" (null)":authorizerObj.getClass().getName()));
			return("");
		}
		
		return(sb.toString());
	}
	
	/**
	 * Never returns null; it yields an empty list when no record is valid. Non-object array
	 * elements are skipped silently.
	 */
	private List<RequestContext> decodeEventRecords(JSONArray requests, Context context) {
		List<RequestContext> childRequests = new ArrayList<RequestContext>();
		for(Object reqobj : requests) {
			if (reqobj instanceof JSONObject) {
				JSONObject request = (JSONObject)reqobj;
				JSONObject eventObj = null;
				String reqMsgId = null;
				String reqMsgReceiptHandle = null;
				String reqEventSrc = null;
				for (Iterator<?> iterator = request.keySet().iterator(); iterator.hasNext();) {
				    String key = (String) iterator.next();
				    Object valueObj = request.get(key);
	
				    switch (key) {
				    case "body":
				    {
				    	// The body becomes the event of the child request.
				    	if (valueObj instanceof JSONObject) {
					    	eventObj = (JSONObject)valueObj;
				    	}
				    	else if (valueObj instanceof String) {
					    	try {
								// On a parse failure eventObj stays null, so the record falls into
								// the invalid branch below.
								eventObj = (JSONObject) parser.parse((String)valueObj);
							} catch (ParseException pe) {
								lambdaLogger.log("decodeEventRecords: Failed to parse incoming body on message: " + valueObj);
							}
				    	}
				    	else {
				    		// Unusable body types likewise leave eventObj null.
				    		lambdaLogger.log("ERROR: decodeEventRecords ignoring message with body of type " + valueObj.getClass().getName());
				    	}
				    	break;
				    }
				    case "eventSource" :
				    {
				    	reqEventSrc = (String)valueObj;
				    	break;
				    }
				    case "messageId" :
				    {
				    	reqMsgId = (String)valueObj;
				    	break;
				    }
				    case "receiptHandle" :
				    {
				    	reqMsgReceiptHandle = (String)valueObj;
				    	break;
				    }
				    default : {
				    	break;
				    }
				    } // end switch
				} // end for children
				// A record is kept only if all four fields are present. The message id, receipt
				// handle and source are copied onto the child.
				if (eventObj == null || reqEventSrc == null || reqMsgId == null || reqMsgReceiptHandle == null) {
					lambdaLogger.log("ERROR: Threw away invalid child event record: reqEventSrc=" + reqEventSrc + " reqMsgId=" + reqMsgId + " reqMsgReceiptHandle=" + reqMsgReceiptHandle);
					
					// A short-lived Spring context is built per invalid record and closed right
					// after the alert is raised.
					AnnotationConfigApplicationContext appContext =
					          new AnnotationConfigApplicationContext(AlertConf.class);
					Alert alert = appContext.getBean(Alert.class);
					String functionName = (context == null)?"Unknown FunctionName":context.getFunctionName();
					alert.raiseAlert(functionName, "SubmitCaseForBatch encountered a child event-based request that was invalid.", "Exception occured while processing child event record from SubmiCaseApi");
					appContext.close();
					continue;
				}

				
				// The child is parsed recursively with the same Lambda context, so the
				// scheduled-event check applies to it too. A null child is dropped without an
				// alert.
				RequestContext childRequestContext = createRequestContext(eventObj, context);
				if (childRequestContext == null) {
					continue;
				}
				// These are set after parsing, so the record's eventSource overrides any "source"
				// inside the body.
				childRequestContext.setMessageId(reqMsgId);
				childRequestContext.setMessageReceiptHandle(reqMsgReceiptHandle);	
				childRequestContext.setSource(reqEventSrc);
				childRequests.add(childRequestContext);
			}
		}
		return(childRequests);
	}
}
