/*
 * Registers the RetrieveRequestSummaryService bean as a RetrieveRequestSummaryServiceImpl.
 */
package com.mivarex.irsch.services.conf;

import com.mivarex.irsch.services.impl.RetrieveRequestSummaryServiceImpl;
import com.mivarex.irsch.services.intfc.RetrieveRequestSummaryService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RetrieveRequestSummaryConf {

    @Bean
    public RetrieveRequestSummaryService retrieveRequestSummaryService() {
        // Built with no arguments, and Spring keeps this one instance for the whole context.
        return new RetrieveRequestSummaryServiceImpl();
    }
}
