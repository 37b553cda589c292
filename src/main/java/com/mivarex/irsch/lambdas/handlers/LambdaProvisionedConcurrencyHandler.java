package com.mivarex.irsch.lambdas.handlers;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Supplies the Spring application context for a request handler. Handlers pass
 * a method reference to their private static createApplicationContextStatic()
 * to initializeInstanceHandler in a static initializer.
 */
@FunctionalInterface
public interface LambdaProvisionedConcurrencyHandler {
  /**
   * Takes no instance state, so a context can be built from a static initializer.
   */
  public AnnotationConfigApplicationContext createApplicationContextStatic();
}
