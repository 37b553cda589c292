/*
 * Consumes SQS batches of BDRS responses. Each message body is parsed as a BDRSResponse and
 * passed, with the ARN of its source queue, to a new BDRSResponseLambdaService. Unlike the other
 * handlers, it implements the Lambda RequestHandler directly, with no role check and no request
 * context. Any failure raises an alert through a short-lived Spring context built only from
 * AlertConf. After the alert, malformed JSON is skipped, while any other error stops the batch.
 */
package com.mivarex.irsch.lambdas.handlers;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestHandler;
import com.amazonaws.services.lambda.runtime.events.SQSEvent;
import com.mivarex.irsch.bom.bdrs.response.BDRSResponse;
import com.mivarex.irsch.common.alert.Alert;
import com.mivarex.irsch.common.conf.AlertConf;
import com.mivarex.irsch.common.util.json.JsonUtils;
import com.mivarex.irsch.lambdas.service.BDRSResponseLambdaService;
import com.fasterxml.jackson.core.JsonParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class BDRSResponseHandler implements RequestHandler<SQSEvent, Void> {

  protected static final Logger logger = LoggerFactory.getLogger(BDRSResponseHandler.class);
  protected JsonUtils jsonUtils = new JsonUtils();

  @Override
  public Void handleRequest(SQSEvent event, Context context) {
    for (SQSEvent.SQSMessage msg : event.getRecords()) {
      try {
        System.out.println(msg.getBody());
        BDRSResponseLambdaService service = new BDRSResponseLambdaService();
        BDRSResponse bdrsResponse = jsonUtils.deserializeJson(msg.getBody(), BDRSResponse.class);
        service.handleBDRSResponse(bdrsResponse, msg.getEventSourceArn());
      } catch (JsonParseException e) {
        logger.error("JsonMappingException occured while processing response from BDRS.", e);
        AnnotationConfigApplicationContext appContext =
            new AnnotationConfigApplicationContext(AlertConf.class);
        Alert alert = appContext.getBean(Alert.class);
        alert.raiseAlert("BDRS Response Service Component",
            "Error while processing response from BDRS.",
            "JsonParseException occured while processing response from BDRS. " + e + msg.getBody());
        appContext.close();
      } catch (Exception e) {
        logger.error("Exception occured while processing response from BDRS.", e);
        AnnotationConfigApplicationContext appContext =
            new AnnotationConfigApplicationContext(AlertConf.class);
        Alert alert = appContext.getBean(Alert.class);
        alert.raiseAlert("BDRS Response Service Component",
            "Error while processing response from BDRS.",
            "Exception occured while processing response from BDRS" + e + msg.getBody());
        appContext.close();
        // Rethrowing ends the loop, so later records in the batch are not processed and the
        // invocation fails instead of returning normally.
        throw new RuntimeException("Exception occured for: " + msg.getBody());
      }
    }
    return null;
  }

}
