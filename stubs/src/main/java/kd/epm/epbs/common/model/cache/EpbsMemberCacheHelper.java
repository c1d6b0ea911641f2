// Stand-in for the EPM base library's member cache helper: a dimension's member cache is built from the database
// and kept in the ThreadCache until it is invalidated.
package kd.epm.epbs.common.model.cache;

import java.util.List;

import kd.bos.cache.ThreadCache;

public class EpbsMemberCacheHelper {
    public static EpbsMemberCache getCacheClearThreadOnlyForBuildModel(long modelId, long dimensionId) {
        return ThreadCache.get("epbs_member_" + dimensionId, () -> new EpbsMemberCache(modelId, dimensionId));
    }

    public static EpbsMemberCache get(long modelId, long dimensionId) {
        return getCacheClearThreadOnlyForBuildModel(modelId, dimensionId);
    }

    public static void invalidate(long modelId, long dimensionId) {
        ThreadCache.remove("epbs_member_" + dimensionId);
    }

    public static void invalidate(long modelId, long dimensionId, boolean clearAll) {
        invalidate(modelId, dimensionId);
    }

    /**
     * @param entityName the dimension entity
     */
    public static void invalidateDims(String entityName, List<Long> dimensionIds) {
        for (Long dimensionId : dimensionIds) {
            invalidate(0L, dimensionId);
        }
    }
}
