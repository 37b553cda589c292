package com.mivarex.irsch.lambdas.constants;

/**
 * Holds only static names and defaults shared by the lambda handlers; it is never instantiated.
 */
public class LambdaConstants {
	
	/**
	 * Property name pointing to the lambda configuration file (log4j2.xml)
	 */
	public static final String LAMBDA_LOG4J_CONFIG_PARAM = "log4j.configurationFile";
	
	/**
	 * Default lambda log4j2 configuration file
	 */
	public static final String LAMBDA_LOG4J_CONFIG_FILENAME = "lambda/log4j2.xml";
	
	/**
	 * Default # of rows to retrieve in a result set for Case-type apps. 
	 */
	public static final int DEFAULT_CASE_RETRIEVE_ROW_LIMIT = 100;

}
