/*
 * Checks the firmographics handler against a stub API that serves stubs/firmographics.json. A
 * known DUNS returns its company data, an unknown DUNS gives 404, and a request without a duns
 * parameter gives 400 with an error message.
 */
package com.mivarex.irsch.lambdas.handlers;

import static com.mivarex.irsch.lambdas.handlers.TestSupport.call;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.event;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mivarex.irsch.lambdas.handlers.TestSupport.Reply;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FirmographicsDataHandlerTest {

    @Test
    void answersCompanyDataOfTheDuns() throws Exception {
        TestSupport.freshSchema("test_firmographics");
        TestSupport.user("sub", null);
        // The stub is started by reflection on port 0 with the JSON file, and
        // FIRMOGRAPHICS_API_URL is set to its address before the handler is built and called.
        HttpServer api = (HttpServer) Class.forName("FirmographicsApi").getMethod("start", int.class, Path.class)
                .invoke(null, 0, Path.of("stubs/firmographics.json"));
        System.setProperty("FIRMOGRAPHICS_API_URL", "http://localhost:" + api.getAddress().getPort() + "/firmographics");
        FirmographicsDataHandler handler = new FirmographicsDataHandler();

        Reply known = call(handler, event("GET", null, Map.of("duns", "214567885"), "sub", "IRESEARCH_SUBMITTER_US_SUPER7"));
        Reply unknown = call(handler, event("GET", null, Map.of("duns", "1"), "sub", "IRESEARCH_SUBMITTER_US_SUPER7"));
        // The parameter is spelled dunz, so duns is absent and the missing-parameter path is
        // taken.
        Reply missing = call(handler, event("GET", null, Map.of("dunz", "1"), "sub", "IRESEARCH_SUBMITTER_US_SUPER7"));

        assertEquals(200, known.status());
        assertEquals("Hollow Oak Textiles Ltd", known.body().get("businessName").asText());
        assertEquals("GB", known.body().get("countryCode").asText());
        assertEquals(404, unknown.status());
        assertEquals(400, missing.status());
        assertEquals("Missing required parameter duns", missing.body().at("/errorResponse/errorMessage").asText());
    }
}
