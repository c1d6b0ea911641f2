/*
 * Deletes business models once the operation transaction ends, after BizModelDeleteValidator has
 * rejected enabled or still-referenced models. The end hook takes the primary keys and loads type,
 * model, cube number and delete flag for them. It resolves entity names through the cache of the
 * first loaded row's model. It then removes relation rows, the model rows, metadata, and adjust
 * forms and tables, deletes the linked data models and accounts, clears cubes, and finally
 * invalidates that model's cache key.
 */
package kd.epm.emr.opplugin.model.bizmodel;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.epm.emr.business.adjust.helper.AdjustDDLServiceHelper;
import kd.epm.emr.opplugin.model.bizmodel.validator.BizModelDeleteValidator;
import kd.epm.epbs.business.model.bizmodel.BizModelMetadataOp;
import kd.epm.epbs.business.model.bizmodel.BizModelServiceHelper;
import kd.epm.epbs.business.model.bizmodel.fah.FahService;
import kd.epm.epbs.business.mservice.DataModelMsErHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

/**
 * @Description 业务模型删除
 */
public class BizModelDeleteOp extends AbstractOperationServicePlugIn {


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new BizModelDeleteValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // Only delegates to the base class, so no work is done before the transaction.
        super.beforeExecuteOperationTransaction(e);
    }

    /**
     * 事务完成后处理，删除业务模型及其关联数据并清除模型缓存
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        if (dataEntities != null && dataEntities.length > 0) {
            List<Object> ids = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            if (ids.isEmpty()) {
                return;
            }
            // 加载业务模型数据
            DynamicObject[] dys = BusinessDataServiceHelper.load(this.billEntityType.getName(), "type,model,cubenumber,delflag", new QFilter("id", "in", ids).toArray());
            if (dys.length > 0) {
                // Only the first loaded row's model drives the cache lookups, the adjust-table
                // removal and the invalidation, so the batch is treated as one model's data.
                long modelId = dys[0].getLong("model.id");
                EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId);
                //删除业务模型关联数据
                DeleteServiceHelper.delete(modelCache.getMetaDataEntity("epbs_relationmodelentity"), new QFilter("bizmodel", "in", ids).toArray());
                //删除业务模型数据
                DeleteServiceHelper.delete(modelCache.getMetaDataEntity("epbs_bizmodel"), new QFilter("id", "in", ids).toArray());
                // A failure in metadata and adjust form/table removal fails the operation, so the
                // data model sync, account drop and cube clearing do not run.
                try {
                    BizModelMetadataOp.delete(ids);
                    AdjustDDLServiceHelper.deleteBizModelRelaAdjustFormAndTable(modelId,ids);
                } catch (Exception e1) {
                    throw e1;
                }
                // 同步数据模型
                DataModelMsErHelper dataModelMsErHelper = new DataModelMsErHelper();
                for (Object id : ids) {
                    // The cached business model supplies the data model id that the data model
                    // service deletes; each id is cast to Long, so primary keys must be Long
                    // values.
                    dataModelMsErHelper.delete(modelCache.getBizModelById((Long) id).getDataModelId());
                }
                for (Object id : ids) {
                    // A second pass over the same ids drops the account tied to each cached
                    // business model.
                    FahService.getInstance().dropVlaAccount(modelCache.getBizModelById((Long) id));
                }
                // 清除cube
                BizModelServiceHelper.clearCubes(dys, modelId);
                // This runs after every cached lookup above, so those reads finish before the
                // model's cache key is invalidated.
                EpbsModelCacheHelper.invalidateModelKeyById(modelId);
            }

        }
    }
}
