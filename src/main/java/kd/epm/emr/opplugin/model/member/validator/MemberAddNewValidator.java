/*
 * Checks each record of an add-new operation against the add-new rules of its model. It reloads
 * each member from cache by id and reports one that cannot be loaded. Otherwise it passes the
 * member to MemberAddNewValidUtil.check with the model cache, and any KDBizException becomes an
 * error on that record alone, so the other records are still checked.
 */
package kd.epm.emr.opplugin.model.member.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.epbs.business.model.view.valid.MemberAddNewValidUtil;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

/**
 * 新增成员校验器
 */
public class MemberAddNewValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        if (extendedDataEntities != null) {
            for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
                DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                // Loads the stored member rather than using the submitted data entity, so the
                // rules see the saved state.
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(dataEntity.getLong("id"), getEntityKey());
                if (dynamicObject == null) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("成员不存在。", "MemberAddNewValidator_1", "epm-emr-opplugin"));
                } else {
                    try {
                        long modelId = dynamicObject.getLong("model_id");
                        // The model id read from the stored member selects the model cache used by
                        // the rule check.
                        EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId);
                        MemberAddNewValidUtil.check(modelCache, dynamicObject, true);
                    } catch (KDBizException e) {
                        // The exception message becomes the record's error text.
                        this.addErrorMessage(extendedDataEntity, e.getMessage());
                    }
                }
            }
        }
    }
}
