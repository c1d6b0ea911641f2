// Stand-in for the platform's entity metadata: an entity's table, its fields and its entries, as
// EntityMetadataCache reads them from the database's own column metadata.
package kd.bos.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.BasedataProp;

public class MainEntityType implements IDataEntityType {

    /**
     * A field: its column, its java.sql.Types code and, for a reference, the referenced entity.
     */
    public static final class Field {
        public final String name;
        public final String column;
        public final int sqlType;
        public final String refEntity;

        Field(String name, String column, int sqlType, String refEntity) {
            this.name = name;
            this.column = column;
            this.sqlType = sqlType;
            this.refEntity = refEntity;
        }
    }

    private final String name;
    private final String table;
    private String pkColumn;
    private String parentColumn;
    private final Map<String, Field> fields = new LinkedHashMap<>();
    private final Map<String, MainEntityType> entries = new LinkedHashMap<>();

    MainEntityType(String name, String table) {
        this.name = name;
        this.table = table;
    }

    void addField(String fieldName, String column, int sqlType, String refEntity, boolean primaryKey) {
        if (primaryKey) {
            pkColumn = column;
        }
        fields.put(fieldName, new Field(fieldName, column, sqlType, refEntity));
    }

    void setParentColumn(String parentColumn) {
        this.parentColumn = parentColumn;
    }

    void addEntry(String entryName, MainEntityType entryType) {
        entries.put(entryName, entryType);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getAppId() {
        return AppMetadataCache.APP_ID;
    }

    public BasedataProp getProperty(String fieldName) {
        Field field = getField(fieldName);
        return field == null || field.refEntity == null ? null : new BasedataProp(field.refEntity);
    }

    public String getTable() {
        return table;
    }

    public String getPkColumn() {
        return pkColumn;
    }

    /**
     * The column that holds the owner's id, for an entry; null for an entity.
     */
    public String getParentColumn() {
        return parentColumn;
    }

    public Field getField(String fieldName) {
        return fields.get(fieldName.toLowerCase());
    }

    public Collection<Field> getFields() {
        return fields.values();
    }

    public MainEntityType getEntry(String entryName) {
        return entries.get(entryName.toLowerCase());
    }

    public Map<String, MainEntityType> getEntries() {
        return entries;
    }
}
