/*
 * Admits every request, relying on the inherited authorizeRequest that checks nothing.
 */
package com.mivarex.irsch.lambdas.authorization;

public class RetrieveCaseAuthorizer extends LambdaAuthorizer {

}
