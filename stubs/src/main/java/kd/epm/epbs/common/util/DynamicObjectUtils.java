// Stand-in for the EPM base library's object helper.
package kd.epm.epbs.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;

public class DynamicObjectUtils {

    /**
     * The platform stand-in keeps no object cache, so there is nothing to clear.
     */
    public static void clearEntityCache(String entityName) {
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }
}
