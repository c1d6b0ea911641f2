/*
 * Validates the change records of members being saved, but only when their dimension is of entity
 * type. The model and dimension are read from the first entity, and the dimension type is resolved
 * once through the model cache. If a member has no bizchangerds rows, EntityChangeRdUtil adds a
 * default change type. Otherwise the helper checks the existing rows against the model. A
 * KDBizException from either path becomes an error on that member alone.
 */
package kd.epm.emr.opplugin.model.member;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.epm.emr.business.model.member.EntityChangeRdUtil;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

/**
 * <pre>
 *     主体成员保存校验器
 * </pre>
 */
public class EmrMemberSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        if (extendedDataEntities == null) {
            return;
        }
        // The first entity's model and dimension decide the dimension type for the whole batch.
        DynamicObject dataEntity = extendedDataEntities[0].getDataEntity();
        long modelId = dataEntity.getLong("model_id");
        EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId);
        long dimensionId = dataEntity.getLong("dimension_id");
        DimTypeEnum dimTypeEnum = modelCache.getDimTypeByDimensionId(dimensionId).getDimTypeEnum();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            dataEntity = extendedDataEntity.getDataEntity();
            // Members of dimensions that are not of entity type pass without any check.
            if (dimTypeEnum == DimTypeEnum.Entity) {
                try {
                    DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("bizchangerds");
                    if (dynamicObjectCollection.isEmpty()) {
                        // An empty collection is not checked; it is handed to the helper together
                        // with the model cache and type instead.
                        EntityChangeRdUtil.addDefaultChangeType(modelCache, dimTypeEnum, dataEntity);
                    } else {
                        EntityChangeRdUtil.checkChangeType(modelId, dataEntity.getDynamicObjectCollection("bizchangerds"));
                    }
                } catch (KDBizException e) {
                    this.addErrorMessage(extendedDataEntity, e.getMessage());
                }
            }
        }


    }
}
