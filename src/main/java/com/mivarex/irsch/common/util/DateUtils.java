package com.mivarex.irsch.common.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;

public class DateUtils {

    private DateUtils() {
    }

    /**
     * @return the current instant (java.util.Date is zone-less; it prints in the JVM's zone)
     */
    public static Date getUTCDate() {
        return new Date();
    }

    /**
     * Reads yyyy-MM-dd or yyyy-MM-dd'T'HH:mm:ss as a UTC date and time.
     * @throws DateTimeParseException for anything else
     */
    public static Date createDateFromIsoString(String value) {
        LocalDateTime dateTime = value.length() == 10
                ? LocalDate.parse(value).atStartOfDay()
                : LocalDateTime.parse(value);
        return Date.from(dateTime.toInstant(ZoneOffset.UTC));
    }
}
