/*
 * Handles POST requests that update research results: it reads the JSON body as an
 * UpdateResearchResultsRequest, passes it to UpdateResearchResultsLambdaService, and returns the
 * response as JSON. It follows the same startup pattern as the other handlers, with a smaller
 * Spring context of nine configuration classes. Only researchers and researcher local admins are
 * listed as valid roles.
 */
package com.mivarex.irsch.lambdas.handlers;

import com.mivarex.irsch.awscommon.conf.S3Conf;
import com.mivarex.irsch.awscommon.conf.SNSConf;
import com.mivarex.irsch.awscommon.conf.SQSConf;
import com.mivarex.irsch.bom.UpdateResearchResultsRequest;
import com.mivarex.irsch.bom.UpdateResearchResultsResponse;
import com.mivarex.irsch.common.conf.AlertConf;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.database.conf.DBConfig;
import com.mivarex.irsch.lambdas.service.UpdateResearchResultsLambdaService;
import com.mivarex.irsch.refdata.conf.ApplicationDataConf;
import com.mivarex.irsch.refdata.conf.CountryDueDateConf;
import com.mivarex.irsch.services.conf.TakeCaseActionConf;
import com.mivarex.irsch.services.conf.UpdateResearchResultsConf;
import com.mivarex.irsch.services.context.RequestContext;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class UpdateResearchResultsHandler extends SecureHandler {
		
	protected static final Logger logger = LoggerFactory.getLogger(UpdateResearchResultsHandler.class);
	
	/**
	 * Per-instance service that does the work; the handler itself only converts between JSON and
	 * objects.
	 */
	private UpdateResearchResultsLambdaService service = new UpdateResearchResultsLambdaService();
	
	
	static {
		// Registers the context builder with SecureHandler at class load, before any request
		// arrives.
		initializeInstanceHandler(UpdateResearchResultsHandler::createApplicationContextStatic);
	}

	/**
	 * Any deserialization or service failure is thrown to the caller as is; this method does no
	 * error translation of its own.
	 */
	@Override
	public String handlePostRequest(RequestContext requestContext) throws Exception {
		String body = requestContext.getBody();
		UpdateResearchResultsRequest request = jsonUtils.deserializeJson(body, UpdateResearchResultsRequest.class);
		UpdateResearchResultsResponse response = service.doService(request, requestContext);
		return jsonUtils.serializeAsJsonString(response);
	}

	/**
	 * Returns a new context each time it is called, built by the same static method used at class
	 * load.
	 */
	@Override
	protected AnnotationConfigApplicationContext createApplicationContext() {
		return createApplicationContextStatic();
	}
	
	private static AnnotationConfigApplicationContext createApplicationContextStatic() {
		return new AnnotationConfigApplicationContext (
				DBConfig.class,
  				UpdateResearchResultsConf.class,
  				TakeCaseActionConf.class,
  				CountryDueDateConf.class,
  				SNSConf.class,
				SQSConf.class,
				S3Conf.class,
				AlertConf.class,
				ApplicationDataConf.class
  				);
	}

	/**
	 * A fresh two-element list per call: researcher and researcher local admin.
	 */
	@Override
	public List<IResearchRole> getValidRolesForHandler() {
		List<IResearchRole> roles = new ArrayList<IResearchRole> ();
		roles.add(IResearchRole.IRESEARCH_RESEARCHER);
		roles.add(IResearchRole.IRESEARCH_RESEARCHER_LOCALADMIN);
		return roles;
	}
}
