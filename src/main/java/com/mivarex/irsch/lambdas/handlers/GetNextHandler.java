/*
 * Handles two kinds of get-next calls for the researcher role, told apart by HTTP method and a
 * numeric request type. POST carries a JSON GetNextRequest whose type must equal GET_NEXT's id,
 * and goes to doGetNext. GET reads requestType from the query string, accepts only
 * CUSTOMER_NAMES's id, and goes to doGetCustomerNames. Either way, an invalid type is logged and
 * raised as a LambdaValidationException, and the service's GetNextResponse comes back as JSON. The
 * shared static factory builds one context covering database, case retrieval, case action, S3,
 * SNS, SQS, alert and application data configuration.
 */
package com.mivarex.irsch.lambdas.handlers;

import com.mivarex.irsch.awscommon.conf.S3Conf;
import com.mivarex.irsch.awscommon.conf.SNSConf;
import com.mivarex.irsch.awscommon.conf.SQSConf;
import com.mivarex.irsch.bom.GetNextRequest;
import com.mivarex.irsch.bom.GetNextResponse;
import com.mivarex.irsch.common.conf.AlertConf;
import com.mivarex.irsch.common.constants.GetNextRequestType;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.database.conf.DBConfig;
import com.mivarex.irsch.lambdas.service.GetNextLambdaService;
import com.mivarex.irsch.refdata.conf.ApplicationDataConf;
import com.mivarex.irsch.services.conf.GetNextConf;
import com.mivarex.irsch.services.conf.RetrieveCaseConf;
import com.mivarex.irsch.services.conf.TakeCaseActionConf;
import com.mivarex.irsch.services.context.RequestContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class GetNextHandler extends SecureHandler {
  
  protected static final Logger logger = LoggerFactory.getLogger(GetNextHandler.class);

  private GetNextLambdaService service;
  
  static {
    // Registers the shared context factory with the superclass once, at class initialization,
    // before any handler instance exists.
    initializeInstanceHandler(GetNextHandler::createApplicationContextStatic);
  }
  
  public GetNextHandler() {
    super();
    service = new GetNextLambdaService();
  }

  @Override
  public String handlePostRequest(RequestContext requestContext) throws Exception {
    String body = requestContext.getBody();
    GetNextRequest request = jsonUtils.deserializeJson(body, GetNextRequest.class);
    Integer requestType = request.getRequestType();
    // The body must name the type itself; any value other than GET_NEXT's id is rejected before
    // the service is called.
    if (requestType != GetNextRequestType.GET_NEXT.getId()) {
      String errmsg = "An invalid request type was specified for POST (expecting "+Integer.toString(GetNextRequestType.GET_NEXT.getId())+")";
      logger.error(errmsg);
      throw new LambdaValidationException(errmsg);
    }
    GetNextResponse response = service.doGetNext(request, requestContext);
    return jsonUtils.serializeAsJsonString(response);
  }

  /**
   * GetNextCustomerNames GET method handler.
   */
  @Override
  public String handleGetRequest(RequestContext requestContext) throws Exception {
    Map<String, Object> queryMap = requestContext.getQueryParameters();
    GetNextRequest request = createRequest(queryMap);
    GetNextResponse response = service.doGetCustomerNames(request, requestContext);
    return jsonUtils.serializeAsJsonString(response);
  }

  private GetNextRequest createRequest(Map<String, Object> queryMap) {
    GetNextRequest request = new GetNextRequest();
    String requestTypeStr = null;
    try {
      // Any failure here is caught and logged, leaving the request type unset. Examples are a null
      // map, a missing parameter, or text such as "abc" that Integer.parseInt rejects.
      requestTypeStr = (String)queryMap.get("requestType");
      int requestType = Integer.parseInt(requestTypeStr);
      // Only the CUSTOMER_NAMES id is stored; a number that parses but has any other value also
      // leaves the type unset.
      if (requestType == GetNextRequestType.CUSTOMER_NAMES.getId().intValue()) request.setRequestType(GetNextRequestType.CUSTOMER_NAMES.getId());
    } catch (Exception e) {
      logger.error("Caught exception parsing requestType"+requestTypeStr, e);
    }
    // This one check turns every case above that left the type unset into the same validation
    // error.
    if (request.getRequestType() == null) {
      String errmsg = "An invalid request type was specified for GET (expecting "+Integer.toString(GetNextRequestType.CUSTOMER_NAMES.getId())+")";
      logger.error(errmsg);
      throw new LambdaValidationException(errmsg);
    }
    return request;
  }

  /**
   * GetNext Role
   * Role => IRESEARCH_RESEARCHER
   * @return List <IResearchRole>
   */
  @Override
  public List<IResearchRole> getValidRolesForHandler() {
    List<IResearchRole> roles = new ArrayList<>();
    roles.add(IResearchRole.IRESEARCH_RESEARCHER);
    return roles;
  }

  @Override
  protected AnnotationConfigApplicationContext createApplicationContext() {
    return createApplicationContextStatic();
  }
  
  private static AnnotationConfigApplicationContext createApplicationContextStatic() {
    return new AnnotationConfigApplicationContext(
        DBConfig.class, GetNextConf.class, S3Conf.class, TakeCaseActionConf.class, SNSConf.class, SQSConf.class, RetrieveCaseConf.class,
        AlertConf.class, ApplicationDataConf.class);
  }
}
