package de.galridor.asv.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A JDBC connection (MySQL Connector/J) that runs queries and gives their rows as strings.
 */
public class DBConnection {

    private Connection connection = null;

    /**
     * If the connection fails, the error is printed and connection stays null, so every query then
     * returns null.
     */
    public DBConnection(String url, String user, String pw) {
        try {
            connection = DriverManager.getConnection(url, user, pw);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param parameters the values of the query's ? placeholders, in order
     * @return the rows of the result, each as its columns' strings, or null if there is no row
     */
    public String[][] executeQuery(String query, Object... parameters) {
        if (connection == null) {
            return null;
        }
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            // JDBC counts placeholders from 1, so parameters[i] fills placeholder i + 1.
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            ResultSet result = statement.executeQuery();
            int columns = result.getMetaData().getColumnCount();
            List rows = new ArrayList();
            while (result.next()) {
                String[] row = new String[columns];
                for (int i = 0; i < columns; i++) {
                    // An SQL NULL comes back as a null string in the row.
                    row[i] = result.getString(i + 1);
                }
                rows.add(row);
            }
            statement.close();
            // An empty result gives null rather than an empty array, the same as a failed query.
            return rows.isEmpty() ? null : (String[][]) rows.toArray(new String[rows.size()][]);
        } catch (SQLException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
