// Stand-in for the platform's delete service: rows and their entry rows, by filter or by key.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static void delete(String entityName, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<Object> ids = new ArrayList<>();
        for (DynamicObject object : ORM.load(type, filters)) {
            ids.add(object.getPkValue());
        }
        ORM.delete(type, ids);
    }

    /**
     * @param pkValues keys, or objects that stand for their keys
     */
    public static void delete(IDataEntityType type, Object[] pkValues) {
        List<Object> ids = new ArrayList<>(pkValues.length);
        for (Object pk : pkValues) {
            ids.add(pk instanceof DynamicObject ? ((DynamicObject) pk).getPkValue() : pk);
        }
        ORM.delete(EntityMetadataCache.getDataEntityType(type.getName()), ids);
    }
}
