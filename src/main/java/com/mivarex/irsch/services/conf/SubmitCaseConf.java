/*
 * Registers the SubmitCaseService bean as a SubmitCaseServiceImpl.
 */
package com.mivarex.irsch.services.conf;

import com.mivarex.irsch.services.impl.SubmitCaseServiceImpl;
import com.mivarex.irsch.services.intfc.SubmitCaseService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SubmitCaseConf {

    @Bean
    public SubmitCaseService submitCaseService() {
        // Built with no arguments, and Spring keeps one instance for the context.
        return new SubmitCaseServiceImpl();
    }
}
