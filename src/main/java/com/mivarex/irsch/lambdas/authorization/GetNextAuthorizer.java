/*
 * Admits every request through the inherited authorizeRequest, which checks nothing.
 */
package com.mivarex.irsch.lambdas.authorization;

public class GetNextAuthorizer extends LambdaAuthorizer {

}
