// Stand-in for the EPM base library's model cache helper: a model's cache is built from the database and kept in
// the ThreadCache until it is invalidated.
package kd.epm.epbs.common.model.cache;

import kd.bos.cache.ThreadCache;

public class EpbsModelCacheHelper {
    public static EpbsModelCache getCacheClearThreadOnlyForBuildModel(long modelId) {
        return ThreadCache.get("epbs_model_" + modelId, () -> new EpbsModelCache(modelId));
    }

    public static void invalidateModelKeyById(long modelId) {
        ThreadCache.remove("epbs_model_" + modelId);
    }
}
