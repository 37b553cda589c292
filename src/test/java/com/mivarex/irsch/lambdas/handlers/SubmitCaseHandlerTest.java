/*
 * Tests that the submission handler files a research request with one case per subject, refuses
 * bad or duplicate submissions, and works through a batch of queued submissions. One schema, queue
 * and handler are built once in setUp and shared by all tests. Each test therefore uses its own
 * request keys and DUNS numbers, except where a key is reused on purpose to cause a duplicate.
 * submit and subject build the API Gateway POST events that the handler receives. In the queue
 * test, messages pass from SQS into a Lambda-style Records event and are checked for deletion
 * afterwards.
 */
package com.mivarex.irsch.lambdas.handlers;

import static com.mivarex.irsch.lambdas.handlers.TestSupport.call;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.db;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.event;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.sqs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivarex.irsch.common.exception.LambdaProcessingException;
import com.mivarex.irsch.lambdas.handlers.TestSupport.Reply;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import software.amazon.awssdk.services.sqs.model.Message;

class SubmitCaseHandlerTest {

    /**
     * Group claim that submit puts in the caller's principal for every submission.
     */
    static final String SUBMITTER = "IRESEARCH_SUBMITTER_US_SUPER7";
    /**
     * Also published as the EVENT_QUEUE_URL system property before the handler is constructed.
     */
    static String queueUrl;
    static SubmitCaseHandler handler;

    @BeforeAll
    static void setUp() throws Exception {
        // Creates the schema and sets DB_URL before the handler exists, so both properties are in
        // place when the handler is constructed.
        TestSupport.freshSchema("test_submit_case");
        queueUrl = TestSupport.startSqs("submit-events").get(0);
        System.setProperty("EVENT_QUEUE_URL", queueUrl);
        // The login session token is "ann", matching the jti that submit puts in the event, so the
        // caller has an open session.
        TestSupport.user("ann", "Acme");
        handler = new SubmitCaseHandler();
    }

    /**
     * The subjects varargs become a JSON array, so submit("K3") sends an empty subjects list; the
     * own key also yields the reference name, for example "ref K1".
     */
    static String submit(String ownKey, Map<?, ?>... subjects) throws Exception {
        return event("POST", Map.of("researchRequest", Map.of("requestorOwnRequestKey", ownKey,
                "customerReferenceName", "ref " + ownKey, "subjects", subjects)), null, "ann", SUBMITTER);
    }

    /**
     * Map.of rejects nulls, so a subject that lacks a field has to be written out directly, as the
     * missing-DUNS case does.
     */
    static Map<String, Object> subject(String duns, String country) {
        return Map.of("duns", duns, "subjectName", "Company " + duns, "countryCode", country,
                "researchTypeCodes", List.of(1, 2));
    }

    @Test
    void filesTheRequestAndOneCasePerSubject() throws Exception {
        // Two subjects in different countries, so the filed cases can be compared for routing and
        // due dates.
        Reply reply = call(handler, submit("K1", subject("804735132", "US"), subject("690384571", "JP")));

        assertEquals(200, reply.status());
        int requestId = reply.body().get("researchRequestId").asInt();
        assertEquals(2, reply.body().get("subjectResearchIds").size());
        // In the expected string, JP went to team 3 and is due in 14 days, and US went to team 1
        // and is due in 3 days; both have status 1 and two research types. Days are the epoch
        // difference divided by 86400 and rounded, so a due date 13.99 days ahead reads 14.
        assertEquals(1, db.queryForObject("SELECT count(*) FROM rsch_reqs WHERE rsch_reqs_id = ? AND reqs_own_key = 'K1' "
                + "AND reqs_ext_status_cd = 1 AND orig_reqs_obj LIKE '%\"requestorOwnRequestKey\":\"K1\"%'",
                Integer.class, requestId));
        // country:team:status:days until due:research types
        assertEquals("JP:3:1:14:2,US:1:1:3:2", db.queryForObject("SELECT string_agg(concat_ws(':', ctry_cd, "
                + "curr_rsch_team_id, rsch_int_status_cd, round(extract(epoch FROM due_dt - now()) / 86400), "
                + "(SELECT count(*) FROM subj_rsch_type t WHERE t.subj_rsch_id = s.subj_rsch_id)), ',' ORDER BY ctry_cd) "
                + "FROM subj_rsch s WHERE rsch_reqs_id = ?", String.class, requestId));
    }

    @Test
    void refusesRequestsWithoutSubjectsOrDunsAndDuplicates() throws Exception {
        // Files K2 first so that the later K2 submission collides with it.
        assertEquals(200, call(handler, submit("K2", subject("1", "FR"))).status());

        // An empty subjects array is refused with 400.
        assertEquals(400, call(handler, submit("K3")).status());
        // A subject with only a country code and no duns is refused.
        assertEquals(400, call(handler, submit("K4", Map.of("countryCode", "US"))).status());
        // The duplicate is refused with 409 even though its subject differs from the first K2
        // submission.
        assertEquals(409, call(handler, submit("K2", subject("2", "FR"))).status());
        // Only the first K2 row exists, so none of the refused submissions left a request behind.
        assertEquals(1, db.queryForObject("SELECT count(*) FROM rsch_reqs WHERE reqs_own_key IN ('K2', 'K3', 'K4')",
                Integer.class));
    }

    @Test
    void queueBatchIsFiledAndEveryHandledMessageDeleted() throws Exception {
        // Files Q-DUP directly, so the queued copy of Q-DUP becomes a duplicate.
        assertEquals(200, call(handler, submit("Q-DUP", subject("3", "DE"))).status());
        // One valid submission, one without subjects and one duplicate, expected to give 200, 400
        // and 409.
        for (String body : List.of(submit("Q1", subject("4", "GB")), submit("Q2"), submit("Q-DUP", subject("5", "DE")))) {
            sqs.sendMessage(b -> b.queueUrl(queueUrl).messageBody(body));
        }
        List<Message> messages = new ArrayList<>();
        // A single receive may return fewer messages than are queued, so it is repeated until all
        // three are held.
        while (messages.size() < 3) {
            messages.addAll(sqs.receiveMessage(b -> b.queueUrl(queueUrl).maxNumberOfMessages(10)).messages());
        }
        // Builds the SQS event shape; the receipt handles are what the handler needs in order to
        // delete each message.
        ObjectNode batch = TestSupport.JSON.createObjectNode();
        ArrayNode records = batch.putArray("Records");
        for (Message message : messages) {
            records.addObject().put("messageId", message.messageId()).put("receiptHandle", message.receiptHandle())
                    .put("eventSource", "aws:sqs").put("body", message.body());
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The batch throws because some records failed, but the replies written before that stay
        // in out.
        assertThrows(LambdaProcessingException.class, () -> TestSupport.invoke(handler, batch.toString(), out));
        String output = out.toString(StandardCharsets.UTF_8);

        // messagesIn counts visible and in-flight messages, so 0 means the handler deleted all
        // three messages, including the two that failed.
        assertEquals(0, TestSupport.messagesIn(queueUrl));
        assertEquals(1, db.queryForObject("SELECT count(*) FROM rsch_reqs WHERE reqs_own_key = 'Q1'", Integer.class));
        assertEquals(1, db.queryForObject("SELECT count(*) FROM rsch_reqs WHERE reqs_own_key = 'Q-DUP'", Integer.class));
        // Each record's reply status appears in the output, which is also passed as the failure
        // message.
        assertTrue(output.contains("\"statusCode\":400") && output.contains("\"statusCode\":409")
                && output.contains("\"statusCode\":200"), output);
    }
}
