/*
 * Spring configuration that builds the single SqsClient bean for the configured region and hands
 * out the event queue URL, with both values read from properties or environment and falling back
 * to defaults.
 */
package com.mivarex.irsch.awscommon.conf;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sqs.SqsClient;
import software.amazon.awssdk.services.sqs.SqsClientBuilder;

@Configuration
public class SQSConf {

    @Value("${SQS_ENDPOINT_URL:}")
    private String endpointUrl;

    @Value("${EVENT_QUEUE_URL:}")
    private String eventQueueUrl;

    @Value("${AWS_REGION:us-east-1}")
    private String region;

    /**
     * Spring calls close on shutdown, which releases the client's connections.
     */
    @Bean(destroyMethod = "close")
    public SqsClient sqsClient() {
        SqsClientBuilder builder = SqsClient.builder().region(Region.of(region));
        // A blank or unset SQS_ENDPOINT_URL keeps the SDK's regional endpoint; a set value must
        // parse as a URI or bean creation fails.
        if (StringUtils.isNotBlank(endpointUrl)) {
            builder.endpointOverride(URI.create(endpointUrl));
        }
        return builder.build();
    }

    /**
     * @return the queue this function consumes
     */
    public String getEventQueueUrl() {
        return eventQueueUrl;
    }
}
