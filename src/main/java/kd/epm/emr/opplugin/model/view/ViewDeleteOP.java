/*
 * Cleans up after views are deleted. A validator is registered for the delete, and all cleanup
 * runs at the end of the operation transaction. Each deleted view is re-read: ordinary views lose
 * their first-level members through a member delete action, and group views are collected. The
 * collected group ids then drive deletion of group property rows, removal of derived consolidation
 * views and clearing of struct view references. Finally the view records are deleted and the model
 * and dimension caches are invalidated, and every model-level step uses the model id of the last
 * view in the batch.
 */
package kd.epm.emr.opplugin.model.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.epm.emr.opplugin.model.view.validator.ViewDeleteValidator;
import kd.epm.epbs.business.model.action.EpbsOperationResult;
import kd.epm.epbs.business.model.action.MemberDeleteAction;
import kd.epm.epbs.business.model.view.DimensionViewServiceHelper;
import kd.epm.epbs.common.model.bean.DimTypeBean;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.model.cache.DimTypeCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

public class ViewDeleteOP extends AbstractOperationServicePlugIn {


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // ViewDeleteValidator is added here, so it checks the views before the transaction runs.
        e.addValidator(new ViewDeleteValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> dimensionIds = new ArrayList<>(dataEntities.length);
        // modelId stays 0 when the batch is empty, and that skips every model-level step guarded
        // below.
        long modelId = 0L;
        List<Long> groupViewIds = new ArrayList<>(16);
        for (DynamicObject viewObj : dataEntities) {
            long viewId = viewObj.getLong("id");
            // Reads the group flag, model, dimension and the dimension's type id from the view's
            // own entity, filtered by the view id.
            DynamicObject view = QueryServiceHelper.queryOne(viewObj.getDataEntityType().getName(), "isgroup,model,dimension,dimension.dtypeid", new QFilter[]{new QFilter("id", "=", viewId)});
            // modelId is overwritten on each pass, so after the loop it holds the model of the
            // last view.
            modelId = view.getLong("model");
            long dimensionId = view.getLong("dimension");
            dimensionIds.add(dimensionId);
            if (view.getBoolean("isgroup")) {
                groupViewIds.add(viewId);
            } else {
                DimTypeBean dimTypeBean = DimTypeCacheHelper.get().getDimTypeById(view.getLong("dimension.dtypeid"));
                String memberTreeModel = dimTypeBean.getMemberTreemodel();
                // Only members at level 1 under this view are loaded from the member tree entity
                // of the dimension's type.
                DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(memberTreeModel, "id",
                        new QFilter("view", "=", viewId)
                                .and("level", "=", 1)
                                .toArray());
                if(dynamicObjects.length>0){
                    Long[] memberIds = Arrays.stream(dynamicObjects).map(o -> o.getLong("id")).toArray(Long[]::new);
                    //删除视图下第一层成员
                    MemberDeleteAction memberDelAction = new MemberDeleteAction(null, modelId, dimensionId, viewId, memberIds);
                    memberDelAction.setValidPreset(false);
                    EpbsOperationResult epbsOperationResult = memberDelAction.doAction();
                    // A failed member delete throws at once, so views later in the batch are not
                    // processed.
                    if(!epbsOperationResult.isSuccess()){
                        epbsOperationResult.throwOperationResult();
                    }
                }
            }
        }
        if (modelId != 0) {
            EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId);
            // Resolves the model's physical table for the view group property, which is then used
            // in raw SQL.
            String entity = modelCache.getMetaDataEntity("t_epbs_prop_viewgp");
            // This guard matters because an empty id list would produce an empty IN clause.
            if (CollectionUtils.isNotEmpty(groupViewIds)) {
                // Ids [5, 7] become "5,7", which gives "delete from <entity> where fbasedataid in
                // (5,7)".
                String where = groupViewIds.stream().map(Object::toString).collect(Collectors.joining(","));
                DB.execute(modelCache.getAppDBRoute(), "delete from " + entity + " where fbasedataid in (" + where + ") ");
            }
            //合并视图的子视图，比如内部核算 合并方式 child 要删除
            deleteFromViewAndRouteView(modelCache, groupViewIds);
            //清空引用了被删视图组的结构视图
            DynamicObject[] load = BusinessDataServiceHelper.load(modelCache.getMetaDataEntity("epbs_struct_view"),
                    "refentitydim,refentityviewgp",
                    new QFilter("refentityviewgp", "in", groupViewIds).toArray());
            // Both reference fields are cleared together, and the struct views are saved in one
            // call.
            for (DynamicObject dynamicObject : load) {
                dynamicObject.set("refentitydim", null);
                dynamicObject.set("refentityviewgp", null);
            }
            SaveServiceHelper.save(load);
        }
        // The view records are deleted only after their members and group data are gone, and the
        // first entity's type is used for the whole batch.
        if (dataEntities.length > 0) {
            IDataEntityType dataEntityType = dataEntities[0].getDataEntityType();
            DeleteServiceHelper.delete(dataEntityType, e.getDataEntities());
        }

        // This call runs even when modelId is 0.
        EpbsModelCacheHelper.invalidateModelKeyById(modelId);
        // Member caches are invalidated for every dimension collected in the loop, under the base
        // entity of the "dimension" property.
        EpbsMemberCacheHelper.invalidateDims(((BasedataProp) billEntityType.getProperty("dimension")).getBaseEntityId(), dimensionIds);
    }

    /**
     * For each group that is flagged as consolidation, collects both the view id and the group id
     * of its from-entity view and its entity route view, when each exists. Groups without the flag
     * add nothing, and the list is handed over even when it is empty.
     */
    private void deleteFromViewAndRouteView(EpbsModelCache modelCache, List<Long> viewGpIds) {
        List<Long> deleteViewIds = new ArrayList<>(10);
        for (Long viewGpId : viewGpIds) {
            ViewBean viewGp = modelCache.getViewById(viewGpId);
            if (viewGp.isConsolidation()) {
                ViewBean fromEntityView = modelCache.getFromEntityView(viewGp);
                if (fromEntityView != null) {
                    deleteViewIds.add(fromEntityView.getId());
                    deleteViewIds.add(fromEntityView.getGroupId());
                }
                ViewBean entityRouteView = modelCache.getEntityRouteView(viewGp);
                if (entityRouteView != null) {
                    deleteViewIds.add(entityRouteView.getId());
                    deleteViewIds.add(entityRouteView.getGroupId());
                }
            }
        }
        DimensionViewServiceHelper.deleteViewsNotValid(modelCache,deleteViewIds);
    }
}
