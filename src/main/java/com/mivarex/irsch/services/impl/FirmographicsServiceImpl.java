/*
 * Fetches the firmographics record of one DUNS with a blocking GET and maps it to
 * FirmographicsDataResponse. A 404 becomes LambdaNotFoundException and any other status besides
 * 200 becomes LambdaProcessingException. Only a 200 body is deserialized.
 */
package com.mivarex.irsch.services.impl;

import com.mivarex.irsch.bom.firmographics.FirmographicsDataResponse;
import com.mivarex.irsch.common.constants.FirmographicsVersionType;
import com.mivarex.irsch.common.exception.LambdaNotFoundException;
import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.common.util.json.JsonUtils;
import com.mivarex.irsch.services.intfc.FirmographicsService;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * Reads company data of a DUNS from the firmographics data API.
 */
public class FirmographicsServiceImpl implements FirmographicsService {

    /**
     * Base of every request path, which is apiUrl + "/" + the encoded duns, so a trailing slash
     * here would produce a double slash.
     */
    private final String apiUrl;
    private final HttpClient httpClient = HttpClient.newHttpClient();
    private final JsonUtils jsonUtils = new JsonUtils();

    public FirmographicsServiceImpl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    @Override
    public FirmographicsDataResponse getFirmographicsData(String duns, FirmographicsVersionType versionType)
            throws IOException, InterruptedException {
        // Example: apiUrl "api" and duns "12 34" give "api/12+34?version=" followed by
        // versionType.getVersion().
        URI uri = URI.create(apiUrl + "/" + URLEncoder.encode(duns, StandardCharsets.UTF_8) + "?version="
                + versionType.getVersion());
        HttpResponse<String> reply = httpClient.send(HttpRequest.newBuilder(uri).GET().build(),
                HttpResponse.BodyHandlers.ofString());
        // The 404 check comes before the general non-200 check so that a missing DUNS gets its own
        // not-found exception.
        if (reply.statusCode() == 404) {
            throw new LambdaNotFoundException("No firmographics data for duns " + duns);
        }
        if (reply.statusCode() != 200) {
            throw new LambdaProcessingException("Firmographics data API answered " + reply.statusCode());
        }
        return jsonUtils.deserializeJson(reply.body(), FirmographicsDataResponse.class);
    }
}
