/*
 * Gathers what one lambda invocation needs into one mutable object: the raw event with its method,
 * path, body and query parameters, the caller's session, message identifiers and the Spring
 * context. It also holds what services load or produce on the way, such as a cached object, a
 * research request or an exception. Nested contexts can hang below it as child requests. Nothing
 * is synchronized, so sharing one instance across threads needs outside locking.
 */
package com.mivarex.irsch.services.context;

import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.common.security.IResearchUserSession;
import com.mivarex.irsch.database.dto.ResearchRequestDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * One request to a lambda function: the event, the caller and what the services load on the way.
 */
public class RequestContext {

    private String functionName;
    private JSONObject eventObj;
    private IResearchUserSession userSession;
    private String method;
    private String body;
    /**
     * Starts as an empty HashMap, so getQueryParameters returns a usable map unless
     * setQueryParameters is given null. The setter keeps the passed map itself rather than copying
     * it.
     */
    private Map<String, Object> queryParameters = new HashMap<>();
    private String path;
    private String source;
    /**
     * Null until set. Each child is a full RequestContext of its own, so a tree of contexts can
     * form, and no link back to the parent is kept.
     */
    private List<RequestContext> childRequests;
    private String messageId;
    private String messageReceiptHandle;
    private AnnotationConfigApplicationContext appContext;
    /**
     * Holds a failure as a value instead of throwing it; a null here means none has been recorded.
     */
    private LambdaProcessingException exception;
    /**
     * This slot is untyped, so a reader must cast it to the type that was stored, and a wrong cast
     * fails with ClassCastException.
     */
    private Object cacheObj;
    private ResearchRequestDto researchRequest;

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public JSONObject getEventObj() {
        return eventObj;
    }

    public void setEventObj(JSONObject eventObj) {
        this.eventObj = eventObj;
    }

    public IResearchUserSession getUserSession() {
        return userSession;
    }

    public void setUserSession(IResearchUserSession userSession) {
        this.userSession = userSession;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Map<String, Object> getQueryParameters() {
        return queryParameters;
    }

    public void setQueryParameters(Map<String, Object> queryParameters) {
        this.queryParameters = queryParameters;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<RequestContext> getChildRequests() {
        return childRequests;
    }

    public void setChildRequests(List<RequestContext> childRequests) {
        this.childRequests = childRequests;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageReceiptHandle() {
        return messageReceiptHandle;
    }

    public void setMessageReceiptHandle(String messageReceiptHandle) {
        this.messageReceiptHandle = messageReceiptHandle;
    }

    public AnnotationConfigApplicationContext getAppContext() {
        return appContext;
    }

    public void setAppContext(AnnotationConfigApplicationContext appContext) {
        this.appContext = appContext;
    }

    public LambdaProcessingException getException() {
        return exception;
    }

    public void setException(LambdaProcessingException exception) {
        this.exception = exception;
    }

    public Object getCacheObj() {
        return cacheObj;
    }

    public void setCacheObj(Object cacheObj) {
        this.cacheObj = cacheObj;
    }

    public ResearchRequestDto getResearchRequest() {
        return researchRequest;
    }

    public void setResearchRequest(ResearchRequestDto researchRequest) {
        this.researchRequest = researchRequest;
    }
}
