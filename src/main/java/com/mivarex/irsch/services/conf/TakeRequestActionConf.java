/*
 * Registers the TakeRequestActionService bean as a TakeRequestActionServiceImpl.
 */
package com.mivarex.irsch.services.conf;

import com.mivarex.irsch.services.impl.TakeRequestActionServiceImpl;
import com.mivarex.irsch.services.intfc.TakeRequestActionService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TakeRequestActionConf {

    @Bean
    public TakeRequestActionService takeRequestActionService() {
        // Built with no arguments, and Spring keeps one shared instance for the whole context.
        return new TakeRequestActionServiceImpl();
    }
}
