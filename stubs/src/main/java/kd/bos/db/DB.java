// Stand-in for the platform's database access: one H2 database (URL from the system property db.url, in memory by
// default) on one connection. A database without tables gets schema.sql from the classpath.
package kd.bos.db;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.h2.tools.RunScript;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;

public final class DB {
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);
    private static Connection connection;

    private DB() {
    }

    public static synchronized Connection getConnection() {
        if (connection == null) {
            try {
                connection = DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:mem:emr;DB_CLOSE_DELAY=-1"));
                try (ResultSet tables = connection.getMetaData().getTables(null, "PUBLIC", null, new String[]{"TABLE"})) {
                    if (!tables.next()) {
                        RunScript.execute(connection, new InputStreamReader(DB.class.getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8));
                    }
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return connection;
    }

    /**
     * One increasing id generator for every caller. It starts from the clock, so runs that share a database file do
     * not hand out the same id twice.
     */
    public static long genLongId() {
        return IDS.incrementAndGet();
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, new Object[0]);
    }

    /**
     * The route is ignored here: every statement runs on the one shared connection, while the
     * platform's DB chooses the database by route.
     */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
            bind(statement, params);
            return statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                bind(statement, params);
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The algoKey and route are ignored, and every row is read and the statement closed before the
     * DataSet is returned, so the result is held in memory instead of being streamed.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
            bind(statement, params);
            List<Row> rows = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData metaData = resultSet.getMetaData();
                while (resultSet.next()) {
                    Map<String, Object> values = new HashMap<>(metaData.getColumnCount() * 2);
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        values.put(metaData.getColumnLabel(i).toLowerCase(), resultSet.getObject(i));
                    }
                    rows.add(new Row(values));
                }
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object param = params[i];
            if (param instanceof DynamicObject) {
                param = ((DynamicObject) param).getPkValue();
            } else if (param instanceof Date && !(param instanceof Timestamp)) {
                param = new Timestamp(((Date) param).getTime());
            } else if (param != null && !(param instanceof Number || param instanceof Boolean || param instanceof Date)) {
                param = param.toString();
            }
            statement.setObject(i + 1, param);
        }
    }
}
