package com.mivarex.irsch.lambdas.handlers;

import com.mivarex.irsch.awscommon.conf.S3Conf;
import com.mivarex.irsch.awscommon.conf.SNSConf;
import com.mivarex.irsch.awscommon.conf.SQSConf;
import com.mivarex.irsch.bdrs.conf.BDRSConf;
import com.mivarex.irsch.bom.BatchResearchRequestEntry;
import com.mivarex.irsch.bom.SubmitCaseRequest;
import com.mivarex.irsch.bom.SubmitCaseResponse;
import com.mivarex.irsch.common.conf.AlertConf;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.common.exception.LambdaDuplicateRequestException;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.database.conf.DBConfig;
import com.mivarex.irsch.lambdas.service.SubmitCaseLambdaService;
import com.mivarex.irsch.refdata.conf.ApplicationDataConf;
import com.mivarex.irsch.refdata.conf.CountryDueDateConf;
import com.mivarex.irsch.refdata.conf.TimezoneConf;
import com.mivarex.irsch.services.conf.FirmographicsDataConf;
import com.mivarex.irsch.services.conf.SubmitCaseConf;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.workflow.conf.RoutingRulesConf;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Generic lambda function to accept a new internal research request.
 *
 */

public class SubmitCaseHandler extends SecureHandler {
    protected final static Logger logger = LoggerFactory.getLogger(SubmitCaseHandler.class);

    static {
        // Registers this class's context factory when the class loads.
        initializeInstanceHandler(SubmitCaseHandler::createApplicationContextStatic);
    }

    private SubmitCaseLambdaService service = new SubmitCaseLambdaService();

    @Override
    public String  handlePostRequest(RequestContext requestContext) throws Exception {

        String body = requestContext.getBody();
        final SubmitCaseRequest request = jsonUtils.deserializeJson(body, SubmitCaseRequest.class);
        // With no batch request id, the same body is parsed a second time as a
        // BatchResearchRequestEntry and attached to the request.
        if (request.getBatchRequestId() == null) {
            final BatchResearchRequestEntry origRequest = jsonUtils.deserializeJson(body, BatchResearchRequestEntry.class);
            request.setBatchResearchRequest(origRequest);
        }

        // determine whether the request can be in a queue and therefore needs to be marked when processed
        boolean isQueueBased = false;
        // The request counts as queue-based only when both the message id and the receipt handle
        // are non-empty.
        if (!StringUtils.isEmpty(requestContext.getMessageId()) && !StringUtils.isEmpty(requestContext.getMessageReceiptHandle())) {
            isQueueBased = true;
        }

        try {
            SubmitCaseResponse response = service.doService(request, requestContext);

            // The message is marked complete only after the service succeeds, so a failure before
            // this point leaves it on the queue.
            if (isQueueBased) {
                logger.info("Request was successfully processed so delete message from queue: messageId#" + requestContext.getMessageId()
                        + " messageReceiptHandle=" + requestContext.getMessageReceiptHandle());
                service.markEventComplete(requestContext);
            }
            return jsonUtils.serializeAsJsonString(response);
        } catch (LambdaValidationException | LambdaDuplicateRequestException e) {
            // validation errors and duplicates are removed from the queue before rethrowing
            if (isQueueBased) {
                logger.info("Request was processed with validation error or duplicate request so delete message from queue: messageId#" + requestContext.getMessageId()
                        + " messageReceiptHandle=" + requestContext.getMessageReceiptHandle());
                // A redelivery would fail the same way, so the message is removed before the
                // exception is rethrown.
                service.markEventComplete(requestContext);
            }
            throw e;
        } catch (Exception e) {
            // Any other failure leaves the message on the queue so it can be delivered again.
            if (isQueueBased) {
                logger.warn("Do not delete message from queue because not successfully processed: messageId#" + requestContext.getMessageId()
                        + " messageReceiptHandle=" + requestContext.getMessageReceiptHandle());
            }
            throw e;
        }
    }

    /**
     * This is the callback to instantiate the Spring application context.
     * This method defines the set of configuration classes used by the Spring framework.
     */
    @Override
    protected AnnotationConfigApplicationContext createApplicationContext() {
        return createApplicationContextStatic();
    }

    /**
     * This is static so the class initializer can reference it. Each call builds a new context
     * from these configuration classes.
     */
    public static AnnotationConfigApplicationContext createApplicationContextStatic() {
        return new AnnotationConfigApplicationContext(
                new Class[]{DBConfig.class, SubmitCaseConf.class, AlertConf.class,
                        RoutingRulesConf.class, S3Conf.class, SNSConf.class, BDRSConf.class,
                        SQSConf.class, FirmographicsDataConf.class, ApplicationDataConf.class,
                        TimezoneConf.class, CountryDueDateConf.class});
    }

    /**
     * Only the US Super7 submitter role may submit.
     */
    @Override
    public List<IResearchRole> getValidRolesForHandler() {
        List<IResearchRole> roles = new ArrayList<>();
        roles.add(IResearchRole.IRESEARCH_SUBMITTER_US_SUPER7);
        return roles;
    }
}
