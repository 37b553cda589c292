/*
 * Serves a POST request by turning its JSON body into an UpdateGetNextRequest, passing it to
 * UpdateForGetNextLambdaService with the request context, and returning the response serialized
 * back to JSON. The static initializer gives SecureHandler a way to build this handler's Spring
 * context, and createApplicationContext builds the same set of configuration classes.
 * getValidRolesForHandler names the two researcher roles this handler accepts.
 */
package com.mivarex.irsch.lambdas.handlers;

import com.mivarex.irsch.awscommon.conf.S3Conf;
import com.mivarex.irsch.awscommon.conf.SNSConf;
import com.mivarex.irsch.awscommon.conf.SQSConf;
import com.mivarex.irsch.bdrs.conf.BDRSConf;
import com.mivarex.irsch.bom.UpdateGetNextRequest;
import com.mivarex.irsch.bom.UpdateGetNextResponse;
import com.mivarex.irsch.common.conf.AlertConf;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.database.conf.DBConfig;
import com.mivarex.irsch.lambdas.service.UpdateForGetNextLambdaService;
import com.mivarex.irsch.refdata.conf.ApplicationDataConf;
import com.mivarex.irsch.refdata.conf.CountryDueDateConf;
import com.mivarex.irsch.refdata.conf.TimezoneConf;
import com.mivarex.irsch.services.conf.FirmographicsDataConf;
import com.mivarex.irsch.services.conf.SubmitCaseConf;
import com.mivarex.irsch.services.conf.TakeCaseActionConf;
import com.mivarex.irsch.services.conf.UpdateGetNextConf;
import com.mivarex.irsch.services.conf.UpdateResearchResultsConf;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.workflow.conf.RoutingRulesConf;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class UpdateGetNextHandler extends SecureHandler {
		
	protected static final Logger logger = LoggerFactory.getLogger(UpdateGetNextHandler.class);
	
	/**
	 * One service object per handler instance, reused for every request this instance serves.
	 */
	private UpdateForGetNextLambdaService service = new UpdateForGetNextLambdaService();
	
	static {
		// Runs once when the class loads and passes a static method reference, which can build the
		// context before any handler instance exists.
		initializeInstanceHandler(UpdateGetNextHandler::createApplicationContextStatic);
	}
	
	/**
	 * Deserialize, delegate and serialize run in that order on the calling thread, and any
	 * exception from them propagates to the caller unchanged.
	 */
	@Override
	public String handlePostRequest(RequestContext requestContext) throws Exception {
		String body = requestContext.getBody();
		UpdateGetNextRequest request = jsonUtils.deserializeJson(body, UpdateGetNextRequest.class);
		UpdateGetNextResponse response = service.doService(request, requestContext);
		return jsonUtils.serializeAsJsonString(response);
	}

	/**
	 * Delegates to the static builder so the instance path and the class-load path list the same
	 * configuration classes.
	 */
	@Override
	protected AnnotationConfigApplicationContext createApplicationContext() {
		return createApplicationContextStatic();
	}
	
	/**
	 * Each call builds and refreshes a new Spring context from these fifteen configuration
	 * classes, so callers should build it once and reuse it rather than build it per request.
	 */
	private static AnnotationConfigApplicationContext createApplicationContextStatic() {
		return new AnnotationConfigApplicationContext (
				DBConfig.class,
  				UpdateGetNextConf.class,
				S3Conf.class,
				UpdateResearchResultsConf.class,
				CountryDueDateConf.class,
				AlertConf.class,
				TakeCaseActionConf.class,
				SNSConf.class,
				SQSConf.class,
				ApplicationDataConf.class,
				SubmitCaseConf.class,
				RoutingRulesConf.class,
				BDRSConf.class,
				FirmographicsDataConf.class,
				TimezoneConf.class
  				);
	}

	/**
	 * Builds a new list on every call, so a caller that changes the result does not affect later
	 * calls.
	 */
	@Override
	public List<IResearchRole> getValidRolesForHandler() {
		List<IResearchRole> roles = new ArrayList<IResearchRole> ();
		roles.add(IResearchRole.IRESEARCH_RESEARCHER);
		roles.add(IResearchRole.IRESEARCH_RESEARCHER_LOCALADMIN);
		return roles;
	}
}
