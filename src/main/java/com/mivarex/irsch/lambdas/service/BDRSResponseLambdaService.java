/*
 * Processes a BDRS response message by lazily building a shared Spring context, calling
 * ConnectionHelper.checkConnection on it, and handing the response and its event source ARN to the
 * bdrsResponseService bean. Unlike the request-driven services, it does not get its context from a
 * RequestContext. It owns a static context that lives for the life of the class and is reused by
 * every later call.
 */
package com.mivarex.irsch.lambdas.service;

import com.mivarex.irsch.awscommon.conf.S3Conf;
import com.mivarex.irsch.awscommon.conf.SNSConf;
import com.mivarex.irsch.awscommon.conf.SQSConf;
import com.mivarex.irsch.bom.bdrs.response.BDRSResponse;
import com.mivarex.irsch.common.conf.AlertConf;
import com.mivarex.irsch.database.conf.DBConfig;
import com.mivarex.irsch.database.util.ConnectionHelper;
import com.mivarex.irsch.refdata.conf.ApplicationDataConf;
import com.mivarex.irsch.refdata.conf.CountryDueDateConf;
import com.mivarex.irsch.services.conf.BDRSResponseConf;
import com.mivarex.irsch.services.conf.TakeCaseActionConf;
import com.mivarex.irsch.services.conf.UpdateResearchResultsConf;
import com.mivarex.irsch.services.intfc.BDRSResponseService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class BDRSResponseLambdaService {
		
	protected static final Logger logger = LoggerFactory.getLogger(BDRSResponseLambdaService.class);
	
	/**
	 * Shared across all instances and built on the first call to handleBDRSResponse; null means
	 * not yet built.
	 */
	protected static AnnotationConfigApplicationContext appContext = null;
		
	public void handleBDRSResponse(BDRSResponse bdrsResponse, String eventSourceArn) throws Exception {
		
		try {
			// Only the first call pays the cost of building the ten-class context; later calls
			// reuse it.
			if (appContext == null) {
				appContext = new AnnotationConfigApplicationContext (
						DBConfig.class,
		  				BDRSResponseConf.class,
						S3Conf.class,
						AlertConf.class,
		  				UpdateResearchResultsConf.class,
		  				CountryDueDateConf.class,
		  				TakeCaseActionConf.class,
		  				SNSConf.class,
		  				SQSConf.class,
		  				ApplicationDataConf.class
		  				);
			}
			// Runs on every call, including calls after the first, before the service bean is
			// used.
			ConnectionHelper.checkConnection(appContext);
			BDRSResponseService service = (BDRSResponseService) appContext.getBean("bdrsResponseService");
			service.handleBDRSResponse(bdrsResponse, eventSourceArn);
			return;
		} catch(Exception e) {
			logger.error("execption occured while handling BDRS response", e);
			throw e;
		}
	}

}
