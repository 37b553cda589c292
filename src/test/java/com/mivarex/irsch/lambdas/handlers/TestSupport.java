package com.mivarex.irsch.lambdas.handlers;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.LambdaLogger;
import com.amazonaws.services.lambda.runtime.RequestStreamHandler;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import software.amazon.awssdk.services.sqs.SqsClient;
import software.amazon.awssdk.services.sqs.model.QueueAttributeName;

/**
 * Test helpers: a fresh schema per test class (each runs in a JVM of its own, as a Lambda container runs one
 * handler), rows, API Gateway events, and calling a handler as the Lambda host does.
 */
final class TestSupport {

    /**
     * One mapper shared by every test class.
     */
    static final ObjectMapper JSON = new ObjectMapper();
    static JdbcTemplate db;
    static SqsClient sqs;

    /**
     * body is the handler's body string parsed again as JSON.
     */
    record Reply(int status, JsonNode body, JsonNode headers) {
    }

    private TestSupport() {
    }

    /** Creates the schema afresh with the tables and reference rows, and points the handlers at it. */
    static JdbcTemplate freshSchema(String schema) throws Exception {
        // Drops with CASCADE so leftover tables from an earlier run go too.
        String url = "jdbc:postgresql://localhost:5432/irsch";
        new JdbcTemplate(new DriverManagerDataSource(url, "postgres", ""))
                .execute("DROP SCHEMA IF EXISTS " + schema + " CASCADE; CREATE SCHEMA " + schema);
        // currentSchema puts schema.sql's tables, and every handler connection, in this schema.
        url += "?currentSchema=" + schema;
        db = new JdbcTemplate(new DriverManagerDataSource(url, "postgres", ""));
        db.execute(Files.readString(Path.of("src/main/resources/db/schema.sql")));
        // Each setUp calls this before building its handler, so DB_URL is already set.
        System.setProperty("DB_URL", url);
        return db;
    }

    /** A user with an open UI login session whose token (jti) is his login key. */
    static int user(String loginKey, String company) {
        int id = db.queryForObject("INSERT INTO rsch_usr (login_key, email, company_nme) VALUES (?, ?, ?) "
                + "RETURNING rsch_usr_id", Integer.class, loginKey, loginKey + "@example.com", company);
        // The session token equals the login key, so an event's jti finds this session.
        db.update("INSERT INTO login_session (rsch_usr_id, session_token, user_type) VALUES (?, ?, 'UI')", id, loginKey);
        return id;
    }

    static void teamMember(int userId, int teamId, int localAdminInd) {
        // localAdminInd 1 makes the user a local admin of the team.
        db.update("INSERT INTO team_member VALUES (?, ?, ?)", userId, teamId, localAdminInd);
    }

    static int request(int submitterId) {
        return db.queryForObject("INSERT INTO rsch_reqs (rsch_usr_id, reqs_ext_status_cd) VALUES (?, 1) "
                + "RETURNING rsch_reqs_id", Integer.class, submitterId);
    }

    /** A NEW case of the request, due in the given days. */
    static int fileCase(int requestId, String duns, String country, int teamId, int dueDays) {
        // Internal status 1 and due now plus dueDays; closed_dt and assignee are left NULL.
        return db.queryForObject("INSERT INTO subj_rsch (rsch_reqs_id, duns, subj_nme, ctry_cd, curr_rsch_team_id, "
                + "rsch_int_status_cd, due_dt) VALUES (?, ?, ?, ?, ?, 1, now() + make_interval(days => ?)) "
                + "RETURNING subj_rsch_id", Integer.class, requestId, duns, "Company " + duns, country, teamId, dueDays);
    }

    /** An API Gateway proxy event: body (a JSON string or an object) for POST, query for GET; a caller with groups. */
    static String event(String method, Object body, Map<String, String> query, String loginKey, String... groups)
            throws Exception {
        // A null loginKey gives an event with no requestContext at all.
        return event(method, body, query, loginKey == null ? null
                : Map.of("jti", loginKey, "loginKey", loginKey, "groups", groups));
    }

    /** An API Gateway proxy event of the caller whose login token holds the principal's claims. */
    static String event(String method, Object body, Map<String, String> query, Map<String, Object> principal)
            throws Exception {
        ObjectNode event = JSON.createObjectNode().put("httpMethod", method).put("path", "/test");
        if (body != null) {
            event.put("body", body instanceof String ? (String) body : JSON.writeValueAsString(body));
        }
        if (query != null) {
            event.set("queryStringParameters", JSON.valueToTree(query));
        }
        if (principal != null) {
            // principalId is the claims as a JSON string, not a nested object.
            event.putObject("requestContext").putObject("authorizer").put("principalId", JSON.writeValueAsString(principal));
        }
        return event.toString();
    }

    static Reply call(RequestStreamHandler handler, String event) throws Exception {
        JsonNode reply = JSON.readTree(invoke(handler, event));
        // Expects statusCode and a body whose text is JSON; a reply without a body fails here.
        return new Reply(reply.get("statusCode").asInt(), JSON.readTree(reply.get("body").asText()), reply.get("headers"));
    }

    /** What the handler wrote for the event. */
    static String invoke(RequestStreamHandler handler, String event) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        invoke(handler, event, out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Calls the handler with the event; what it wrote stays in out even when it throws. */
    static void invoke(RequestStreamHandler handler, String event, OutputStream out) throws Exception {
        handler.handleRequest(new ByteArrayInputStream(event.getBytes(StandardCharsets.UTF_8)), out, context());
    }

    static Context context() {
        LambdaLogger logger = (LambdaLogger) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
                new Class<?>[] {LambdaLogger.class}, (proxy, method, args) -> {
                    // The logger is called with either a String or a byte[].
                    System.err.println(args[0] instanceof byte[] ? new String((byte[]) args[0]) : args[0]);
                    return null;
                });
        // Methods returning int answer 0, getLogger the logger, and all others "test". A method
        // with another return type would throw ClassCastException.
        return (Context) Proxy.newProxyInstance(TestSupport.class.getClassLoader(), new Class<?>[] {Context.class},
                (proxy, method, args) -> method.getName().equals("getLogger") ? logger
                        : method.getReturnType() == int.class ? 0 : "test");
    }

    /** Runs the action and answers what it wrote to stderr (where the log goes). */
    static String stderrOf(ThrowingRunnable action) throws Exception {
        // stderr is restored in finally, so a throwing action does not leave it captured.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    /** Starts the SQS stand-in in-process with the queues and points SQS_ENDPOINT_URL at it; answers their URLs. */
    @SuppressWarnings("unchecked")
    static List<String> startSqs(String... queues) throws Exception {
        // Looked up by name at run time.
        List<String> urls = (List<String>) Class.forName("SqsServer").getMethod("start", int.class, String[].class)
                .invoke(null, 0, queues);
        URI endpoint = URI.create(urls.get(0)).resolve("/");
        System.setProperty("SQS_ENDPOINT_URL", endpoint.toString());
        sqs = SqsClient.builder().endpointOverride(endpoint).build();
        return urls;
    }

    /** Messages in the queue, visible or not. */
    static int messagesIn(String queueUrl) {
        // Visible plus in-flight, so a message received but not deleted still counts.
        Map<QueueAttributeName, String> attrs = sqs.getQueueAttributes(b -> b.queueUrl(queueUrl).attributeNames(
                QueueAttributeName.APPROXIMATE_NUMBER_OF_MESSAGES,
                QueueAttributeName.APPROXIMATE_NUMBER_OF_MESSAGES_NOT_VISIBLE)).attributes();
        return attrs.values().stream().mapToInt(Integer::parseInt).sum();
    }
}
