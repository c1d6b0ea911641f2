// Stand-in for the EPM base library's member delete action: deletes members with all members below them.
package kd.epm.epbs.business.model.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.epm.epbs.common.enums.model.MemberSourceTypeEnum;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

public class MemberDeleteAction {
    private final long modelId;
    private final long dimensionId;
    private final Long[] memberIds;
    private boolean validPreset = true;

    /**
     * @param view     not used here
     * @param viewId   not used here: the members are found by id
     */
    public MemberDeleteAction(Object view, long modelId, long dimensionId, long viewId, Long[] memberIds) {
        this.modelId = modelId;
        this.dimensionId = dimensionId;
        this.memberIds = memberIds;
    }

    /**
     * With validPreset on (the default), preset members are not deleted.
     */
    public void setValidPreset(boolean validPreset) {
        this.validPreset = validPreset;
    }

    /**
     * Deletes the members and every member below them. With validPreset on, a preset member among them fails the
     * result and nothing is deleted.
     */
    public EpbsOperationResult doAction() {
        EpbsOperationResult result = new EpbsOperationResult();
        String entity = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId).getDimTypeByDimensionId(dimensionId).getMemberTreemodel();
        if (validPreset) {
            for (DynamicObject member : QueryServiceHelper.query(entity, "number,name,sourcetype", new QFilter("id", "in", memberIds).toArray())) {
                if (MemberSourceTypeEnum.PRESET.getValue().equals(member.getString("sourcetype"))) {
                    result.addErrorMessage(String.format(ResManager.loadKDString("成员“%1$s %2$s”是预置成员，不允许删除。", "MemberDeleteAction_1", "epm-epbs-business"),
                            member.getString("number"), member.getString("name")));
                }
            }
            if (!result.isSuccess()) {
                return result;
            }
        }
        Map<Long, List<Long>> childrenMap = new HashMap<>(16);
        for (DynamicObject member : QueryServiceHelper.query(entity, "id,parent", new QFilter("dimension", "=", dimensionId).toArray())) {
            childrenMap.computeIfAbsent(member.getLong("parent"), k -> new ArrayList<>()).add(member.getLong("id"));
        }
        List<Long> ids = new ArrayList<>(Arrays.asList(memberIds));
        // The list grows while it is walked, so every level below is reached.
        for (int i = 0; i < ids.size(); i++) {
            ids.addAll(childrenMap.getOrDefault(ids.get(i), new ArrayList<>()));
        }
        DeleteServiceHelper.delete(entity, new QFilter("id", "in", ids).toArray());
        EpbsMemberCacheHelper.invalidate(modelId, dimensionId);
        return result;
    }
}
