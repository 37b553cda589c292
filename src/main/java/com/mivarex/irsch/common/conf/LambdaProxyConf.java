/*
 * Exposes two settings read through Spring placeholders: a response log size that defaults to 100
 * and a team-list flag that defaults to false. Both stay null-free unless the environment supplies
 * a value that doesn't convert.
 */
package com.mivarex.irsch.common.conf;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LambdaProxyConf {

    @Value("${MAX_RESPONSE_LOG_SIZE:100}")
    private Integer maxResponseLogSize;

    @Value("${TEAM_LIST_FROM_IDAAS:false}")
    private Boolean getTeamListFromIDAAS;

    public Integer getMaxResponseLogSize() {
        return maxResponseLogSize;
    }

    public Boolean getGetTeamListFromIDAAS() {
        return getTeamListFromIDAAS;
    }
}
