/*
 * Forwards a POST with a UTF-8 string body to the given URL and returns the response body as a
 * string, whatever the status code. Query parameters are URL-encoded and appended to the URL, and
 * caller headers are copied except those in RESTRICTED_HEADERS.
 */
package com.mivarex.irsch.services.impl;

import com.mivarex.irsch.services.intfc.DarwinService;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Forwards a POST to the Darwin API.
 */
public class DarwinServiceImpl implements DarwinService {

    /** Headers java.net.http.HttpClient sets itself and refuses from the caller. */
    private static final Set<String> RESTRICTED_HEADERS = Set.of("host", "connection", "content-length", "expect",
            "upgrade");

    /**
     * One client is created per service instance and reused for every request.
     */
    private final HttpClient httpClient = HttpClient.newHttpClient();

    @Override
    public String makePostRequest(String url, Integer timeoutSecs, Map<String, Object> queryParameters,
            Map<String, String> headers, String body) throws IOException, InterruptedException {
        String target = url;
        // A null or empty map leaves the URL unchanged. For example, {a=1, b="x y"} gives
        // url?a=1&b=x+y, because URLEncoder encodes a space as '+'. Values pass through
        // String.valueOf, so a null value is sent as "null".
        if (queryParameters != null && !queryParameters.isEmpty()) {
            target += "?" + queryParameters.entrySet().stream()
                    .map(e -> encode(e.getKey()) + "=" + encode(String.valueOf(e.getValue())))
                    .collect(Collectors.joining("&"));
        }
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(target))
                .timeout(Duration.ofSeconds(timeoutSecs))
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
        headers.forEach((name, value) -> {
            // The header name is lowercased before the lookup, so "Host" or "Content-Length" is
            // dropped as well.
            if (!RESTRICTED_HEADERS.contains(name.toLowerCase())) {
                builder.header(name, value);
            }
        });
        // send blocks until the reply arrives. The status is not checked, so an error reply's body
        // is returned like any other.
        return httpClient.send(builder.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
