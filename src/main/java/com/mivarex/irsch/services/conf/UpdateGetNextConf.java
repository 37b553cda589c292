/*
 * Registers the UpdateGetNextService bean as an UpdateCaseServiceImpl.
 */
package com.mivarex.irsch.services.conf;

import com.mivarex.irsch.services.impl.UpdateCaseServiceImpl;
import com.mivarex.irsch.services.intfc.UpdateGetNextService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class UpdateGetNextConf {

    @Bean
    public UpdateGetNextService updateGetNextService() {
        // UpdateResearchResultsConf builds a separate UpdateCaseServiceImpl, so the two beans
        // share no instance fields.
        return new UpdateCaseServiceImpl();
    }
}
