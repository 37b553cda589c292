/*
 * Registers the UpdateResearchResultsService bean as an UpdateCaseServiceImpl.
 */
package com.mivarex.irsch.services.conf;

import com.mivarex.irsch.services.impl.UpdateCaseServiceImpl;
import com.mivarex.irsch.services.intfc.UpdateResearchResultsService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class UpdateResearchResultsConf {

    @Bean
    public UpdateResearchResultsService updateResearchResultsService() {
        // This is a separate instance from the UpdateGetNextService bean of the same class, so the
        // two share no instance fields.
        return new UpdateCaseServiceImpl();
    }
}
