/*
 * Exposes two session settings read through Spring placeholders: an inactivity limit in minutes,
 * defaulting to 30, and a flag for checking the session, defaulting to true.
 */
package com.mivarex.irsch.common.conf;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SecureHandlerConf {

    @Value("${SESSION_INACTIVE_MINUTES:30}")
    private Integer sessionInactiveMinutes;

    @Value("${SESSION_SERVICE_CHECK:true}")
    private Boolean sessionServiceCheck;

    public Integer getSessionInactiveMinutes() {
        return sessionInactiveMinutes;
    }

    public Boolean getSessionServiceCheck() {
        return sessionServiceCheck;
    }
}
