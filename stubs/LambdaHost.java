/*
 * STAND-IN for the AWS Lambda host (the runtime that loads a handler class and calls it with an event).
 * It does the host's part and no more: builds a Context (function name, request id, a LambdaLogger on
 * stderr), then calls handleRequest of a RequestStreamHandler with the event file and prints what it
 * wrote, or of a RequestHandler<I, O> after turning the event file into I with aws-lambda-java-serialization,
 * and prints the answer.
 *
 * Run (JDK single-file launch): java -cp <classes and dependencies> stubs/LambdaHost.java <handler class> <event.json>
 */
import com.amazonaws.services.lambda.runtime.ClientContext;
import com.amazonaws.services.lambda.runtime.CognitoIdentity;
import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.LambdaLogger;
import com.amazonaws.services.lambda.runtime.RequestHandler;
import com.amazonaws.services.lambda.runtime.RequestStreamHandler;
import com.amazonaws.services.lambda.runtime.serialization.PojoSerializer;
import com.amazonaws.services.lambda.runtime.serialization.events.LambdaEventSerializers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

public class LambdaHost {

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: LambdaHost <handler class> <event.json>");
            System.exit(2);
        }
        Class<?> handlerClass = Class.forName(args[0]);
        byte[] event = Files.readAllBytes(Path.of(args[1]));
        Context context = context(handlerClass.getSimpleName());
        Object handler = handlerClass.getDeclaredConstructor().newInstance();
        if (handler instanceof RequestStreamHandler) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ((RequestStreamHandler) handler).handleRequest(new ByteArrayInputStream(event), out, context);
            System.out.println(out.toString(StandardCharsets.UTF_8));
        } else {
            @SuppressWarnings("unchecked")
            RequestHandler<Object, Object> requestHandler = (RequestHandler<Object, Object>) handler;
            Class<?> inputType = inputType(handlerClass);
            PojoSerializer<?> serializer = LambdaEventSerializers.serializerFor(inputType, handlerClass.getClassLoader());
            Object output = requestHandler.handleRequest(serializer.fromJson(new ByteArrayInputStream(event)), context);
            System.out.println(output);
        }
    }

    /** The I of the RequestHandler<I, O> the class implements. */
    private static Class<?> inputType(Class<?> handlerClass) {
        for (Class<?> c = handlerClass; c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == RequestHandler.class) {
                    return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
        }
        throw new IllegalArgumentException(handlerClass + " implements neither RequestStreamHandler nor RequestHandler<I, O>");
    }

    private static Context context(String functionName) {
        String requestId = UUID.randomUUID().toString();
        LambdaLogger logger = new LambdaLogger() {
            @Override
            public void log(String message) {
                System.err.println(message);
            }

            @Override
            public void log(byte[] message) {
                System.err.println(new String(message, StandardCharsets.UTF_8));
            }
        };
        return new Context() {
            public String getAwsRequestId() { return requestId; }
            public String getLogGroupName() { return "/aws/lambda/" + functionName; }
            public String getLogStreamName() { return "local"; }
            public String getFunctionName() { return functionName; }
            public String getFunctionVersion() { return "$LATEST"; }
            public String getInvokedFunctionArn() { return "arn:aws:lambda:local:000000000000:function:" + functionName; }
            public CognitoIdentity getIdentity() { return null; }
            public ClientContext getClientContext() { return null; }
            public int getRemainingTimeInMillis() { return 900000; }
            public int getMemoryLimitInMB() { return 1024; }
            public LambdaLogger getLogger() { return logger; }
        };
    }
}
