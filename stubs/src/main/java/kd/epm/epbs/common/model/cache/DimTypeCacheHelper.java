// Stand-in for the EPM base library's dimension type cache helper: one cache a request.
package kd.epm.epbs.common.model.cache;

import kd.bos.cache.ThreadCache;

public class DimTypeCacheHelper {
    public static DimTypeCache get() {
        return ThreadCache.get("epbs_dimtype", DimTypeCache::new);
    }
}
