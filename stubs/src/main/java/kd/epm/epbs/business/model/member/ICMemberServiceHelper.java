// Stand-in for the EPM base library's inner-company member service: the inner-company structures can't be had
// here, so it does nothing.
package kd.epm.epbs.business.model.member;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.epbs.common.model.bean.DimTypeBean;
import kd.epm.epbs.common.model.cache.EpbsModelCache;

public class ICMemberServiceHelper {
    public static void createInnerMember(EpbsModelCache modelCache, DimTypeBean dimType, long viewGpId, List<DynamicObject> members, Set<String> changedNumbers) {
    }

    public static void createInnerMemberWhenIcViewSave(EpbsModelCache modelCache, long viewId) {
    }

    public static void createInnerMemberWhenViewGpIsConsolidation(EpbsModelCache modelCache, long viewGpId) {
    }
}
