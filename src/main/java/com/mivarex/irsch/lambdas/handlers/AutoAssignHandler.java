/*
 * Serves auto-assign POST calls for the researcher role. The JSON body becomes an
 * AutoAssignRequest, AutoAssignLambdaService does the work with the request context, and its
 * AutoAssignResponse is sent back as JSON. One static method builds the Spring context. That
 * method serves both the instance override and the method reference handed to the superclass when
 * the class is initialized.
 */
package com.mivarex.irsch.lambdas.handlers;

import com.mivarex.irsch.awscommon.conf.S3Conf;
import com.mivarex.irsch.awscommon.conf.SNSConf;
import com.mivarex.irsch.awscommon.conf.SQSConf;
import com.mivarex.irsch.bom.AutoAssignRequest;
import com.mivarex.irsch.bom.AutoAssignResponse;
import com.mivarex.irsch.common.conf.AlertConf;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.database.conf.DBConfig;
import com.mivarex.irsch.lambdas.service.AutoAssignLambdaService;
import com.mivarex.irsch.refdata.conf.ApplicationDataConf;
import com.mivarex.irsch.services.conf.AutoAssignConf;
import com.mivarex.irsch.services.conf.TakeCaseActionConf;
import com.mivarex.irsch.services.context.RequestContext;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class AutoAssignHandler extends SecureHandler {
  
  protected static final Logger logger = LoggerFactory.getLogger(AutoAssignHandler.class);

  private AutoAssignLambdaService service;
  
  static {
    // Runs once, at class initialization, before any instance exists. It gives the superclass the
    // same context factory that createApplicationContext later uses, so both paths build identical
    // configuration.
    initializeInstanceHandler(AutoAssignHandler::createApplicationContextStatic);
  }
  
  public AutoAssignHandler() {
    super();
    // Each handler instance gets its own service, created after the superclass constructor has
    // finished.
    service = new AutoAssignLambdaService();
  }

  @Override
  public String handlePostRequest(RequestContext requestContext) throws Exception {
    String body = requestContext.getBody();
    AutoAssignRequest request = jsonUtils.deserializeJson(body, AutoAssignRequest.class);
    AutoAssignResponse response = service.handleAutoAssign(request, requestContext);
    return jsonUtils.serializeAsJsonString(response);
  }
  
  /**
   * AutoAssign Role
   * Role => IRESEARCH_RESEARCHER
   * @return List <IResearchRole>
   */
  @Override
  public List<IResearchRole> getValidRolesForHandler() {
      // A new list is built on each call, so a caller that changes the returned list affects no
      // later call.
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
        DBConfig.class, AutoAssignConf.class, S3Conf.class, TakeCaseActionConf.class, SNSConf.class, SQSConf.class,
        AlertConf.class, ApplicationDataConf.class);
  }
}
