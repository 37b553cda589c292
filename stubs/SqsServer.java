/*
 * STAND-IN for Amazon SQS on this machine: starts ElasticMQ (org.elasticmq:elasticmq-rest-sqs_2.13, an
 * SQS-compatible server) on localhost and creates the queues named on the command line, then serves until
 * stopped. Point SQS_ENDPOINT_URL at it and the queue URL settings at the URLs it prints.
 *
 * Run (JDK single-file launch): java -cp <classes and dependencies> stubs/SqsServer.java <port> <queue name>...
 */
import org.elasticmq.rest.sqs.SQSRestServer;
import org.elasticmq.rest.sqs.SQSRestServerBuilder;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import software.amazon.awssdk.auth.credentials.AnonymousCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sqs.SqsClient;

public class SqsServer {

    public static void main(String[] args) throws Exception {
        String[] queues = Arrays.copyOfRange(args, 1, args.length);
        List<String> queueUrls = start(Integer.parseInt(args[0]), queues);
        queueUrls.forEach(System.out::println);
        System.out.println("SQS stand-in (ElasticMQ) listening on " + endpoint(queueUrls.get(0)));
        Thread.currentThread().join();
    }

    /**
     * Starts ElasticMQ on localhost (port 0: a free port) and creates the queues.
     * @return the queue URLs
     */
    public static List<String> start(int port, String... queues) {
        SQSRestServer server = SQSRestServerBuilder.withInterface("localhost").withPort(port).start();
        int boundPort = server.waitUntilStarted().localAddress().getPort();
        List<String> queueUrls = new ArrayList<>();
        // Anonymous credentials leave requests unsigned; ElasticMQ accepts them, unlike Amazon
        // SQS, which rejects unsigned calls.
        try (SqsClient sqs = SqsClient.builder().endpointOverride(URI.create("http://localhost:" + boundPort))
                .region(Region.US_EAST_1).credentialsProvider(AnonymousCredentialsProvider.create()).build()) {
            for (String name : queues) {
                queueUrls.add(sqs.createQueue(b -> b.queueName(name)).queueUrl());
            }
        }
        return queueUrls;
    }

    /** The endpoint (scheme, host and port) of a queue URL. */
    public static String endpoint(String queueUrl) {
        URI uri = URI.create(queueUrl);
        return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
    }
}
