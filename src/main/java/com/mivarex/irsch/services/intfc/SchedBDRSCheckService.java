/*
 * Runs the scheduled BDRS check; it takes no input and returns nothing.
 */
package com.mivarex.irsch.services.intfc;

public interface SchedBDRSCheckService {

    void doBDRSSchedCheck();
}
