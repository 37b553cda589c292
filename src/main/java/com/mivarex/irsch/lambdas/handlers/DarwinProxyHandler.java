/*
 * Forwards POST calls for the IRESEARCH_SUBMITTER_US_SUPER7 role to a destination set in
 * DarwinConf. The event path, minus its configured prefix, is appended to the destination URL. The
 * body, query parameters and string-valued headers go with it to the DarwinService bean, whose
 * result is returned unchanged. Unlike the other handlers here, it registers no static context
 * factory, and its context holds only DBConfig and DarwinConf.
 */
package com.mivarex.irsch.lambdas.handlers;

import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.database.conf.DBConfig;
import com.mivarex.irsch.services.conf.DarwinConf;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.DarwinService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class DarwinProxyHandler extends SecureHandler {

  protected static final Logger logger = LoggerFactory.getLogger(DarwinProxyHandler.class);

  @Override
  public String handlePostRequest(RequestContext requestContext) throws Exception {
    String body = requestContext.getBody();
    Map<String, Object> queryParameters = requestContext.getQueryParameters();
    DarwinConf conf = requestContext.getAppContext().getBean(DarwinConf.class);
    String darwinApiPath = conf.getDarwinProxyApiPath();
    JSONObject eventObj = requestContext.getEventObj();
    String path = (String)eventObj.get("path");
    // Example: with an API path of "/darwin" and an event path of "/darwin/x/y", the remainder
    // "/x/y" is appended to the destination URL. A path without the prefix is refused as a
    // configuration error.
    if (path.startsWith(darwinApiPath)) {
      path = path.substring(darwinApiPath.length());
      logger.debug("DarwinProxyHandler path starts with " + darwinApiPath + ": truncated to " + path);
    } else {
      throw new LambdaProcessingException("Invalid darwinproxy API configuration");
    }
    String url = conf.getDarwinProxyDestUrl() + path;
    Integer darwinTimeoutSecs = conf.getDarwinProxyTimeoutSecs();
    // Build header map from request
    Map<String, String> headers = new HashMap<>();
    JSONObject headerObj = (JSONObject)eventObj.get("headers");
    Set<String> headerKeys = headerObj.keySet();
    // Only header values that are Strings are copied; a value of any other type is left out of the
    // forwarded map.
    for (String key : headerKeys) {
      Object val = headerObj.get(key);
      if (val instanceof String) {
        logger.debug("Adding header '" + key + "'");
        headers.put(key, (String)val);
      }
    }

    DarwinService service = getService(requestContext);
    return service.makePostRequest(url, darwinTimeoutSecs, queryParameters, headers, body);
  }
  
  /**
   * DarwinProxy Role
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
  
  protected DarwinService getService(RequestContext requestContext) {
    // The bean is looked up by name, so the context must define a bean called "darwinService" that
    // is a DarwinService. The method is protected so a subclass can supply another service.
    return (DarwinService) requestContext.getAppContext().getBean("darwinService");
  }

  @Override
  protected AnnotationConfigApplicationContext createApplicationContext() {
    return new AnnotationConfigApplicationContext(new Class[]{DBConfig.class, DarwinConf.class});
  }

}
