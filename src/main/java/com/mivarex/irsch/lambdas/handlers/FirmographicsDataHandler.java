/*
 * Answers GET calls for firmographics data, keyed by a DUNS number, for the
 * IRESEARCH_SUBMITTER_US_SUPER7 role. The duns query parameter is validated into a
 * FirmographicsDataRequest, and the service answers it. The response goes back as JSON, with each
 * step logged through lambdaLogger. As in the other handlers, one static method builds the Spring
 * context (DBConfig, FirmographicsDataConf, S3Conf) for both the superclass hook and
 * createApplicationContext.
 */
package com.mivarex.irsch.lambdas.handlers;

import com.mivarex.irsch.awscommon.conf.S3Conf;
import com.mivarex.irsch.bom.firmographics.FirmographicsDataRequest;
import com.mivarex.irsch.bom.firmographics.FirmographicsDataResponse;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.database.conf.DBConfig;
import com.mivarex.irsch.lambdas.service.FirmographicsLambdaService;
import com.mivarex.irsch.services.conf.FirmographicsDataConf;
import com.mivarex.irsch.services.context.RequestContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class FirmographicsDataHandler extends SecureHandler {

  protected static final Logger logger = LoggerFactory.getLogger(FirmographicsDataHandler.class);

  private FirmographicsLambdaService service;
  
  static {
    initializeInstanceHandler(FirmographicsDataHandler::createApplicationContextStatic);
  }

  public FirmographicsDataHandler() {
    super();
    // The service comes from the overridable factory method below rather than direct construction,
    // so a subclass can substitute its own.
    service = getLambdaService();
  }

  @Override
  public String handleGetRequest(RequestContext requestContext) throws Exception {
    Map<String, Object> queryMap = requestContext.getQueryParameters();
    FirmographicsDataRequest request = createRequest(queryMap);
    lambdaLogger.log("FirmographicsDataHandler got request: " + request.toString());
    FirmographicsDataResponse response = service.handleRequest(request, requestContext);
    lambdaLogger.log("FirmographicsDataHandler back from service with " + response.toString());
    String resp = jsonUtils.serializeAsJsonString(response);
    lambdaLogger.log("FirmographicsDataHandler finished serializing response");
    return resp;
  }

  private FirmographicsDataRequest createRequest(Map<String, Object> queryMap) {
    // A null map or a missing duns fails validation before any request object exists. The value is
    // cast to String, so a duns of another type ends in a ClassCastException.
    if (queryMap == null || queryMap.get("duns") == null) throw new LambdaValidationException("Missing required parameter duns");
    FirmographicsDataRequest request = new FirmographicsDataRequest();
    if (queryMap.get("duns") != null) request.setDuns((String)queryMap.get("duns"));
    return request;
  }

  /**
   * FirmographicsDataHandler Role
   * 
   * Role => IRESEARCH_SUBMITTER_US_SUPER7
   * 
   * @return List <IResearchRole>
   */
  @Override
  public List<IResearchRole> getValidRolesForHandler() {
    List<IResearchRole> roles = new ArrayList<>();
    roles.add(IResearchRole.IRESEARCH_SUBMITTER_US_SUPER7);
    return roles;
  }

  @Override
  protected AnnotationConfigApplicationContext createApplicationContext() {
    return createApplicationContextStatic();
  }

  private static AnnotationConfigApplicationContext createApplicationContextStatic() {
    return new AnnotationConfigApplicationContext(
        DBConfig.class, FirmographicsDataConf.class, S3Conf.class);
  }
  
  /**
   * This is called from the constructor while the object is still being built. An override must
   * not rely on its own class's fields being set yet.
   */
  protected FirmographicsLambdaService getLambdaService() {
    return new FirmographicsLambdaService();
  }

}
