/*
 * Registers the AutoAssignService bean, served by GetNextServiceImpl.
 */
package com.mivarex.irsch.services.conf;

import com.mivarex.irsch.services.impl.GetNextServiceImpl;
import com.mivarex.irsch.services.intfc.AutoAssignService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AutoAssignConf {

    @Bean
    public AutoAssignService autoAssignService() {
        // This is a separate instance from the one GetNextConf registers as GetNextService, so
        // their instance fields are not shared.
        return new GetNextServiceImpl();
    }
}
