/*
 * Registers one Alert as a Spring bean, so components get it injected instead of each building its
 * own.
 */
package com.mivarex.irsch.common.conf;

import com.mivarex.irsch.common.alert.Alert;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AlertConf {

    @Bean
    public Alert alert() {
        return new Alert();
    }
}
