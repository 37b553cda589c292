package com.mivarex.irsch.refdata.conf;

import org.springframework.context.annotation.Configuration;

/**
 * Listed in the handlers' contexts; no job here uses a bean of its own.
 */
@Configuration
public class TimezoneConf {
}
