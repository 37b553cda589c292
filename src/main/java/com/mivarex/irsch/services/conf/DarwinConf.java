/*
 * Reads the Darwin proxy's path prefix, destination and timeout from properties, each with a
 * default so startup needs none of them, and registers the DarwinService bean.
 */
package com.mivarex.irsch.services.conf;

import com.mivarex.irsch.services.impl.DarwinServiceImpl;
import com.mivarex.irsch.services.intfc.DarwinService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DarwinConf {

    @Value("${DARWIN_PROXY_API_PATH:/darwinproxy}")
    private String darwinProxyApiPath;

    @Value("${DARWIN_PROXY_DEST_URL:http://localhost:8091}")
    private String darwinProxyDestUrl;

    /**
     * Spring converts the property text to Integer at startup, and text that is not a whole number
     * stops the context from starting.
     */
    @Value("${DARWIN_PROXY_TIMEOUT_SECS:30}")
    private Integer darwinProxyTimeoutSecs;

    @Bean
    public DarwinService darwinService() {
        return new DarwinServiceImpl();
    }

    /**
     * @return the path prefix of the proxy's API; the rest of the path is forwarded
     */
    public String getDarwinProxyApiPath() {
        return darwinProxyApiPath;
    }

    public String getDarwinProxyDestUrl() {
        return darwinProxyDestUrl;
    }

    public Integer getDarwinProxyTimeoutSecs() {
        return darwinProxyTimeoutSecs;
    }
}
