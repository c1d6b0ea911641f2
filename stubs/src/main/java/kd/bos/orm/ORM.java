// Stand-in for the platform's ORM: reads, stores and deletes objects of the entity types that EntityMetadataCache
// reads from the database. Tables are small here, so a load reads the table and filters in Java.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class ORM {

    private ORM() {
    }

    /**
     * The stored objects that pass every filter, whole: all fields and all entries.
     */
    public static List<DynamicObject> load(MainEntityType type, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject object : read(type, null)) {
            if (QFilter.testAll(filters, object)) {
                result.add(object);
            }
        }
        return result;
    }

    public static DynamicObject loadById(MainEntityType type, Object id) {
        List<DynamicObject> objects = read(type, id);
        return objects.isEmpty() ? null : objects.get(0);
    }

    private static List<DynamicObject> read(MainEntityType type, Object id) {
        String where = id == null ? "" : " where " + type.getPkColumn() + " = ?";
        Object[] params = id == null ? new Object[0] : new Object[]{id};
        List<DynamicObject> objects = new ArrayList<>();
        Map<Object, DynamicObject> byId = new HashMap<>();
        try (DataSet dataSet = DB.queryDataSet("orm", null, "select * from " + type.getTable() + where, params)) {
            while (dataSet.hasNext()) {
                DynamicObject object = toObject(type, dataSet.next());
                objects.add(object);
                byId.put(object.getPkValue(), object);
            }
        }
        for (Map.Entry<String, MainEntityType> entry : type.getEntries().entrySet()) {
            MainEntityType entryType = entry.getValue();
            for (DynamicObject object : objects) {
                object.set(entry.getKey(), new DynamicObjectCollection(entryType));
            }
            String entryWhere = id == null ? "" : " where " + entryType.getParentColumn() + " = ?";
            String orderBy = entryType.getField("seq") == null ? "" : " order by " + entryType.getField("seq").column;
            try (DataSet dataSet = DB.queryDataSet("orm", null, "select * from " + entryType.getTable() + entryWhere + orderBy, params)) {
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    DynamicObject owner = byId.get(row.get(entryType.getParentColumn()));
                    if (owner != null) {
                        owner.getDynamicObjectCollection(entry.getKey()).add(toObject(entryType, row));
                    }
                }
            }
        }
        return objects;
    }

    private static DynamicObject toObject(MainEntityType type, Row row) {
        DynamicObject object = new DynamicObject(type);
        for (MainEntityType.Field field : type.getFields()) {
            Object value = row.get(field.column);
            if (field.refEntity != null) {
                boolean empty = value == null || ((Number) value).longValue() == 0;
                value = empty ? null : DynamicObject.reference(EntityMetadataCache.getDataEntityType(field.refEntity), value);
            }
            object.set(field.name, value);
        }
        return object;
    }

    /**
     * Inserts the objects that are not stored yet (an id of 0 gets a new id first) and updates the fields that the
     * stored ones hold; entries that an object holds are written anew.
     */
    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            MainEntityType type = object.getDataEntityType();
            if (object.getLong("id") == 0) {
                object.set("id", DB.genLongId());
            }
            Object id = object.getPkValue();
            boolean stored;
            try (DataSet dataSet = DB.queryDataSet("orm", null, "select 1 from " + type.getTable() + " where " + type.getPkColumn() + " = ?", new Object[]{id})) {
                stored = dataSet.hasNext();
            }
            write(type, object, stored, null);
            for (Map.Entry<String, MainEntityType> entry : type.getEntries().entrySet()) {
                Object rows = object.getValues().get(entry.getKey());
                if (rows instanceof DynamicObjectCollection) {
                    MainEntityType entryType = entry.getValue();
                    DB.execute(null, "delete from " + entryType.getTable() + " where " + entryType.getParentColumn() + " = ?", new Object[]{id});
                    int seq = 0;
                    for (DynamicObject row : (DynamicObjectCollection) rows) {
                        seq++;
                        if (row.getLong("id") == 0) {
                            row.set("id", DB.genLongId());
                        }
                        if (entryType.getField("seq") != null && row.getInt("seq") == 0) {
                            row.set("seq", seq);
                        }
                        write(entryType, row, false, id);
                    }
                }
            }
        }
    }

    private static void write(MainEntityType type, DynamicObject object, boolean stored, Object ownerId) {
        List<String> columns = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (MainEntityType.Field field : type.getFields()) {
            if (!"id".equals(field.name) && object.getValues().containsKey(field.name)) {
                Object value = object.getValues().get(field.name);
                columns.add(field.column);
                params.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        if (ownerId != null) {
            columns.add(type.getParentColumn());
            params.add(ownerId);
        }
        params.add(object.getPkValue());
        if (stored) {
            if (columns.isEmpty()) {
                return;
            }
            String set = columns.stream().map(c -> c + " = ?").collect(Collectors.joining(", "));
            DB.execute(null, "update " + type.getTable() + " set " + set + " where " + type.getPkColumn() + " = ?", params.toArray());
        } else {
            columns.add(type.getPkColumn());
            String marks = columns.stream().map(c -> "?").collect(Collectors.joining(", "));
            DB.execute(null, "insert into " + type.getTable() + " (" + String.join(", ", columns) + ") values (" + marks + ")", params.toArray());
        }
    }

    /**
     * Deletes the objects with these keys and their entry rows.
     */
    public static void delete(MainEntityType type, Collection<Object> ids) {
        for (Object id : ids) {
            for (MainEntityType entryType : type.getEntries().values()) {
                DB.execute(null, "delete from " + entryType.getTable() + " where " + entryType.getParentColumn() + " = ?", new Object[]{id});
            }
            DB.execute(null, "delete from " + type.getTable() + " where " + type.getPkColumn() + " = ?", new Object[]{id});
        }
    }
}
