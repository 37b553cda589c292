package com.mivarex.irsch.refdata.conf;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The due date rule: the days a case of a country has before it is due (table ctry_due_dt, '*' the fallback).
 */
@Configuration
public class CountryDueDateConf {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public Integer getDueDays(String countryCode) {
        return jdbcTemplate.queryForObject("SELECT due_days FROM ctry_due_dt WHERE ctry_cd IN (upper(?), '*') "
                + "ORDER BY ctry_cd = '*' LIMIT 1", Integer.class, countryCode);
    }
}
