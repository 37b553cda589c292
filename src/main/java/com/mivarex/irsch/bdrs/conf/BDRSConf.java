package com.mivarex.irsch.bdrs.conf;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

import software.amazon.awssdk.services.sqs.SqsClient;

/**
 * Sends BDRS requests to the BDRS request queue (uses the SqsClient of SQSConf).
 */
@Configuration
public class BDRSConf {

    @Value("${BDRS_REQUEST_QUEUE_URL:}")
    private String bdrsRequestQueueUrl;

    @Autowired
    private SqsClient sqsClient;

    public void sendBDRSRequest(String messageBody) {
        sqsClient.sendMessage(builder -> builder.queueUrl(bdrsRequestQueueUrl).messageBody(messageBody));
    }
}
