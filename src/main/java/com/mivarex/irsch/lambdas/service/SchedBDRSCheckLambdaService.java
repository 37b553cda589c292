/*
 * Runs the scheduled BDRS check outside any request. It builds a Spring context from the database,
 * check, alert, S3, SQS and reference-data configurations, checks the database connection, then
 * hands off to the schedBDRSCheckService bean. Any exception is logged, not rethrown, and a
 * context that was created is closed on the way out.
 */
package com.mivarex.irsch.lambdas.service;

import com.mivarex.irsch.awscommon.conf.S3Conf;
import com.mivarex.irsch.awscommon.conf.SQSConf;
import com.mivarex.irsch.common.conf.AlertConf;
import com.mivarex.irsch.database.conf.DBConfig;
import com.mivarex.irsch.database.util.ConnectionHelper;
import com.mivarex.irsch.refdata.conf.ApplicationDataConf;
import com.mivarex.irsch.services.conf.BDRSchedCheckConf;
import com.mivarex.irsch.services.intfc.SchedBDRSCheckService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Lambda service class for {@link SchedBDRSCheckService}
 * 
 *
 */
public class SchedBDRSCheckLambdaService {
	
	final static protected Logger logger = LoggerFactory.getLogger(SchedBDRSCheckLambdaService.class);

	public void doBDRSSchedCheck() {
		AnnotationConfigApplicationContext context=null;
		try {
			// A new context is built on each call, so beans are created for each run and not
			// shared between runs.
			context = new AnnotationConfigApplicationContext(DBConfig.class, BDRSchedCheckConf.class, AlertConf.class, S3Conf.class, SQSConf.class, ApplicationDataConf.class);
			ConnectionHelper.checkConnection(context);
			SchedBDRSCheckService service = (SchedBDRSCheckService) context.getBean("schedBDRSCheckService");
			service.doBDRSSchedCheck();
		} catch (Exception e) {
			logger.error("execption occured while doing scheduled BDRS check", e);
		} finally {
			// Context is null when the constructor itself threw; otherwise closing it releases the
			// beans created for this run.
			if (context != null) {
				context.close();
			}
		}
	}
}
