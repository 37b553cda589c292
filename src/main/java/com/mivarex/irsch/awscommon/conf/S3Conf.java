package com.mivarex.irsch.awscommon.conf;

import org.springframework.context.annotation.Configuration;

/**
 * Listed in the handlers' contexts; no job here uses a bean of its own.
 */
@Configuration
public class S3Conf {
}
