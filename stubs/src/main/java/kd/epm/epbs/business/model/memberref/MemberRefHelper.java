// Stand-in for the EPM base library's member reference check: property values held by members are found in
// epbs_membpropval; OLAP cube data can't be had here, so it never references a member.
package kd.epm.epbs.business.model.memberref;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

public class MemberRefHelper {
    private final long modelId;
    private final long dimensionId;
    private boolean propValue;

    private MemberRefHelper(long modelId, long dimensionId) {
        this.modelId = modelId;
        this.dimensionId = dimensionId;
    }

    public static MemberRefHelper getInstance(long modelId, long dimensionId) {
        return new MemberRefHelper(modelId, dimensionId);
    }

    /**
     * On: the ids given to hasRef(List) are property option values.
     */
    public void setPropValue(boolean propValue) {
        this.propValue = propValue;
    }

    /**
     * With propValue on: whether members hold one of these option values; the message names those members.
     * Otherwise the ids are members, whose references are cube data: none here.
     */
    public MemberRefResult hasRef(List<Long> ids) {
        if (!propValue) {
            return new MemberRefResult(false, null);
        }
        List<String> values = ids.stream().map(String::valueOf).collect(Collectors.toList());
        DynamicObjectCollection rows = QueryServiceHelper.query(EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId).getMetaDataEntity("epbs_membpropval"),
                "memberid", new QFilter("propval", "in", values).toArray());
        if (rows.isEmpty()) {
            return new MemberRefResult(false, null);
        }
        List<Long> baseMemberIds = rows.stream().map(row -> row.getLong("memberid")).collect(Collectors.toList());
        Set<String> names = new LinkedHashSet<>();
        for (MemberBean member : EpbsMemberCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId, dimensionId).getMembersByBaseMemberIds(baseMemberIds, null)) {
            names.add(member.getNumber() + " " + member.getNameString());
        }
        return new MemberRefResult(true, String.format(ResManager.loadKDString("已被成员“%s”引用，", "MemberRefHelper_1", "epm-epbs-business"),
                String.join(",", names)));
    }

    /**
     * Whether cube data references the member: OLAP cubes can't be had here, so never.
     */
    public MemberRefResult hasRef(long memberId, CubeDataRef ref) {
        return new MemberRefResult(false, null);
    }
}
