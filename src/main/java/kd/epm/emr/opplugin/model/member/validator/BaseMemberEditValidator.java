/*
 * Rejects edit operations on members that no longer exist or that sit at tree level 1, the root.
 * It reads the selected members with one query and then checks each record against the result. The
 * result map is kept in the thread cache, so repeated calls in the same thread with the same
 * entity and id set reuse one query. Subclasses call validate() here first and then read
 * getValidateResult() to decide whether to run their own checks.
 */
package kd.epm.emr.opplugin.model.member.validator;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseMemberEditValidator extends AbstractValidator {

    /**
     * Returns the stored rows for the given ids, keyed by id. Ids with no stored row are missing
     * from the map, and the caller treats that as a deleted member. If an id occurs twice, the
     * merge function keeps the later row.
     */
    public static Map<Long, DynamicObject> getOpDysMap(String entity, Set<Long> pks) {
        // The map is held in ThreadCache under a key built from the entity name and the ids, with a
        // prefix shared by every caller of this method.
        return (Map<Long, DynamicObject>) ThreadCache.get("MemberEditValidator_getdynamicObjectMap" + entity + pks, () -> {
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(entity, "id,model,dimension,view,viewgp,parent,level,dseq,refmember,reftype", new QFilter[]{new QFilter("id", "in", pks)});
            return dynamicObjects.stream().collect(Collectors.toMap(o -> o.getLong("id"), o -> o, (o1, o2) -> o2));
        });
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        if (extendedDataEntities != null) {
            // Collects every id first so that a single query covers the whole batch.
            Set<Long> pks = Arrays.stream(extendedDataEntities).map(o -> o.getDataEntity().getLong("id")).collect(Collectors.toSet());
            Map<Long, DynamicObject> opDysMap = getOpDysMap(getEntityKey(), pks);
            for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
                DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                long id = dataEntity.getLong("id");
                // A null here means the member's row was not found, so the record is reported as
                // deleted and the level check is skipped.
                DynamicObject dynamicObject = opDysMap.get(id);
                if (dynamicObject == null) {
                    addErrorMessage(extendedDataEntity, ResManager.loadKDString("成员已被删除。", "BaseMemberEditValidator_2", "epm-emr-opplugin"));
                } else {
                    // Level 1 marks a root node; the message fills in the current operation's
                    // name.
                    if (dynamicObject.getInt("level") == 1) {
                        addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("不允许%s根节点。", "BaseMemberEditValidator_1", "epm-emr-opplugin"), getOperationName()));
                    }
                }
            }
        }
    }
}
