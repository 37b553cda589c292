/*
 * Checks that the Darwin proxy handler forwards a POST under /darwinproxy to a local stub server
 * and returns the stub's answer, and that a call on any other path gets a 500 and logs a
 * configuration error. The stub is started by reflection on a free port, and DARWIN_PROXY_DEST_URL
 * is pointed at it before the handler is built. The stub's reply carries the method, path, query,
 * body and headers it received, so each assertion compares one part of what was forwarded with
 * what was sent.
 */
package com.mivarex.irsch.lambdas.handlers;

import static com.mivarex.irsch.lambdas.handlers.TestSupport.call;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.event;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivarex.irsch.lambdas.handlers.TestSupport.Reply;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DarwinProxyHandlerTest {

    /**
     * Builds the event through TestSupport.event, then sets the path and replaces the headers with
     * a caller header, a Host and a Content-Length. The later assertions expect the caller header
     * to reach the stub and the Host to be replaced by the stub's own address.
     */
    static String post(String path) throws Exception {
        ObjectNode event = (ObjectNode) TestSupport.JSON.readTree(event("POST", "{\"duns\":\"804735132\"}",
                Map.of("name", "Gorman & Sons", "n", "1"), "sub", "IRESEARCH_SUBMITTER_US_SUPER7"));
        event.put("path", path).putObject("headers").put("X-Caller", "tester").put("Host", "api.example.com")
                .put("Content-Length", "99");
        return event.toString();
    }

    @Test
    void forwardsThePostAndAnswersWhatDarwinAnswered() throws Exception {
        TestSupport.freshSchema("test_darwin_proxy");
        TestSupport.user("sub", null);
        // DarwinApi is looked up by name and started on port 0, so the system picks a free port,
        // which is then read back from getAddress.
        HttpServer darwin = (HttpServer) Class.forName("DarwinApi").getMethod("start", int.class).invoke(null, 0);
        System.setProperty("DARWIN_PROXY_DEST_URL", "http://localhost:" + darwin.getAddress().getPort() + "/darwin");
        DarwinProxyHandler handler = new DarwinProxyHandler();

        Reply reply = call(handler, post("/darwinproxy/v1/match"));
        String[] outside = new String[1];
        // Uses invoke rather than call so the raw output string is kept for the status check,
        // while stderrOf collects what the handler logs during the call.
        String log = TestSupport.stderrOf(() -> outside[0] = TestSupport.invoke(handler, post("/other/v1/match")));

        assertEquals(200, reply.status());
        JsonNode echo = reply.body();
        assertEquals("POST", echo.get("method").asText());
        assertEquals("/darwin/v1/match", echo.get("path").asText());
        String query = echo.get("query").asText();
        // Expects the space to be sent as + and the & inside the value as %26. The separate check
        // for & proves both parameters were joined into one query.
        assertTrue(query.contains("name=Gorman+%26+Sons") && query.contains("n=1") && query.contains("&"), query);
        assertEquals("{\"duns\":\"804735132\"}", echo.get("body").asText());
        // The header is looked up as X-caller, the spelling under which it appears in the stub's
        // reply, not the spelling that was sent.
        assertEquals("tester", echo.at("/headers/X-caller").asText());
        assertTrue(echo.at("/headers/Host").asText().startsWith("localhost:"), echo.toString());
        assertTrue(outside[0].contains("\"statusCode\":500"), outside[0]);
        assertTrue(log.contains("Invalid darwinproxy API configuration"), log);
    }
}
