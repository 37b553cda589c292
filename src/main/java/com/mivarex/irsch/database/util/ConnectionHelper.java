package com.mivarex.irsch.database.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;

public class ConnectionHelper {

    private static final int VALID_TIMEOUT_SECS = 5;

    private ConnectionHelper() {
    }

    /**
     * Borrows a connection from the context's pool and validates it.
     * @throws IllegalStateException when the database cannot be reached
     */
    public static void checkConnection(ApplicationContext appContext) {
        DataSource dataSource = appContext.getBean(DataSource.class);
        try (Connection connection = dataSource.getConnection()) {
            if (!connection.isValid(VALID_TIMEOUT_SECS)) {
                throw new IllegalStateException("Database connection is not valid");
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Database cannot be reached: " + e.getMessage(), e);
        }
    }
}
