/*
 * Completes view saves around the operation transaction. Before the transaction, a missing model
 * is copied from the view's dimension. After it, ordinary views get a root member and preset
 * members when their member tree holds none for the view, and internal company views also get
 * inner members. Entity group views flagged as consolidation instead get a consolidation
 * structure, a re-save of matching consolidation business domains, and inner members. The model
 * cache key is invalidated for each view before that view's cache is fetched.
 */
package kd.epm.emr.opplugin.model.view;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.emr.business.model.bizmodel.action.EmrDomainSaveAction;
import kd.epm.emr.business.model.member.preset.MemberPresetFactory;
import kd.epm.emr.business.model.member.preset.RootMemberPreset;
import kd.epm.emr.opplugin.model.view.validator.ViewSaveValidator;
import kd.epm.epbs.business.model.action.EpbsOperationResult;
import kd.epm.epbs.business.model.dimension.ConsolidationServiceHelper;
import kd.epm.epbs.business.model.member.ICMemberServiceHelper;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.model.bean.BizModelDomainBean;
import kd.epm.epbs.common.model.bean.DimTypeBean;
import kd.epm.epbs.common.model.cache.DimTypeCache;
import kd.epm.epbs.common.model.cache.DimTypeCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.common.util.CollectionUtils;

public class ViewSaveOP extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // ViewSaveValidator runs after any validators that the base class adds.
        e.addValidator(new ViewSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dynamicObjects = e.getDataEntities();
        //补充模型 避免少了 出现 NPE
        for (DynamicObject viewObj : dynamicObjects) {
            // The dimension must be present, because it is dereferenced whenever the model is
            // missing.
            DynamicObject dimension = viewObj.getDynamicObject("dimension");
            DynamicObject model = viewObj.getDynamicObject("model");
            if (model == null) {
                // Only the dimension's "model" field is loaded, because that is all the copy
                // needs.
                dimension = BusinessDataServiceHelper.loadSingle(dimension.getPkValue(), dimension.getDataEntityType().getName(), "model");
                viewObj.set("model", dimension.get("model"));
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dynamicObjects = e.getDataEntities();
        if (dynamicObjects != null) {
            DimTypeCache dimTypeCache = DimTypeCacheHelper.get();
            for (DynamicObject viewObj : dynamicObjects) {
                // Reads the id behind the model reference, which beginOperationTransaction
                // guarantees is filled.
                long modelId = viewObj.getLong("model_id");
                EpbsModelCacheHelper.invalidateModelKeyById(modelId);
                DynamicObject dimension = viewObj.getDynamicObject("dimension");
                // Fully reloads the dimension so that "dtypeid.id" and "id" can be read below.
                dimension = BusinessDataServiceHelper.loadSingle(dimension.getPkValue(), dimension.getDataEntityType().getName());
                DimTypeBean dimTypeBean = dimTypeCache.getDimTypeById(dimension.getLong("dtypeid.id"));
                //非视图组逻辑
                if (!viewObj.getBoolean("isGroup")) {
                    // The loaded dimension replaces the reference on the view before the view is
                    // passed to root and preset creation.
                    viewObj.set("dimension", dimension);
                    String memberTreeModel = dimTypeBean.getMemberTreemodel();
                    // The existence check means a view that already has members does not receive a
                    // second root on re-save.
                    if (!QueryServiceHelper.exists(memberTreeModel, new QFilter[]{new QFilter("view", "=", viewObj.get("id"))})) {
                        OperateOption option = OperateOption.create();
                        option.setVariableValue("ishasright", String.valueOf(true));
                        // The root is created with 0L as its parent, and its id then anchors the
                        // preset members.
                        DynamicObject root = new RootMemberPreset().createRoot(viewObj, dimTypeBean, 0L, option);
                        MemberPresetFactory.doCreatePreset(viewObj, dimTypeBean, root.getLong("id"));
                    }
                    //内部公司，需要增加内部组织结构维的 视图和成员
                    if (dimTypeBean.getDimTypeEnum() == DimTypeEnum.InternalCompany) {
                        EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId);
                        ICMemberServiceHelper.createInnerMemberWhenIcViewSave(modelCache, viewObj.getLong("id"));
                    }
                } else if (dimTypeBean.getDimTypeEnum() == DimTypeEnum.Entity && viewObj.getBoolean("isconsolidation")) {
                    EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId);
                    long viewId = viewObj.getLong("id");
                    //合并视图
                    ConsolidationServiceHelper.createConsolidation(modelCache, viewId);
                    //创建 场景域组，业务单元域组和模型发生的关联
                    for (BizModelDomainBean bizModelDomainBean : modelCache.getBizModelDomainCollection()) {
                        // Every domain of the model is passed in, and saveDomain decides which
                        // ones to re-save.
                        saveDomain(bizModelDomainBean, modelCache, dimension.getLong("id"), viewId);
                    }
                    ICMemberServiceHelper.createInnerMemberWhenViewGpIsConsolidation(modelCache, viewId);
                }

            }
        }
    }

    /**
     * 存在合并公司时，更新
     * 假设存在场景域组 A: 实体维+已发生 ， 现在需要生成 场景域 A-1、实体维+已发生+内部公司
     *
     * @param bizModelDomainBean
     */
    private void saveDomain(BizModelDomainBean bizModelDomainBean, EpbsModelCache modelCache, long dimensionId, long viewId) {
        // Example: when the group view 100 is saved and the domain's first view id for this
        // dimension is 201, whose group is 100, the domain is re-saved. A domain whose view
        // belongs to another group, or that has no view for this dimension, is left unchanged.
        if (bizModelDomainBean.isConsolidation()) {
            List<Long> dimViewIds = bizModelDomainBean.getDimViewIds(dimensionId);
            if (CollectionUtils.isNotEmpty(dimViewIds) && modelCache.getViewById(dimViewIds.get(0)).getGroupId() == viewId) {
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(bizModelDomainBean.getId(), modelCache.getMetaDataEntity("epbs_businessdomain"));
                DynamicObject[] dimRefs = BusinessDataServiceHelper.load(modelCache.getMetaDataEntity("epbs_dimmodelref"), "id",
                        new QFilter("businessdomain", "=", bizModelDomainBean.getId()).toArray());
                // The first load fetched only ids, so the references are reloaded here with the
                // full entity type before the save action uses them.
                dimRefs = BusinessDataServiceHelper.load(Arrays.stream(dimRefs).map(o -> o.getLong("id")).toArray(),
                        MetadataServiceHelper.getDataEntityType(modelCache.getMetaDataEntity("epbs_dimmodelref")));
                EmrDomainSaveAction emrDomainSaveAction = new EmrDomainSaveAction(null, modelCache.getModel().getId(), dynamicObject, dimRefs);
                EpbsOperationResult epbsOperationResult = emrDomainSaveAction.doAction();
                // A failed domain save throws, which stops processing of the remaining domains and
                // views.
                if (!epbsOperationResult.isSuccess()) {
                    epbsOperationResult.throwOperationResult();
                }
            }

        }
    }


}
