/*
 * Works on the change records (bizchangerds) of entity members. addDefaultChangeType appends a new
 * member's first record, using the change type numbered InitNewlyAdded. checkChangeType checks a
 * member's records against the model's change types and against seq order. Both get change types
 * from InvChangeTypeHelper, the first by number and the second by id.
 */
package kd.epm.emr.business.model.member;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.emr.business.invest.changetype.ChangeTypeModel;
import kd.epm.emr.business.invest.changetype.InvChangeTypeHelper;
import kd.epm.emr.common.invest.InvChangeTypeEnum;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.util.DateTimeUtils;
import kd.epm.epbs.common.util.UserUtils;

/**
 * 主体成员变更记录（bizchangerds）
 */
public class EntityChangeRdUtil {

    /**
     * Gives an entity member its first change record: the model's initial-add type, effective today, seq 1. A model
     * without that change type gets no record.
     */
    public static void addDefaultChangeType(EpbsModelCache modelCache, DimTypeEnum dimType, DynamicObject member) {
        if (dimType != DimTypeEnum.Entity) {
            return;
        }
        // The lookup is by change type number, so only a model with a change type numbered
        // InitNewlyAdded gives the member a record.
        ChangeTypeModel changeType = InvChangeTypeHelper.getInvChangeTypeModel(modelCache.getModel().getId()).get(InvChangeTypeEnum.initNewlyAdded.getValue());
        if (changeType != null) {
            Date now = TimeServiceHelper.now();
            DynamicObject record = member.getDynamicObjectCollection("bizchangerds").addNew();
            record.set("changetype", changeType.getId());
            // effdate is the normalized current date, and the save test expects it to equal
            // today's start of day. modifytime keeps the full time.
            record.set("effdate", DateTimeUtils.normalizeDate(now));
            record.set("modifier", UserUtils.getUserId());
            record.set("modifytime", now);
            record.set("seq", 1);
        }
    }

    /**
     * Every record's change type must be one of the model's, and no record may take effect before the record of the
     * seq before it.
     */
    public static void checkChangeType(long modelId, DynamicObjectCollection records) {
        Map<Long, ChangeTypeModel> changeTypes = InvChangeTypeHelper.getChangeTypeModels(modelId);
        // Records are checked in seq order, not collection order. For example, a collection
        // holding seq 2 before seq 1 is checked as 1, then 2.
        List<DynamicObject> sorted = records.stream().sorted(Comparator.comparingInt(o -> o.getInt("seq"))).collect(Collectors.toList());
        Date lastEffDate = null;
        for (DynamicObject record : sorted) {
            if (!changeTypes.containsKey(record.getLong("changetype_id"))) {
                throw new KDBizException(ResManager.loadKDString("变更记录的变更类型不属于当前模型。", "EntityChangeRdUtil_1", "epm-emr-opplugin"));
            }
            Date effDate = (Date) record.get("effdate");
            // Equal dates pass because before is strict. A record is not compared when lastEffDate
            // is null, which holds for the first record or after a record with no date. A record
            // without a date that follows a dated one is refused. Example: seq 1 dated today
            // followed by seq 2 dated new Date(0) throws, with 2 in the message.
            if (lastEffDate != null && (effDate == null || effDate.before(lastEffDate))) {
                throw new KDBizException(String.format(ResManager.loadKDString("第%s条变更记录的生效日期早于上一条变更记录。", "EntityChangeRdUtil_2", "epm-emr-opplugin"), record.getInt("seq")));
            }
            lastEffDate = effDate;
        }
    }
}
