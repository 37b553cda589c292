/*
 * Tests the request action handler, which covers reviewing, commenting and cancelling whole
 * requests. Each test files a request of its own. setUp builds the cast: sub and mate share
 * submitter team 3, outsider belongs to another company, and admin has no company. action builds
 * the POST event and status sends it and returns only the HTTP status. The queue test sends the
 * same events inside an SQS record and checks that a message is deleted after success and kept
 * after failure.
 */
package com.mivarex.irsch.lambdas.handlers;

import static com.mivarex.irsch.lambdas.handlers.TestSupport.call;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.db;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.event;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.fileCase;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.sqs;
import static com.mivarex.irsch.lambdas.handlers.TestSupport.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivarex.irsch.common.exception.LambdaProcessingException;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import software.amazon.awssdk.services.sqs.model.Message;

class TakeRequestActionHandlerTest {

    static final String SUBMITTER = "IRESEARCH_SUBMITTER_US_SUPER7";
    static final String SUPER_ADMIN = "IRESEARCH_SUPER_ADMIN";
    static TakeRequestActionHandler handler;
    static String queueUrl;
    static int submitter;

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.freshSchema("test_take_request_action");
        queueUrl = TestSupport.startSqs("request-actions").get(0);
        System.setProperty("EVENT_QUEUE_URL", queueUrl);
        submitter = user("sub", "Acme");
        // mate is created inside the call, so its id goes straight into the team row.
        db.update("INSERT INTO submitter_team VALUES (3, ?), (3, ?)", submitter, user("mate", "Acme"));
        user("outsider", "Other");
        user("admin", null);
        handler = new TakeRequestActionHandler();
    }

    /**
     * action is an Integer so that a missing action code can be sent as null.
     */
    static String action(Integer action, int requestId, String comment, String loginKey, String... groups)
            throws Exception {
        // A HashMap is needed because requestActionTypeCode and comment may be null, and Map.of
        // rejects null values.
        Map<String, Object> body = new HashMap<>(Map.of("researchRequestId", requestId));
        body.put("requestActionTypeCode", action);
        body.put("comment", comment);
        return event("POST", body, null, loginKey, groups);
    }

    static int status(Integer action, int requestId, String comment, String loginKey, String... groups) throws Exception {
        return call(handler, action(action, requestId, comment, loginKey, groups)).status();
    }

    @Test
    void reviewCommentAndCancel() throws Exception {
        int requestId = TestSupport.request(submitter);
        int openCase = fileCase(requestId, "1", "US", 1, 3);
        int closedCase = fileCase(requestId, "2", "US", 1, 3);
        db.update("UPDATE subj_rsch SET rsch_int_status_cd = 3 WHERE subj_rsch_id = ?", closedCase);

        assertEquals(200, status(1, requestId, null, "sub", SUBMITTER));
        // mate may comment on sub's request through their shared submitter team; the comment is
        // stored under mate's user.
        assertEquals(200, status(2, requestId, "Please hurry", "mate", SUBMITTER));
        assertEquals(200, status(3, requestId, null, "admin", SUPER_ADMIN, "IRESEARCH_BATCH_ADMIN"));

        // PostgreSQL concat renders the boolean true as "t"; external status 3 follows the cancel.
        assertEquals("t:3", db.queryForObject("SELECT concat(reviewed_ind, ':', reqs_ext_status_cd) FROM rsch_reqs "
                + "WHERE rsch_reqs_id = ?", String.class, requestId));
        assertEquals("mate:Please hurry", db.queryForObject("SELECT concat(u.login_key, ':', comment_txt) "
                + "FROM rsch_comment c JOIN rsch_usr u USING (rsch_usr_id) WHERE rsch_reqs_id = ?", String.class, requestId));
        // Ordered by id: the open case moved to status 5, while the case already at status 3 kept
        // it.
        assertEquals("5,3", db.queryForObject("SELECT string_agg(rsch_int_status_cd::text, ',' ORDER BY subj_rsch_id) "
                + "FROM subj_rsch WHERE subj_rsch_id IN (?, ?)", String.class, openCase, closedCase));
    }

    @Test
    void refusesWrongCallersAndBadInput() throws Exception {
        int requestId = TestSupport.request(submitter);

        // outsider belongs to another company and is not in the submitter team, so it is refused.
        assertEquals(403, status(1, requestId, null, "outsider", SUBMITTER));
        assertEquals(403, status(3, requestId, null, "admin", SUPER_ADMIN));
        // A missing action code gives 403 rather than 400.
        assertEquals(403, status(null, requestId, null, "sub", SUBMITTER));
        // An unknown request id gives 404.
        assertEquals(404, status(1, 99999, null, "sub", SUBMITTER));
        // A comment of only whitespace is refused with 400.
        assertEquals(400, status(2, requestId, " ", "sub", SUBMITTER));
        // Each refused call left the request unreviewed at external status 1.
        assertEquals("f:1", db.queryForObject("SELECT concat(reviewed_ind, ':', reqs_ext_status_cd) FROM rsch_reqs "
                + "WHERE rsch_reqs_id = ?", String.class, requestId));
    }

    @Test
    void queuedActionIsDeletedWhenDoneAndKeptWhenItFails() throws Exception {
        int requestId = TestSupport.request(submitter);
        // The queued body is replaced before use; the test keeps only the message's id and receipt
        // handle.
        sqs.sendMessage(b -> b.queueUrl(queueUrl).messageBody("queued"));
        // Receiving puts the message in flight, so only the handler can delete it, using the
        // receipt handle.
        Message message = sqs.receiveMessage(b -> b.queueUrl(queueUrl)).messages().get(0);
        ObjectNode batch = TestSupport.JSON.createObjectNode();
        // The same record is reused, and only its body changes between the two invocations.
        ObjectNode record = batch.putArray("Records").addObject().put("messageId", message.messageId())
                .put("receiptHandle", message.receiptHandle()).put("eventSource", "aws:sqs");

        record.put("body", action(1, requestId, null, "outsider", SUBMITTER));
        // The outsider's action fails and the handler throws; the message stays in the queue,
        // counted as in flight.
        assertThrows(LambdaProcessingException.class, () -> TestSupport.invoke(handler, batch.toString()));
        assertEquals(1, TestSupport.messagesIn(queueUrl));

        record.put("body", action(1, requestId, null, "sub", SUBMITTER));
        // The owner's action succeeds without throwing, and the message is then deleted.
        TestSupport.invoke(handler, batch.toString());
        assertEquals(0, TestSupport.messagesIn(queueUrl));
        assertEquals(true, db.queryForObject("SELECT reviewed_ind FROM rsch_reqs WHERE rsch_reqs_id = ?",
                Boolean.class, requestId));
    }
}
