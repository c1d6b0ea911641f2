// Stand-in for the platform's business data service: whole objects with references and entries, or, with a field
// list, the id and the named fields (the head of each path). There is no object cache: "FromCache" reads the
// database too.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> objects = ORM.load(EntityMetadataCache.getDataEntityType(entityName), filters);
        return objects.stream().map(o -> select(o, selectProperties)).toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(Object[] pks, MainEntityType type) {
        List<DynamicObject> objects = new ArrayList<>(pks.length);
        for (Object pk : pks) {
            DynamicObject object = ORM.loadById(type, pk);
            if (object != null) {
                objects.add(object);
            }
        }
        return objects.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return ORM.loadById(EntityMetadataCache.getDataEntityType(entityName), pk);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        DynamicObject object = loadSingle(pk, entityName);
        return object == null ? null : select(object, selectProperties);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] objects = load(entityName, selectProperties, filters);
        return objects.length == 0 ? null : objects[0];
    }

    private static DynamicObject select(DynamicObject object, String selectProperties) {
        DynamicObject selected = new DynamicObject(object.getDataEntityType());
        selected.set("id", object.getPkValue());
        for (String property : selectProperties.split(",")) {
            String field = property.trim().toLowerCase().split("\\.")[0];
            if (!field.isEmpty()) {
                selected.set(field, object.get(field));
            }
        }
        return selected;
    }
}
