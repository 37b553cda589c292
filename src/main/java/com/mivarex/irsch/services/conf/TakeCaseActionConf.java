/*
 * Registers the TakeCaseActionService bean as a TakeCaseActionServiceImpl.
 */
package com.mivarex.irsch.services.conf;

import com.mivarex.irsch.services.impl.TakeCaseActionServiceImpl;
import com.mivarex.irsch.services.intfc.TakeCaseActionService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TakeCaseActionConf {

    @Bean
    public TakeCaseActionService takeCaseActionService() {
        // Built with no arguments, and Spring keeps one shared instance for the context.
        return new TakeCaseActionServiceImpl();
    }
}
