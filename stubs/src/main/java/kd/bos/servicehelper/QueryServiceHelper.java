// Stand-in for the platform's query service: flat rows, one per stored object that passes the filters, each
// selected path under its own name (a reference at the end of a path gives its id).
package kd.bos.servicehelper;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    /**
     * @param orderBy a path, optionally followed by "desc"
     * @param top     at most this many rows; a negative number for all
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> objects = ORM.load(EntityMetadataCache.getDataEntityType(entityName), filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> comparator = Comparator.comparing(o -> o.getPathValues(order[0]).get(0), QFilter::compare);
            objects.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject object : objects) {
            if (top >= 0 && rows.size() >= top) {
                break;
            }
            DynamicObject row = new DynamicObject(null);
            for (String field : selectFields.split(",")) {
                List<Object> values = object.getPathValues(field.trim());
                row.set(field.trim(), values.isEmpty() ? null : values.get(0));
            }
            rows.add(row);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !ORM.load(EntityMetadataCache.getDataEntityType(entityName), filters).isEmpty();
    }

    public static boolean exists(String entityName, Object pk) {
        return ORM.loadById(EntityMetadataCache.getDataEntityType(entityName), pk) != null;
    }
}
