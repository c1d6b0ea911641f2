// Stand-in for the platform's metadata cache. An entity is the table of its name, or of the entity that
// operations.properties maps it to; its fields and entries come from the database's column metadata:
// the primary key is field id, f<name> is field <name>, a column f<name>id whose comment names an entity is the
// reference <name>, and a table whose fid comment reads "<entity>.<entry>" is that entity's entry.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kd.bos.db.DB;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static Properties registry;

    public static synchronized MainEntityType getDataEntityType(String entityName) {
        return TYPES.computeIfAbsent(entityName.toLowerCase(), name -> {
            try {
                String tableEntity = getRegistration(name);
                MainEntityType type = readType(name, tableEntity == null ? name : tableEntity.trim());
                DatabaseMetaData metaData = DB.getConnection().getMetaData();
                try (ResultSet columns = metaData.getColumns(null, "PUBLIC", null, "FID")) {
                    while (columns.next()) {
                        String owner = columns.getString("REMARKS");
                        if (owner != null && owner.toLowerCase().startsWith(type.getTable() + ".")) {
                            String table = columns.getString("TABLE_NAME").toLowerCase();
                            MainEntityType entry = readType(owner.substring(owner.indexOf('.') + 1).toLowerCase(), table);
                            type.addEntry(entry.getName(), entry);
                        }
                    }
                }
                return type;
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * A line of operations.properties: "<entity>.<operation>" gives the operation's name and plug-ins, "<entity>" the
     * entity whose table stores it.
     */
    public static synchronized String getRegistration(String key) {
        if (registry == null) {
            registry = new Properties();
            try (InputStreamReader reader = new InputStreamReader(EntityMetadataCache.class.getResourceAsStream("/operations.properties"), StandardCharsets.UTF_8)) {
                registry.load(reader);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return registry.getProperty(key);
    }

    private static MainEntityType readType(String name, String table) throws SQLException {
        MainEntityType type = new MainEntityType(name, table);
        DatabaseMetaData metaData = DB.getConnection().getMetaData();
        Set<String> keys = new HashSet<>();
        try (ResultSet primaryKeys = metaData.getPrimaryKeys(null, "PUBLIC", table.toUpperCase())) {
            while (primaryKeys.next()) {
                keys.add(primaryKeys.getString("COLUMN_NAME").toLowerCase());
            }
        }
        try (ResultSet columns = metaData.getColumns(null, "PUBLIC", table.toUpperCase(), null)) {
            while (columns.next()) {
                String column = columns.getString("COLUMN_NAME").toLowerCase();
                String comment = columns.getString("REMARKS");
                int sqlType = columns.getInt("DATA_TYPE");
                if (keys.contains(column)) {
                    type.addField("id", column, sqlType, null, true);
                } else if (comment != null && comment.contains(".")) {
                    type.setParentColumn(column);
                } else if (comment != null && !comment.isEmpty() && column.endsWith("id")) {
                    type.addField(column.substring(1, column.length() - 2), column, sqlType, comment.toLowerCase(), false);
                } else {
                    type.addField(column.substring(1), column, sqlType, null, false);
                }
            }
        }
        if (type.getPkColumn() == null) {
            throw new IllegalArgumentException("No table for entity " + name);
        }
        return type;
    }
}
