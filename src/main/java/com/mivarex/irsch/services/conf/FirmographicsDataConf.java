/*
 * Registers the FirmographicsService bean, built with the API URL from FIRMOGRAPHICS_API_URL or
 * its default.
 */
package com.mivarex.irsch.services.conf;

import com.mivarex.irsch.services.impl.FirmographicsServiceImpl;
import com.mivarex.irsch.services.intfc.FirmographicsService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FirmographicsDataConf {

    @Value("${FIRMOGRAPHICS_API_URL:http://localhost:8092/firmographics}")
    private String firmographicsApiUrl;

    @Bean
    public FirmographicsService firmographicsService() {
        // The URL is handed over once at construction, so a changed property takes effect only
        // when the context is built again.
        return new FirmographicsServiceImpl(firmographicsApiUrl);
    }
}
