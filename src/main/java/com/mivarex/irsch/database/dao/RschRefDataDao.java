package com.mivarex.irsch.database.dao;

import com.mivarex.irsch.database.util.SqlWhere;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class RschRefDataDao {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * @return the child values of the given parents (e.g. the countries of a country group)
     */
    public List<String> getRschRefDataChildValues(List<String> parents) {
        return jdbcTemplate.queryForList("SELECT DISTINCT child_value FROM rsch_ref_data WHERE parent_value IN ("
                + SqlWhere.placeholders(parents.size()) + ") ORDER BY child_value", String.class, parents.toArray());
    }
}
