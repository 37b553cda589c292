package com.mivarex.irsch.workflow.conf;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The routing rule: the research team that works the cases of a country (table routing_rule, '*' the fallback).
 */
@Configuration
public class RoutingRulesConf {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public Integer getResearchTeamId(String countryCode) {
        return jdbcTemplate.queryForObject("SELECT rsch_team_id FROM routing_rule WHERE ctry_cd IN (upper(?), '*') "
                + "ORDER BY ctry_cd = '*' LIMIT 1", Integer.class, countryCode);
    }
}
