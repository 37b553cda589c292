package com.mivarex.irsch.lambdas.handlers;

import com.mivarex.irsch.lambdas.service.RetrieveCaseLambdaService;
import com.mivarex.irsch.lambdas.service.RetrieveCaseSummaryLambdaService;

/**
 * This Class is used for Retrieve Case Summary.
 */
public class RetrieveCaseSummaryHandler extends RetrieveCaseHandler {

	/**
	 * Returns the summary-specific {@link RetrieveCaseLambdaService} implementation.
	 *
	 * @return A custom {@link RetrieveCaseLambdaService} implementation.
	 */
	@Override
	protected RetrieveCaseLambdaService getLambdaService() {
		// This is called from the inherited constructor, before any field of this class is
		// initialized.
		return new RetrieveCaseSummaryLambdaService();
	}
}
