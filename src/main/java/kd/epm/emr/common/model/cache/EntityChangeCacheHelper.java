package kd.epm.emr.common.model.cache;

import kd.bos.cache.ThreadCache;

/**
 * 主体变更记录缓存
 */
public class EntityChangeCacheHelper {

    /**
     * Drops the change records cached for the dimension's members.
     */
    public static void invalidate(long dimensionId) {
        ThreadCache.remove("emr_entitychange_" + dimensionId);
    }
}
