// Stand-in for the EPM base library's consolidation service: the consolidation structures can't be had here, so it
// does nothing.
package kd.epm.epbs.business.model.dimension;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.epbs.common.model.cache.EpbsModelCache;

public class ConsolidationServiceHelper {
    public static void createConsolidation(EpbsModelCache modelCache, long viewGpId, List<DynamicObject> members, Set<String> changedNumbers) {
    }

    public static void createConsolidation(EpbsModelCache modelCache, long viewGpId) {
    }
}
