/*
 * Deletes dimensions once the operation transaction ends, after DimensionDeleteValidator has
 * screened them. The end hook finds the owning model of the first queried row and works through
 * that model's cache. It first deletes the source dimensions of entity dimensions along with their
 * route views. It then deletes the views under the selected dimensions, clears other views'
 * references to them, deletes the dimension rows and invalidates the model cache key. Source
 * dimensions are removed through a nested delete operation, and if it fails the error is rethrown
 * and the remaining steps are skipped.
 */
package kd.epm.emr.opplugin.model.dimension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.emr.opplugin.model.dimension.validator.DimensionDeleteValidator;
import kd.epm.epbs.business.model.view.DimensionViewServiceHelper;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.common.util.OperationResultUtil;

/**
 * @Description 维度删除
 */
public class DimensionDeleteOp extends AbstractOperationServicePlugIn {


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new DimensionDeleteValidator());
    }


    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
    }

    /**
     * 事务完成后处理，删除维度及其视图、引用并清除模型缓存
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        if (dataEntities != null && dataEntities.length > 0) {
            // The cast requires Long primary keys; any other key type fails here with a
            // ClassCastException.
            List<Long> ids = Arrays.stream(dataEntities).map(o -> (Long) o.getPkValue()).collect(Collectors.toList());
            if (ids.isEmpty()) {
                return;
            }
            // 查询所属模型
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(this.billEntityType.getName(), "model", new QFilter("id", "in", ids).toArray());
            //没有查到数据，直接返回
            if (ids.isEmpty() || dynamicObjects.isEmpty()) {
                return;
            }
            long modelId = dynamicObjects.get(0).getLong("model");
            EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId);

            // 实体维度：删除其来源维度及路由视图
            deleteFromDimAndRouteDim(modelCache, ids);

            // 删除维度下的视图
            QFilter filter = new QFilter("dimension", "in", ids);
            // Collects the id of every struct view whose dimension is one of the selected ids; an
            // empty list is still passed to the view helper.
            List<Long> idList = QueryServiceHelper.query(modelCache.getMetaDataEntity("epbs_struct_view"), "id", new QFilter[]{filter}).stream().map(c -> c.getLong("id")).collect(Collectors.toList());
            DimensionViewServiceHelper.deleteViewsNotValid(modelCache, idList);

            // 删除体系中的引用
            DynamicObject[] load = BusinessDataServiceHelper.load(modelCache.getMetaDataEntity("epbs_struct_view")
                    , "refentitydim,refentityviewgp"
                    , new QFilter("refentitydim", "in", ids).toArray());
            // Views that point at a deleted dimension are kept, but both the dimension and
            // view-group references are cleared and the views are saved in one batch.
            for (DynamicObject dynamicObject : load) {
                dynamicObject.set("refentitydim", null);
                dynamicObject.set("refentityviewgp", null);
            }
            SaveServiceHelper.save(load);

            // 删除维度
            filter = new QFilter("id", "in", ids);
            DeleteServiceHelper.delete(modelCache.getMetaDataEntity("epbs_dimension"), filter.toArray());
            // Invalidation comes after all the deletes, so every cached lookup above has finished
            // first.
            EpbsModelCacheHelper.invalidateModelKeyById(modelId);
        }
    }


    /**
     * 删除实体维度对应的来源维度及其路由视图
     *
     * @param dimIds 要删除的维度id
     */
    private void deleteFromDimAndRouteDim(EpbsModelCache modelCache, List<Long> dimIds) {
        List<Long> deleteIds = new ArrayList<>(10);
        for (Long dimId : dimIds) {
            // Only Entity dimensions can have a source dimension to remove, and a null source is
            // skipped.
            DimTypeEnum dimTypeEnum = modelCache.getDimTypeByDimensionId(dimId).getDimTypeEnum();
            if (dimTypeEnum == DimTypeEnum.Entity) {
                DimensionBean fromEntityDimension = modelCache.getFromEntityDimension(dimId);
                if (fromEntityDimension != null) {
                    deleteIds.add(fromEntityDimension.getId());
                }
            }
        }
        // For ids [11, 12], where 11 is an Entity dimension with source 21 and 12 is not,
        // deleteIds becomes [21]; if no source is found the method returns without deleting
        // anything.
        if(!deleteIds.isEmpty()) {
            OperateOption option = OperateOption.create();
            // The nested delete on the dimension entity receives the variable valid set to "0"
            // through its operate option.
            option.setVariableValue("valid","0");

            OperationResult operationResult = OperationServiceHelper.executeOperate("delete", modelCache.getMetaDataEntity("epbs_dimension"),
                    deleteIds.toArray(),option);

            if (!operationResult.isSuccess()) {
                OperationResultUtil.throwOperationResult(operationResult);
            }

            // Route views are the views whose entitydimension is one of the removed source
            // dimensions, and they are deleted only after the nested delete succeeds.
            List<Long> routeViewIds  = QueryServiceHelper.query(modelCache.getMetaDataEntity("epbs_struct_view"), "id", new QFilter("entitydimension", "in", deleteIds).toArray()).stream().map(c -> c.getLong("id")).collect(Collectors.toList());
            DimensionViewServiceHelper.deleteViewsNotValid(modelCache, routeViewIds);
        }


    }


}
