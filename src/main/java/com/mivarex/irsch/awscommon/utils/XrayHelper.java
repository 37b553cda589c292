package com.mivarex.irsch.awscommon.utils;

import com.amazonaws.xray.AWSXRay;
import com.amazonaws.xray.strategy.IgnoreErrorContextMissingStrategy;

/**
 * X-Ray subsegments around parts of a request; no-ops while disabled. Outside Lambda there is
 * no segment, so a missing context is ignored.
 */
public class XrayHelper {

    private boolean enableXray = false;

    public void setEnableXray(boolean enableXray) {
        this.enableXray = enableXray;
        if (enableXray) {
            AWSXRay.getGlobalRecorder().setContextMissingStrategy(new IgnoreErrorContextMissingStrategy());
        }
    }

    public void beginSubsegment(String name) {
        if (enableXray) {
            AWSXRay.beginSubsegment(name);
        }
    }

    public void endSubsegment() {
        if (enableXray) {
            AWSXRay.endSubsegment();
        }
    }
}
