/*
 * Registers the SchedBDRSCheckService bean as a BDRSServiceImpl built with the resend minutes, and
 * imports BDRSConf so its beans join this context.
 */
package com.mivarex.irsch.services.conf;

import com.mivarex.irsch.bdrs.conf.BDRSConf;
import com.mivarex.irsch.services.impl.BDRSServiceImpl;
import com.mivarex.irsch.services.intfc.SchedBDRSCheckService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(BDRSConf.class)
public class BDRSchedCheckConf {

    /** Minutes after which an unanswered BDRS request is sent again. */
    @Value("${BDRS_RESEND_MINUTES:60}")
    private int bdrsResendMinutes;

    @Bean
    public SchedBDRSCheckService schedBDRSCheckService() {
        // The field is injected before Spring calls this method, so without BDRS_RESEND_MINUTES
        // the service gets 60.
        return new BDRSServiceImpl(bdrsResendMinutes);
    }
}
