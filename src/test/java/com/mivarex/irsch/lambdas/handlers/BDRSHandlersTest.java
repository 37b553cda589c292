/*
 * Drives BDRSResponseHandler and SchedBDRSCheckHandler over one shared fresh schema and a local
 * SQS queue. setUp creates the schema, starts the bdrs-requests queue and files the one request
 * that every case hangs on. The first test feeds answer batches and checks that result codes land
 * in subj_rsch, while unparsable input and an unknown case log IRSCHALERT lines. The second builds
 * cases in five states and runs the check once against a bad queue URL, then twice against the
 * real one. It then drains the queue to see which cases were sent and how often.
 */
package com.mivarex.irsch.lambdas.handlers;

import static com.mivarex.irsch.lambdas.handlers.TestSupport.db;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.fileCase;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.stderrOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.services.lambda.runtime.events.SQSEvent;
import com.amazonaws.services.lambda.runtime.events.ScheduledEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import software.amazon.awssdk.services.sqs.model.Message;

/**
 * BDRS answers and the scheduled BDRS check; both handlers build their own contexts.
 */
class BDRSHandlersTest {

    /**
     * Both are set once in setUp and shared by the two tests: the URL the check sends to, and the
     * request every filed case belongs to.
     */
    static String bdrsQueueUrl;
    static int request;

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.freshSchema("test_bdrs");
        // startSqs returns a list of queue URLs; only the first, for bdrs-requests, is used.
        bdrsQueueUrl = TestSupport.startSqs("bdrs-requests").get(0);
        request = TestSupport.request(TestSupport.user("sub", null));
    }

    /**
     * Wraps each body, in the given order, in its own message with the bdrs-responses ARN as event
     * source. Bodies are not checked here, so malformed JSON can be sent.
     */
    static SQSEvent answers(String... bodies) {
        List<SQSEvent.SQSMessage> messages = new ArrayList<>();
        for (String body : bodies) {
            SQSEvent.SQSMessage message = new SQSEvent.SQSMessage();
            message.setBody(body);
            message.setEventSourceArn("arn:aws:sqs:us-east-1:000000000000:bdrs-responses");
            messages.add(message);
        }
        SQSEvent event = new SQSEvent();
        event.setRecords(messages);
        return event;
    }

    /**
     * Runs the scheduled handler once with an empty ScheduledEvent. The second test changes the
     * BDRS_REQUEST_QUEUE_URL system property between calls and expects each run to see the new
     * value.
     */
    static void check() {
        new SchedBDRSCheckHandler().handleRequest(new ScheduledEvent(), TestSupport.context());
    }

    @Test
    void answersAreStoredAndBadOnesRaiseAlerts() throws Exception {
        int first = fileCase(request, "100", "US", 1, 3);
        int second = fileCase(request, "200", "US", 1, 3);
        BDRSResponseHandler handler = new BDRSResponseHandler();

        // One batch with two answers, for cases first and second, carrying result codes 3 and 7.
        handler.handleRequest(answers("{\"subjectResearchId\":" + first + ",\"resultCode\":3}",
                "{\"subjectResearchId\":" + second + ",\"resultCode\":7}"), TestSupport.context());
        // Captured without assertThrows, unlike the unknown case, so a body that is not JSON is
        // expected to let the handler return normally after logging an alert.
        String garbled = stderrOf(() -> handler.handleRequest(answers("not json"), TestSupport.context()));
        // Case id 99999 is taken to be absent from the fresh schema; this answer must both throw
        // and log IRSCHALERT.
        SQSEvent unknownCase = answers("{\"subjectResearchId\":99999,\"resultCode\":1}");
        String unknown = stderrOf(() -> assertThrows(RuntimeException.class,
                () -> handler.handleRequest(unknownCase, TestSupport.context())));

        // string_agg ordered by case id yields 3,7 only if both answers of the batch were stored
        // on their own cases.
        assertEquals("3,7", db.queryForObject("SELECT string_agg(bdrs_result_cd::text, ',' ORDER BY subj_rsch_id) "
                + "FROM subj_rsch WHERE subj_rsch_id IN (?, ?)", String.class, first, second));
        assertTrue(garbled.contains("IRSCHALERT") && garbled.contains("JsonParseException"), garbled);
        assertTrue(unknown.contains("IRSCHALERT"), unknown);
    }

    @Test
    void scheduledCheckSendsRequestsThatAreMissingOrOverdue() throws Exception {
        // Clears cases left by the other test, which shares the schema and the request; the final
        // count of recently requested cases relies on starting empty.
        db.update("DELETE FROM subj_rsch");
        // Five cases start alike; the updates below give four of them another state. overdue was
        // asked 2 hours ago and recent 10 minutes ago, answered has a result code and cancelled
        // gets rsch_int_status_cd 5.
        int fresh = fileCase(request, "300", "US", 1, 3);
        int overdue = fileCase(request, "400", "JP", 3, 3);
        int recent = fileCase(request, "500", "US", 1, 3);
        int answered = fileCase(request, "600", "US", 1, 3);
        int cancelled = fileCase(request, "700", "US", 1, 3);
        db.update("UPDATE subj_rsch SET bdrs_reqs_dt = now() - interval '2 hours' WHERE subj_rsch_id = ?", overdue);
        db.update("UPDATE subj_rsch SET bdrs_reqs_dt = now() - interval '10 minutes' WHERE subj_rsch_id = ?", recent);
        db.update("UPDATE subj_rsch SET bdrs_result_cd = 1 WHERE subj_rsch_id = ?", answered);
        db.update("UPDATE subj_rsch SET rsch_int_status_cd = 5 WHERE subj_rsch_id = ?", cancelled);

        // A queue URL that does not exist makes sending fail. The check must still log an alert
        // naming case fresh rather than stop silently.
        System.setProperty("BDRS_REQUEST_QUEUE_URL", bdrsQueueUrl + "-missing");
        String failed = stderrOf(BDRSHandlersTest::check);
        assertTrue(failed.contains("IRSCHALERT") && failed.contains("case " + fresh), failed);
        // Restores the real URL and runs the check twice. The drained queue must then hold exactly
        // two messages, so the second run added none.
        System.setProperty("BDRS_REQUEST_QUEUE_URL", bdrsQueueUrl);
        check();
        check();

        List<Map<String, Object>> sent = new ArrayList<>();
        List<Message> received;
        // Drains the queue in batches of at most 10 until a receive returns no messages.
        while (!(received = TestSupport.sqs.receiveMessage(b -> b.queueUrl(bdrsQueueUrl).maxNumberOfMessages(10))
                .messages()).isEmpty()) {
            for (Message message : received) {
                sent.add(TestSupport.JSON.readValue(message.body(), Map.class));
            }
        }
        // Messages may arrive in any order, so they are sorted by subjectResearchId before the
        // comparison.
        sent.sort((a, b) -> Integer.compare((Integer) a.get("subjectResearchId"), (Integer) b.get("subjectResearchId")));
        // Only fresh, with no request time set by the test, and overdue, asked 2 hours ago, are
        // sent, each once with its id, duns and countryCode. recent, answered and cancelled are
        // skipped.
        assertEquals(List.of(Map.of("subjectResearchId", fresh, "duns", "300", "countryCode", "US"),
                Map.of("subjectResearchId", overdue, "duns", "400", "countryCode", "JP")), sent);
        // Exactly the two sent cases carry a request time under a minute old, while recent's
        // ten-minute-old stamp stays outside that window.
        assertEquals(2, db.queryForObject("SELECT count(*) FROM subj_rsch WHERE bdrs_reqs_dt > now() - interval '1 minute'",
                Integer.class));
    }
}
