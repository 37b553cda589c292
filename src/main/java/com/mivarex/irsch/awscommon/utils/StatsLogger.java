/*
 * Keeps one shared set of call counters per JVM and prints a stats line on each logStats call,
 * sending it to the Lambda logger once one is set and to standard output before that.
 */
package com.mivarex.irsch.awscommon.utils;

import com.amazonaws.services.lambda.runtime.LambdaLogger;

/**
 * Counts the calls this container has served and logs them as one IRSCHSTATS line a call.
 */
public class StatsLogger {

    private static final StatsLogger INSTANCE = new StatsLogger();

    private LambdaLogger lambdaLogger;
    private long totalCalls;
    private long keepWarmCalls;
    private long apiCalls;

    private StatsLogger() {
    }

    public static StatsLogger getInstance() {
        return INSTANCE;
    }

    public void setLambdaLogger(LambdaLogger lambdaLogger) {
        this.lambdaLogger = lambdaLogger;
    }

    public synchronized void logStats(boolean isKeepWarmCall, boolean isAPICall) {
        totalCalls++;
        if (isKeepWarmCall) {
            keepWarmCalls++;
        }
        if (isAPICall) {
            apiCalls++;
        }
        // coldStart is true only for the first call since class load; on the third call the line
        // reads coldStart=false and calls=3.
        String line = "IRSCHSTATS coldStart=" + (totalCalls == 1) + " keepWarm=" + isKeepWarmCall
                + " calls=" + totalCalls + " keepWarmCalls=" + keepWarmCalls + " apiCalls=" + apiCalls;
        if (lambdaLogger != null) {
            lambdaLogger.log(line);
        } else {
            System.out.println(line);
        }
    }
}
