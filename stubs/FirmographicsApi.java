/*
 * STAND-IN for the firmographics data API (company data by DUNS, an outside service): a JDK HttpServer
 * answering GET /firmographics/{duns} with the company of that DUNS in stubs/firmographics.json, and 404
 * for an unknown DUNS. The query string (version=UI) is accepted and not used.
 *
 * Run (JDK single-file launch): java -cp <classes and dependencies> stubs/FirmographicsApi.java [port, default 8092]
 */
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public class FirmographicsApi {

    private static final String PATH = "/firmographics/";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8092, Path.of("stubs/firmographics.json"));
        System.out.println("Firmographics API stand-in listening on http://localhost:" + server.getAddress().getPort() + "/firmographics");
    }

    /** Starts the server on localhost (port 0: a free port) serving the companies of the data file. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        JsonNode companies = new ObjectMapper().readTree(dataFile.toFile());
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(PATH, exchange -> {
            String duns = exchange.getRequestURI().getPath().substring(PATH.length());
            JsonNode company = companies.get(duns);
            if (!"GET".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "{\"error\":\"method not allowed\"}");
            } else if (company == null) {
                reply(exchange, 404, "{\"error\":\"unknown duns " + duns + "\"}");
            } else {
                reply(exchange, 200, company.toString());
            }
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
