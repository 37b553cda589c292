/*
 * Registers the BDRSResponseService bean as a BDRSServiceImpl.
 */
package com.mivarex.irsch.services.conf;

import com.mivarex.irsch.services.impl.BDRSServiceImpl;
import com.mivarex.irsch.services.intfc.BDRSResponseService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BDRSResponseConf {

    @Bean
    public BDRSResponseService bdrsResponseService() {
        // Built with 0, where BDRSchedCheckConf passes the configured resend minutes to the same
        // constructor.
        return new BDRSServiceImpl(0);
    }
}
