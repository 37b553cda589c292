package com.mivarex.irsch.services.intfc;

import java.io.IOException;
import java.util.Map;

/**
 * Outbound HTTP for the Darwin proxy; failures surface as the declared checked exceptions.
 */
public interface DarwinService {

    /**
     * Posts the body to the url with the query parameters and headers, and answers the body of the reply.
     */
    String makePostRequest(String url, Integer timeoutSecs, Map<String, Object> queryParameters,
            Map<String, String> headers, String body) throws IOException, InterruptedException;
}
