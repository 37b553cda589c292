/*
 * Runs a Lambda stream handler for proxy-style requests: it parses the raw event into a
 * RequestContext and dispatches each request to GET or POST hooks that subclasses override. The
 * response is written as JSON with statusCode and body. A Spring application context is kept in a
 * static field, so all invocations and subclasses in the process share it. The context is built
 * once at class load through initializeInstanceHandler, or lazily on first invocation if that
 * failed. Multi-event batches run each child request on its own, and failures become error
 * responses or a rethrown exception depending on whether the call came from a queue.
 */
package com.mivarex.irsch.lambdas.handlers;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.LambdaLogger;
import com.amazonaws.services.lambda.runtime.RequestStreamHandler;
import com.mivarex.irsch.awscommon.utils.StatsLogger;
import com.mivarex.irsch.awscommon.utils.XrayHelper;
import com.mivarex.irsch.common.conf.LambdaProxyConf;
import com.mivarex.irsch.common.constants.LambdaStatusCodes;
import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.common.util.DateUtils;
import com.mivarex.irsch.common.util.json.JsonUtils;
import com.mivarex.irsch.database.util.ConnectionHelper;
import com.mivarex.irsch.lambdas.context.RequestContextParser;
import com.mivarex.irsch.lambdas.util.ErrorResponseCreator;
import com.mivarex.irsch.services.context.RequestContext;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import software.amazon.lambda.powertools.metrics.Metrics;

public abstract class LambdaProxyIntegrationHandler implements RequestStreamHandler {
	
	protected static final Logger logger = LoggerFactory.getLogger(LambdaProxyIntegrationHandler.class);
	
	/**
	 * Shared serializer, used both to log the incoming event and to write each response to the
	 * output stream.
	 */
	protected JsonUtils jsonUtils = new JsonUtils();
	
	// start with null value, this is the context logger, one per message
	protected LambdaLogger lambdaLogger = null;
	
	/**
	 * Static, so it outlives one invocation and is reused by every handler instance in the
	 * runtime; null means not yet built.
	 */
	protected static AnnotationConfigApplicationContext appContext = null;
	
	// response bodies in the log are truncated after given length
	private static final int DEFAULT_MAX_RESPONSE_LOG_SIZE = 100;	
	/**
	 * Per-instance cutoff used by showTruncatedValue; it is overwritten from LambdaProxyConf on
	 * each non-keepwarm call.
	 */
	private int maxResponseLogSize = DEFAULT_MAX_RESPONSE_LOG_SIZE;
	
	// XRay is enabled at class initialization time
	protected static XrayHelper xrayHelper = new XrayHelper();
	static {
		System.out.println("LambdaProxyIntegrationHandler enabling xray");
	    // Runs once when the class loads, before any static initializer of a subclass calls
	    // initializeInstanceHandler.
	    xrayHelper.setEnableXray(true);
	}

	
	/**
	 * creates the shared spring application context if not yet created and checks the db connection
	 */
	public static void initializeInstanceHandler(LambdaProvisionedConcurrencyHandler aHandler) {
		// Every exception is caught and printed, so a failed context build or connection check
		// never fails class loading; handleRequest then retries building the context lazily.
		try {
			System.out.println("IRSCHINIT static initialization initializeInstanceHandler called at UTC "
					+ DateUtils.getUTCDate().toString());
			if (appContext == null) {
				System.out.println("initializeInstanceHandler calling createApplicationContextStatic...");
				// The given handler is used only as a factory for the context; subclasses pass a
				// method reference to their own static builder.
				appContext = aHandler.createApplicationContextStatic();
				logger.info("initializeInstanceHandler done calling createApplicationContextStatic: logging initialized");					
			}
			
			checkConnection();

		}
		catch (Exception e) {
			System.err.println("ERROR: initializeInstanceHandler failed with uncaught exception " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void checkConnection() {
		// initialize db connection pool early
		try {
			logger.info("Calling ConnectionHelper.checkConnection...");
			// Any failure is logged and swallowed here, unlike the call inside handleRequest,
			// whose failure becomes an error response.
			ConnectionHelper.checkConnection(appContext);
			logger.info("Back from calling ConnectionHelper.checkConnection");					
		}
		catch (Exception e) {
			logger.error("ConnectionHelper.checkConnection caught exception", e);
			e.printStackTrace();
		}
	}

	/**
	 * override this method if class supports GET method; checkSecurity has already been called
	 */
	public String handleGetRequest(RequestContext requestContext) throws Exception {
		throw(new IllegalArgumentException("GET method not supported by " + getClass().getName()));
	}
	
	/**
	 * override this method if class supports POST method; checkSecurity has already been called
	 */
	public String handlePostRequest(RequestContext requestContext) throws Exception {
		throw(new IllegalArgumentException("POST method not supported by " + getClass().getName()));
	}

	/**
	 * no security checking by default; override it if desired
	 */
	public void checkSecurity(RequestContext requestContext) throws Exception {
	}
	
	/**
	 * override this to add specific data to final response which has statuscode and body
	 */
	public void addToResponse(ObjectNode responseNode, RequestContext requestContext) {
	}
	
	@Metrics(captureColdStart = true) // enabling metrics
	final public void handleRequest(InputStream inputStream, OutputStream outputStream, Context context) throws IOException {
		// Replaced on every invocation, so anything that logs through this field must run inside
		// handleRequest.
		lambdaLogger = context.getLogger();
		
		lambdaLogger.log("LambdaProxyIntegrationHandler.handleRequest (STREAM) function=" + context.getFunctionName() +" arn=" + context.getInvokedFunctionArn());
		
	    RequestContextParser requestContextParser = new RequestContextParser();
	    requestContextParser.setLambdaLogger(lambdaLogger);
	    
	    boolean isKeepWarmCall=false;
	    boolean isAPICall = false;
	    int nChildRequests = 0;
	    RequestContext requestContext = null;
	    
	    try {
	    	// A null result means the event was not an API or queue request, and it is treated as
	    	// a keepwarm ping.
	    	requestContext = requestContextParser.parseEventObj(inputStream, context);
			
			if (requestContext == null) {
				// called for keepwarm calls on an "event" basis from CW
				isKeepWarmCall = true;
				requestContext = new RequestContext();
			}
	    	else {
				// Only a non-empty child list makes this a batch; an empty list is processed as a
				// single request.
				if ((requestContext.getChildRequests() != null) && (requestContext.getChildRequests().size() > 0)) {
					nChildRequests = requestContext.getChildRequests().size();
					lambdaLogger.log("Got multi-event request from queue with " + nChildRequests + " events");
				}
				isAPICall = true;
	    	}

			logStats(isKeepWarmCall, isAPICall);
			
			xrayHelper.beginSubsegment("loadSpringApplicationContext");
			// Runs for keepwarm pings too, so scheduled pings keep the context and connection pool
			// warm.
			loadApplicationContext(requestContext);
			xrayHelper.endSubsegment();
			
			if (requestContext.getEventObj() != null) {
				logger.debug("Received event: " + jsonUtils.serializeAsJsonString(requestContext.getEventObj()));
			}
			
			// Not wrapped in its own try, so a connection failure goes to the outer catch and
			// yields an error response.
			ConnectionHelper.checkConnection(requestContext.getAppContext());

			// A keepwarm call writes nothing to the output stream.
			if (isKeepWarmCall) {
				// don't do any more processing
				return;
			}
			
			// Resolves to the private RequestContext overload, not the public Integer setter.
			setMaxResponseLogSize(requestContext);				

			// for single calls, child request table is empty, and the parent's attributes ARE the single/only
			// request

			if (nChildRequests == 0) {
				// regular API case or regular direct invoke QUEUE case - here requestContext is the only request
				this.processSingleRequest(requestContext, outputStream);
			}
			else {
				List<RequestContext> childRequests = requestContext.getChildRequests();
				LambdaProcessingException lastChildException = null;

				for (int reqNo=0; reqNo < childRequests.size(); reqNo++) {
					RequestContext childRequest = childRequests.get(reqNo);
					
					try {
						// spring application context is shared across child requests
						logger.info("Processing child request#" + reqNo + " messageId=" + childRequest.getMessageId());
						// Children come from the parser without the context, so they take the
						// parent's before processing.
						childRequest.setAppContext(requestContext.getAppContext());
						this.processSingleRequest(childRequest, outputStream);
					}
					catch (Exception e) {
						logger.error("LambdaProxyIntegrationHandler.handleRequest caught exception on child request#" + reqNo + ": " + e.getClass().getName(), e);
						
						// a failed child request gets an error response; the remaining children are still processed
						ErrorResponseCreator erc = new ErrorResponseCreator();
						LambdaProcessingException lpe = erc.createErrorResponse(e);
						childRequest.setException(lpe);
						lastChildException = lpe;
						// Each failed child gets its own error JSON on the same stream, so a batch
						// can write several JSON objects one after another.
						this.streamResponse(outputStream, erc.getErrorResponseAsJson(lpe), childRequest);
					}					
				}
				if (lastChildException != null) {
					// Only the last failure is rethrown; the outer catch then sees a parent with
					// children, treats it as async and rethrows it to the runtime.
					throw(lastChildException);
				}
			}
		} catch (Exception e) {
			// Also receives the rethrown last child exception from a batch.
			lambdaLogger.log("LambdaProxyIntegrationHandler.handleRequest caught exception " + e.getClass().getName() + ": " + e);
			
			if (requestContext == null) {
				// Ensures streamResponse and wasAsyncInvoked have a context even when parsing
				// itself threw.
				requestContext = new RequestContext();
			}
			
			ErrorResponseCreator erc = new ErrorResponseCreator();
			LambdaProcessingException lpe = erc.createErrorResponse(e);
			requestContext.setException(lpe);
			
			if (!wasAsyncInvoked(requestContext)) {
				this.streamResponse(outputStream, erc.getErrorResponseAsJson(lpe), requestContext);
			}
			else {
				// queue-based async requests get the exception rethrown instead of an error response
				throw(lpe);
			}
		}
	}

	/**
	 * Resolves the method, logs, runs checkSecurity, then calls the matching hook; a hook's
	 * exception is not caught here, so the caller turns it into an error response.
	 */
	private void processSingleRequest(RequestContext requestContext, OutputStream outputStream) throws Exception {
		
		// Example: method "" with body "{\"a\":1}" becomes POST; method "" with an empty body
		// falls through to "missing method".
		if (StringUtils.isEmpty(requestContext.getMethod()) && (!StringUtils.isEmpty(requestContext.getBody()))) {
			logger.info("LambdaProxyIntegrationHandler.handleRequest assume POST method");
			requestContext.setMethod("POST");
		}
		
		if (StringUtils.isEmpty(requestContext.getMethod())) {
			requestContext.setException(new LambdaProcessingException("missing method"));
			logger.info("LambdaProxyIntegrationHandler.handleRequest missing method");
			throw(requestContext.getException());
		}
		else {
			this.logRequest(requestContext);
			this.checkSecurity(requestContext);
			
			// Matching is case sensitive, so "get" or "PUT" reaches default and is rejected as
			// unsupported.
			switch(requestContext.getMethod()) {
			case "GET":
			{
				String responseBodyGet = handleGetRequest(requestContext);
				// A child request streams its own response here unless it carries child requests
				// of its own.
				if (!wasAsyncInvoked(requestContext)) {
					this.streamResponse(outputStream, responseBodyGet, requestContext);
				}
				break;
			}			
			case "POST":
			{
				// Checked after checkSecurity, so a POST with no body still passes the security
				// hook before it is rejected.
				if (StringUtils.isEmpty(requestContext.getBody())) {
					throw(new LambdaValidationException("POST request missing body"));
				}
				
				String responseBodyPost = handlePostRequest(requestContext);
				if (!wasAsyncInvoked(requestContext)) {
					// don't stream result if it was async invoked
					this.streamResponse(outputStream, responseBodyPost, requestContext);
				}
				break;
			}
			default:
				requestContext.setException(new LambdaProcessingException("Unsupported method '" + requestContext.getMethod() +"'"));
				logger.error("LambdaProxyIntegrationHandler.handleRequest got unsupported method " + requestContext.getMethod());
				throw(requestContext.getException());
			}
		}
	}
	
	private void logRequest(RequestContext requestContext) {
		String details="";
		// getMethod is non-empty here because processSingleRequest sets or rejects it first.
		if (requestContext.getMethod().equals("POST")) {
			details="body="+requestContext.getBody();
		}
		else if (requestContext.getMethod().equals("GET")) {
			if (requestContext.getQueryParameters() != null) {
				details = "query=" + requestContext.getQueryParameters().toString();
			}
		}
		
		logger.info("IRSCHREQUEST " + showUser(requestContext) + " function=" + requestContext.getFunctionName()
				+ " path=" + requestContext.getPath() + " method=" + requestContext.getMethod() + " " + details);		
	}

	private void setMaxResponseLogSize(RequestContext requestContext) {
		if ((requestContext != null) && (requestContext.getAppContext() != null)) {
			// Spring's getBean(Class) throws if no such bean is registered, and handleRequest's
			// catch receives that exception.
			LambdaProxyConf conf = requestContext.getAppContext().getBean(LambdaProxyConf.class);
			if (conf != null) {
				Integer tmpMaxRspSz = conf.getMaxResponseLogSize();
				if (tmpMaxRspSz != null) {
					// A null value from the config keeps whatever size was already set, starting
					// with the default of 100.
					maxResponseLogSize = tmpMaxRspSz;
				}
			}
		}
	}

	private String showUser(RequestContext requestContext) {
		// Either a missing session or a missing principal logs as no user.
		if ((requestContext.getUserSession() == null) || (requestContext.getUserSession().getPrincipalInfo() == null)) {
			return("User=<None> ");
		}
		else {
			String loginKey = requestContext.getUserSession().getPrincipalInfo().getLoginKey();
			// A session without a user type logs an empty type after the colon.
			String userType =  (requestContext.getUserSession().getUserType() == null)
					? "" 
							: requestContext.getUserSession().getUserType().name();
			String sessionToken = requestContext.getUserSession().getPrincipalInfo().getJti();
			return("User loginKey=" + loginKey +":" + userType + " session=" + sessionToken + " ");
		}
	}
	
	private String showUserLoginKey(RequestContext requestContext) {
		if ((requestContext.getUserSession() == null) || (requestContext.getUserSession().getPrincipalInfo() == null)) {
			return("loginKey=<None> ");
		}
		else {
			String loginKey = requestContext.getUserSession().getPrincipalInfo().getLoginKey();
			return("loginKey=" + loginKey);
		}
	}
	
	protected void loadApplicationContext(RequestContext requestContext) {
		// the application context is created only if it was not already created in init
		lambdaLogger.log("LambdaProxyIntegrationHandler.handleRequest initiating spring application context...");
		if (appContext == null) {
			appContext = createApplicationContext();
		}
		logger.info("LambdaProxyIntegrationHandler.handleRequest back from initiating spring application context...");

		requestContext.setAppContext(appContext);
	}

	protected abstract AnnotationConfigApplicationContext createApplicationContext();

	private void streamResponse(OutputStream outputStream, String responseBody, RequestContext requestContext) throws IOException {
		ObjectNode responseNode = JsonNodeFactory.instance.objectNode();
		
		// The status comes from any exception stored on the context, so error responses and
		// successful ones share this writer.
		LambdaStatusCodes status = (requestContext.getException() == null)
				? LambdaStatusCodes.OK
						: requestContext.getException().getStatus();

		responseNode.put("statusCode", status.getCode());
		responseNode.put("body", responseBody);
		logger.info("IRSCHRESPONSE Returning response code " + status.getCode() + showUserLoginKey(requestContext) + " with body " + showTruncatedValue(responseBody));
		
		// Subclasses add fields after the response has been logged, so the added fields are not in
		// the log line.
		addToResponse(responseNode, requestContext);
		
		jsonUtils.writeToJsonStream(responseNode, outputStream);		
	}

	private String showTruncatedValue(String val) {
		if (StringUtils.isEmpty(val)) {
			return("(len=0)");
		}
		// Example with limit 100: a 250-char body logs as "(len=250): " then its first 100 chars
		// and "..."; a null or empty body logs as "(len=0)".
		int len = val.length();
		String lenStr = "(len=" + Integer.toString(len) + "): ";
		
		if (val.length() <= maxResponseLogSize) {
			return(lenStr + val);
		}
		else {
			return(lenStr + StringUtils.substring(val,  0,  maxResponseLogSize) + "...");
		}		
	}

	private void logStats(boolean isKeepWarmCall, boolean isAPICall) {
		StatsLogger statsLogger = StatsLogger.getInstance();
		statsLogger.setLambdaLogger(lambdaLogger);
		statsLogger.logStats(isKeepWarmCall, isAPICall);
	}

	public Integer getMaxResponseLogSize() {
		return maxResponseLogSize;
	}

	public void setMaxResponseLogSize(Integer maxResponseLogSize) {
		// Unboxes into an int field, so passing null throws NullPointerException.
		this.maxResponseLogSize = maxResponseLogSize;
	}
	
	protected boolean wasAsyncInvoked(RequestContext requestContext) {
		// true for queue-based multi-event requests
		if ((requestContext.getChildRequests() != null) && (requestContext.getChildRequests().size() > 0)) {
			return(true);
		}
		else {
			return(false);
		}
	}
}
