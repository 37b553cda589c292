/*
 * Registers the RecordLoginService bean as a RecordLoginServiceImpl built with no arguments.
 */
package com.mivarex.irsch.services.conf;

import com.mivarex.irsch.services.impl.RecordLoginServiceImpl;
import com.mivarex.irsch.services.intfc.RecordLoginService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RecordLoginConf {

    @Bean
    public RecordLoginService recordLoginService() {
        // Spring calls this once and shares the single instance wherever RecordLoginService is
        // injected.
        return new RecordLoginServiceImpl();
    }
}
