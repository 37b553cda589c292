/*
 * Inherits the no-op authorizeRequest, so every request is admitted.
 */
package com.mivarex.irsch.lambdas.authorization;

public class RetrieveRequestSummaryAuthorizer extends LambdaAuthorizer {

}
