/*
 * Admits every request, since it keeps the inherited no-op authorizeRequest.
 */
package com.mivarex.irsch.lambdas.authorization;

public class AutoAssignAuthorizer extends LambdaAuthorizer {

}
