/*
 * Runs a scheduled BDRS check when an AWS Lambda scheduled event arrives: it logs the event, runs
 * the check through a new SchedBDRSCheckLambdaService, and returns null.
 */
package com.mivarex.irsch.lambdas.handlers;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.LambdaLogger;
import com.amazonaws.services.lambda.runtime.RequestHandler;
import com.amazonaws.services.lambda.runtime.events.ScheduledEvent;
import com.mivarex.irsch.common.util.json.JsonUtils;
import com.mivarex.irsch.lambdas.service.SchedBDRSCheckLambdaService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchedBDRSCheckHandler implements RequestHandler<ScheduledEvent, Void>{

	protected static final Logger LOGGER = LoggerFactory.getLogger(SchedBDRSCheckHandler.class);

	protected JsonUtils jsonUtils = new JsonUtils();
	
	@Override
	public Void handleRequest(ScheduledEvent event, Context context) {
		LambdaLogger logger = context.getLogger();
		logger.log("in SchedBDRSCheckHandler event = "+ event.toString());
		try {
		// A new service is created on each invocation, so each run gets its own instance.
		SchedBDRSCheckLambdaService service = new SchedBDRSCheckLambdaService();
		service.doBDRSSchedCheck();
	}catch (Exception e) {
		// Any exception is only logged through the Lambda logger, so the invocation still returns
		// normally.
		logger.log("Exception occured while processing Scheduled BDRS Check."+e);
	}
		
	return null;
	}

}
