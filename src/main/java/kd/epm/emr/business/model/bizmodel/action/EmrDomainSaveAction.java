/*
 * Saves a business domain with its dimension refs. When the domain has no ref to the model's
 * internal-company dimension, a ref is added first. The new ref is linked to the domain and lists
 * the dimension's non-group structure views. After both saves the model's cache key is
 * invalidated, so later reads reload the model.
 */
package kd.epm.emr.business.model.bizmodel.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.epbs.business.model.action.EpbsOperationResult;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.common.util.DynamicObjectUtils;

/**
 * 合并业务模型保存：业务模型缺少内部公司维度时，补充内部公司维度及其视图
 */
public class EmrDomainSaveAction {
    private final long modelId;
    private final DynamicObject domain;
    private final DynamicObject[] dimRefs;

    /**
     * @param view    the form the action runs from; none on the server
     * @param dimRefs the domain's epbs_dimmodelref rows
     */
    public EmrDomainSaveAction(Object view, long modelId, DynamicObject domain, DynamicObject[] dimRefs) {
        this.modelId = modelId;
        this.domain = domain;
        this.dimRefs = dimRefs;
    }

    public EpbsOperationResult doAction() {
        EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId);
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list and a new ref
        // may be appended below. The caller's array is not changed.
        List<DynamicObject> refs = new ArrayList<>(Arrays.asList(dimRefs));
        DimensionBean icDimension = modelCache.getDimension(DimTypeEnum.InternalCompany);
        // No ref is added when the model has no internal-company dimension or when one of the
        // domain's refs already points at it.
        if (icDimension != null && refs.stream().noneMatch(ref -> ref.getLong("dimension_id") == icDimension.getId())) {
            DynamicObject ref = DynamicObjectUtils.newDynamicObject(modelCache.getMetaDataEntity("epbs_dimmodelref"));
            ref.set("businessdomain", domain);
            ref.set("dimension", icDimension.getId());
            DynamicObjectCollection dimViews = ref.getDynamicObjectCollection("dimviews");
            // Only views with isgroup false become dimviews rows of the new ref.
            for (DynamicObject view : QueryServiceHelper.query(modelCache.getMetaDataEntity("epbs_struct_view"), "id",
                    new QFilter("dimension", "=", icDimension.getId()).and("isgroup", "=", false).toArray())) {
                dimViews.addNew().set("view", view.getLong("id"));
            }
            refs.add(ref);
        }
        // The domain is saved first and the refs second; the refs point at the domain through
        // businessdomain.
        SaveServiceHelper.save(new DynamicObject[]{domain});
        SaveServiceHelper.save(refs.toArray(new DynamicObject[0]));
        EpbsModelCacheHelper.invalidateModelKeyById(modelId);
        return new EpbsOperationResult();
    }
}
