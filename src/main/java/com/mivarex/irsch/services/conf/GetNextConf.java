/*
 * Registers the GetNextService bean as a GetNextServiceImpl.
 */
package com.mivarex.irsch.services.conf;

import com.mivarex.irsch.services.impl.GetNextServiceImpl;
import com.mivarex.irsch.services.intfc.GetNextService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GetNextConf {

    @Bean
    public GetNextService getNextService() {
        // This is a separate instance from the AutoAssignService bean that AutoAssignConf builds
        // from the same class.
        return new GetNextServiceImpl();
    }
}
