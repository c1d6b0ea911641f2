// Stand-in for the platform's data object: field values by name (any case) with the entity type. A reference holds
// the referenced object, or a bare id where code set one; a referenced object loads its row when first read.
// Paths: "a.b" follows references, "x_id" and "x.id" give a reference's id, an entry name gives its rows.
// Two objects of one entity with the same stored key are equal; an object without a key equals only itself.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;

public class DynamicObject extends DataEntityBase {
    private final MainEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private boolean lazy;

    /**
     * A new object of the type (id 0), or a query row when the type is null.
     */
    public DynamicObject(MainEntityType type) {
        this.type = type;
        if (type != null) {
            values.put("id", 0L);
        }
    }

    /**
     * A stored object of which only the id is known yet: its fields load on first read.
     */
    public static DynamicObject reference(MainEntityType type, Object id) {
        DynamicObject object = new DynamicObject(type);
        object.values.put("id", id);
        object.lazy = true;
        return object;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public MainEntityType getDynamicObjectType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    /**
     * The fields this object holds; a stored object saves only these.
     */
    public Map<String, Object> getValues() {
        load();
        return values;
    }

    public Object get(String name) {
        String key = name.toLowerCase();
        if (!"id".equals(key)) {
            load();
        }
        if (values.containsKey(key)) {
            return values.get(key);
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            String rest = key.substring(dot + 1);
            Object head = get(key.substring(0, dot));
            if ("id".equals(rest) && !(head instanceof DynamicObject)) {
                return head;
            }
            DynamicObject ref = head instanceof DynamicObject ? (DynamicObject) head : getDynamicObject(key.substring(0, dot));
            return ref == null ? null : ref.get(rest);
        }
        if (key.endsWith("_id")) {
            Object ref = get(key.substring(0, key.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        if (type != null && type.getEntry(key) != null) {
            DynamicObjectCollection rows = new DynamicObjectCollection(type.getEntry(key));
            values.put(key, rows);
            return rows;
        }
        return null;
    }

    /**
     * Every value a path reaches: a path through an entry reaches each of its rows, and a reference at the end of a
     * path gives its id (0 when empty).
     */
    public List<Object> getPathValues(String path) {
        String key = path.toLowerCase();
        if (values.containsKey(key) && !(values.get(key) instanceof DynamicObjectCollection)) {
            return Collections.singletonList(idOf(key, values.get(key)));
        }
        int dot = key.indexOf('.');
        String head = dot > 0 ? key.substring(0, dot) : key;
        Object value = get(head);
        if (dot < 0) {
            return Collections.singletonList(idOf(head, value));
        }
        String rest = key.substring(dot + 1);
        List<Object> result = new ArrayList<>();
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                result.addAll(row.getPathValues(rest));
            }
            return result;
        }
        DynamicObject ref = getDynamicObject(head);
        if ("id".equals(rest)) {
            result.add(idOf(head, ref));
        } else if (ref != null) {
            result.addAll(ref.getPathValues(rest));
        } else {
            result.add(null);
        }
        return result;
    }

    private Object idOf(String field, Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value == null && type != null && type.getField(field) != null && type.getField(field).refEntity != null) {
            return 0L;
        }
        return value;
    }

    public void set(String name, Object value) {
        load();
        values.put(name.toLowerCase(), value);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        if (value instanceof Number && ((Number) value).longValue() != 0 && type != null) {
            MainEntityType.Field field = type.getField(name);
            if (field != null && field.refEntity != null) {
                DynamicObject ref = ORM.loadById(EntityMetadataCache.getDataEntityType(field.refEntity), value);
                values.put(name.toLowerCase(), ref);
                return ref;
            }
        }
        return null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        return new LocaleString(getString(name));
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof String) {
            return ((String) value).isEmpty() ? 0L : Long.parseLong((String) value);
        }
        return value == null ? 0L : ((Number) value).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DynamicObject) || storedKey() == null) {
            return false;
        }
        DynamicObject that = (DynamicObject) other;
        return that.type != null && type.getName().equals(that.type.getName()) && storedKey().equals(that.storedKey());
    }

    @Override
    public int hashCode() {
        Object key = storedKey();
        return key == null ? System.identityHashCode(this) : Objects.hash(type.getName(), key);
    }

    /**
     * The primary key of an entity's object, null for a query row and for an empty key (null, 0 or "").
     */
    private Object storedKey() {
        Object pk = values.get("id");
        if (pk instanceof Number) {
            pk = ((Number) pk).longValue() == 0 ? null : ((Number) pk).longValue();
        }
        return type == null || "".equals(pk) ? null : pk;
    }

    private void load() {
        if (lazy) {
            lazy = false;
            DynamicObject stored = ORM.loadById(type, values.get("id"));
            if (stored != null) {
                values.putAll(stored.values);
            }
        }
    }
}
