/*
 * Registers two RetrieveCaseService beans from one class that differ only in the constructor flag.
 */
package com.mivarex.irsch.services.conf;

import com.mivarex.irsch.services.impl.RetrieveCaseServiceImpl;
import com.mivarex.irsch.services.intfc.RetrieveCaseService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RetrieveCaseConf {

    @Bean
    public RetrieveCaseService retrieveCaseService() {
        // With two beans of this type, injection by type alone is ambiguous, so a qualifier or the
        // bean name must pick one.
        return new RetrieveCaseServiceImpl(false);
    }

    /**
     * The same selection of cases, answered as counts by status.
     */
    @Bean
    public RetrieveCaseService retrieveCaseSummaryService() {
        return new RetrieveCaseServiceImpl(true);
    }
}
