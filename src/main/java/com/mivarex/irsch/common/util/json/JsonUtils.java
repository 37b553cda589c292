package com.mivarex.irsch.common.util.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.OutputStream;

/**
 * JSON reading and writing with one shared Jackson mapper: unknown properties are ignored,
 * nulls are left out and dates are written as ISO strings (UTC).
 */
public class JsonUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    public <T> T deserializeJson(String json, Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }

    public String serializeAsJsonString(Object value) throws JsonProcessingException {
        return MAPPER.writeValueAsString(value);
    }

    public void writeToJsonStream(Object value, OutputStream outputStream) throws IOException {
        outputStream.write(MAPPER.writeValueAsBytes(value));
        outputStream.flush();
    }
}
