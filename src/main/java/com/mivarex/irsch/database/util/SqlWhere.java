package com.mivarex.irsch.database.util;

import com.mivarex.irsch.lambdas.constants.LambdaConstants;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the WHERE clause, its parameters and the keyset paging of a list query.
 */
public class SqlWhere {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlWhere and(String clause, Object... values) {
        sql.append(sql.length() == 0 ? " WHERE (" : " AND (").append(clause).append(')');
        params.addAll(Arrays.asList(values));
        return this;
    }

    /**
     * Adds "column = value" when the value is given.
     */
    public SqlWhere equal(String column, Object value) {
        return value == null ? this : and(column + " = ?", value);
    }

    /**
     * Adds "column IN (values)"; no values match nothing.
     */
    public SqlWhere in(String column, Collection<?> values) {
        return and(inClause(column, values), values.toArray());
    }

    /**
     * @return "column IN (?, ...)" for the values, or FALSE when there are none
     */
    public static String inClause(String column, Collection<?> values) {
        return values.isEmpty() ? "FALSE" : column + " IN (" + placeholders(values.size()) + ")";
    }

    /**
     * Adds the bounds given of a date range; with a time zone, the dates (read as UTC) are read in that zone.
     */
    public SqlWhere range(String column, Date from, Date to, String timezone) {
        if (from != null) {
            and(column + " >= ?", inZone(from, timezone));
        }
        if (to != null) {
            and(column + " <= ?", inZone(to, timezone));
        }
        return this;
    }

    /**
     * Adds the keyset condition of the page after lastId.
     * @return the ORDER BY and LIMIT of the page: pageSize rows, never more than maxRows
     */
    public String page(String idColumn, String sortOrder, Integer lastId, Integer pageSize, Integer maxRows) {
        boolean descending = "DESC".equalsIgnoreCase(sortOrder);
        if (lastId != null) {
            and(idColumn + (descending ? " < ?" : " > ?"), lastId);
        }
        int limit = maxRows == null ? LambdaConstants.DEFAULT_CASE_RETRIEVE_ROW_LIMIT : maxRows;
        if (pageSize != null) {
            limit = Math.min(limit, pageSize);
        }
        return " ORDER BY " + idColumn + (descending ? " DESC" : " ASC") + " LIMIT " + Math.max(limit, 0);
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }

    public static String placeholders(int count) {
        return String.join(", ", Collections.nCopies(count, "?"));
    }

    private static Date inZone(Date utcWallClock, String timezone) {
        if (StringUtils.isBlank(timezone)) {
            return utcWallClock;
        }
        return Date.from(utcWallClock.toInstant().atOffset(ZoneOffset.UTC).toLocalDateTime()
                .atZone(ZoneId.of(timezone)).toInstant());
    }
}
