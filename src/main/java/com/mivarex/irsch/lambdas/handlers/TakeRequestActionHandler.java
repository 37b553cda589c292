/*
 * Handles a request to act on a research request once SecureHandler's checks pass, with extra
 * handling for queue-delivered messages. A request counts as queue-based when the context has both
 * a message id and a receipt handle. For such a request, markEventComplete is called only after
 * the service returns. An exception is logged and rethrown without marking, so the message is left
 * on the queue. Only two roles may call it, and its Spring context loads a wider set of
 * configuration classes than the case-action handler.
 */
package com.mivarex.irsch.lambdas.handlers;

import com.mivarex.irsch.awscommon.conf.S3Conf;
import com.mivarex.irsch.awscommon.conf.SNSConf;
import com.mivarex.irsch.awscommon.conf.SQSConf;
import com.mivarex.irsch.bom.TakeRequestActionRequest;
import com.mivarex.irsch.bom.TakeRequestActionResponse;
import com.mivarex.irsch.common.conf.AlertConf;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.database.conf.DBConfig;
import com.mivarex.irsch.lambdas.service.TakeRequestActionLambdaService;
import com.mivarex.irsch.refdata.conf.ApplicationDataConf;
import com.mivarex.irsch.refdata.conf.CountryDueDateConf;
import com.mivarex.irsch.services.conf.TakeCaseActionConf;
import com.mivarex.irsch.services.conf.TakeRequestActionConf;
import com.mivarex.irsch.services.conf.UpdateResearchResultsConf;
import com.mivarex.irsch.services.context.RequestContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Handler for the lambda function that takes an action on a research request.
 * <p>
 * Queue-based requests are marked complete only when processed successfully.
 */

public class TakeRequestActionHandler extends SecureHandler {
    protected final static Logger logger = LoggerFactory.getLogger(TakeRequestActionHandler.class);

    static {
        // Runs once at class load and passes the static factory, since a static block cannot use
        // the instance override.
        initializeInstanceHandler(TakeRequestActionHandler::createApplicationContextStatic);
    }

    /**
     * One service instance per handler, used for both the action and the completion marking.
     */
    private TakeRequestActionLambdaService service = new TakeRequestActionLambdaService();

    @Override
    public String handlePostRequest(RequestContext requestContext) throws Exception {

        boolean isQueueBased = false;
        // Both values must be non-empty. If only one is present, the request is treated as direct,
        // and markEventComplete is never called for it.
        if (!StringUtils.isEmpty(requestContext.getMessageId()) && !StringUtils.isEmpty(requestContext.getMessageReceiptHandle())) {
            isQueueBased = true;
        }

        String body = requestContext.getBody();
        // Deserialization happens outside the try, so an exception there skips the queue warning
        // below and propagates directly.
        final TakeRequestActionRequest request = jsonUtils.deserializeJson(body, TakeRequestActionRequest.class);

        try {
            TakeRequestActionResponse response = service.doService(request, requestContext);
            if (isQueueBased) {
                logger.info("Request was successfully processed so delete message from queue: messageId#" + requestContext.getMessageId()
                        + " messageReceiptHandle=" + requestContext.getMessageReceiptHandle());
                // Called only after doService returns. If markEventComplete itself throws, the
                // catch below logs the message as not processed and rethrows, even though the
                // service step succeeded.
                service.markEventComplete(requestContext);
            }
            return jsonUtils.serializeAsJsonString(response);
        } catch (Exception e) {
            if (isQueueBased) {
                logger.warn("Do not delete message from queue because not successfully processed: messageId#" + requestContext.getMessageId()
                        + " messageReceiptHandle=" + requestContext.getMessageReceiptHandle());
            }
            // The same exception is rethrown unchanged after logging, so the caller sees the
            // original failure.
            throw e;
        }
    }

    @Override
    public List<IResearchRole> getValidRolesForHandler() {
        // A narrower list than the case-action handler; the caller's session must hold one of
        // these two roles.
        List<IResearchRole> roles = new ArrayList<>();
        roles.add(IResearchRole.IRESEARCH_SUBMITTER_US_SUPER7);
        roles.add(IResearchRole.IRESEARCH_SUPER_ADMIN);
        return roles;
    }

    /**
     * This is the callback to instantiate the Spring application context.
     * This method defines the set of configuration classes used by the Spring framework.
     */
    @Override
    protected AnnotationConfigApplicationContext createApplicationContext() {
        // Delegates so the instance path and the static registration use identical configuration.
        return createApplicationContextStatic();
    }

    private static AnnotationConfigApplicationContext createApplicationContextStatic() {
        // Registers ten configuration classes, including TakeCaseActionConf, alongside the
        // request-action, results, due-date, messaging, storage and alert configs.
        return new AnnotationConfigApplicationContext(
                new Class[]{DBConfig.class, TakeRequestActionConf.class,
                        S3Conf.class, UpdateResearchResultsConf.class,
                        CountryDueDateConf.class, TakeCaseActionConf.class,
                        SNSConf.class, SQSConf.class, ApplicationDataConf.class,
                        AlertConf.class});
    }
}
