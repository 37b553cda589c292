package com.mivarex.irsch.common.alert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Raises an operational alert as one error log line starting IRSCHALERT,
 * which a log metric filter turns into an alarm.
 */
public class Alert {

    private static final Logger logger = LoggerFactory.getLogger(Alert.class);

    public void raiseAlert(String component, String subject, String message) {
        logger.error("IRSCHALERT component=" + component + " subject=" + subject + " message=" + message);
    }
}
