/*
 * Stand-in for the salary layer's SQL helper. A statement runs as written on an embedded H2
 * database, made for the call from the schema file db/swc.sql of the main code: a table's rows are
 * the store's rows of the entity named after the table in lower case, each column holding the
 * row's property of the column's name in lower case (FID: the row's id).
 */
package kd.swc.hsbp.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import standin.Store;

public class SWCDbUtil {

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:")) {
            createTables(connection);
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    statement.setObject(i + 1, params[i]);
                }
                try (ResultSet rs = statement.executeQuery()) {
                    return handler.handle(rs);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(route.getRouteKey() + ": " + sql, e);
        }
    }

    private static void createTables(Connection connection) throws IOException, SQLException {
        String schema;
        try (InputStream in = SWCDbUtil.class.getResourceAsStream("/db/swc.sql")) {
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Statement statement = connection.createStatement()) {
            statement.execute(schema);
        }
        List<String> tables = new ArrayList<>();
        try (ResultSet rs = connection.getMetaData().getTables(null, "PUBLIC", "%", new String[] {"TABLE"})) {
            while (rs.next()) {
                tables.add(rs.getString("TABLE_NAME"));
            }
        }
        for (String table : tables) {
            List<String> columns = new ArrayList<>();
            try (ResultSet rs = connection.getMetaData().getColumns(null, "PUBLIC", table, "%")) {
                while (rs.next()) {
                    columns.add(rs.getString("COLUMN_NAME"));
                }
            }
            String insert = "INSERT INTO " + table + " (" + String.join(",", columns) + ") VALUES ("
                    + String.join(",", columns.stream().map(column -> "?").toList()) + ")";
            for (DynamicObject row : Store.query(table.toLowerCase(Locale.ROOT), List.of())) {
                try (PreparedStatement statement = connection.prepareStatement(insert)) {
                    for (int i = 0; i < columns.size(); i++) {
                        String column = columns.get(i).toLowerCase(Locale.ROOT);
                        statement.setObject(i + 1, row.get("fid".equals(column) ? "id" : column));
                    }
                    statement.executeUpdate();
                }
            }
        }
    }
}
