/*
 * Builds the database beans: a Hikari connection pool from DB_URL, DB_USER and DB_PASSWORD with
 * local defaults, and a JdbcTemplate and a TransactionTemplate over that same pool. It scans the
 * dao package so the repositories get the template injected, and imports the two configuration
 * classes so their settings load together with the database beans.
 */
package com.mivarex.irsch.database.conf;

import com.mivarex.irsch.common.conf.LambdaProxyConf;
import com.mivarex.irsch.common.conf.SecureHandlerConf;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@Configuration
@ComponentScan("com.mivarex.irsch.database.dao")
@Import({LambdaProxyConf.class, SecureHandlerConf.class})
public class DBConfig {

    @Value("${DB_URL:jdbc:postgresql://localhost:5432/irsch}")
    private String dbUrl;

    @Value("${DB_USER:postgres}")
    private String dbUser;

    @Value("${DB_PASSWORD:}")
    private String dbPassword;

    // Spring calls close on shutdown, which releases the pool's connections.
    @Bean(destroyMethod = "close")
    public DataSource dataSource() {
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl(dbUrl);
        config.setUsername(dbUser);
        config.setPassword(dbPassword);
        // one Lambda container serves one request at a time
        config.setMaximumPoolSize(2);
        // With a minimum of zero, idle connections can be retired until none are held, and at most
        // two ever exist.
        config.setMinimumIdle(0);
        return new HikariDataSource(config);
    }

    @Bean
    public JdbcTemplate jdbcTemplate(DataSource dataSource) {
        return new JdbcTemplate(dataSource);
    }

    // The transaction manager works on the same DataSource, so JdbcTemplate calls made inside one
    // of its transactions share a single connection and commit or roll back together.
    @Bean
    public TransactionTemplate transactionTemplate(DataSource dataSource) {
        return new TransactionTemplate(new DataSourceTransactionManager(dataSource));
    }
}
