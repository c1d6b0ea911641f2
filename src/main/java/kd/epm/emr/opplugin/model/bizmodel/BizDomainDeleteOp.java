/*
 * Deletes business domains once the operation transaction ends, after a registered validator has
 * screened each one. The end hook collects the primary keys of the entities being deleted and
 * looks up their owning model. Through that model's cache it resolves the entity names, deletes
 * the domain rows and the domain-to-dimension link rows, then invalidates the cache key of each
 * owning model it found.
 */
package kd.epm.emr.opplugin.model.bizmodel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.epm.emr.opplugin.model.bizmodel.validator.BizDomainDeleteValidator;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

/**
 * @Description 业务域删除
 */
public class BizDomainDeleteOp extends AbstractOperationServicePlugIn {


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Each selected domain must first pass BizDomainDeleteValidator, which rejects the default
        // domain, domains that still hold business models, and domains that are referenced
        // elsewhere.
        e.addValidator(new BizDomainDeleteValidator());
    }



    /**
     * 事务完成后处理，删除业务域及其维度关联数据并清除模型缓存
     */

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> ids = new ArrayList<>(dataEntities.length);
        for (DynamicObject obj : dataEntities) {
            ids.add(obj.getLong("id"));
        }
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(this.billEntityType.getName(), "model", new QFilter("id", "in", ids).toArray());
        //没有要删除的数据，直接返回
        if(ids.isEmpty()){
            return;
        }
        // Only the first queried row's model picks the cache that resolves both entity names, so
        // the whole batch is handled as one model's data.
        EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(dynamicObjects.get(0).getLong("model"));
        //删除业务域数据
        DeleteServiceHelper.delete(modelCache.getMetaDataEntity("epbs_businessdomain"),new QFilter("id", "in", ids).toArray());
        //删除业务域-维度关联表数据
        DeleteServiceHelper.delete(modelCache.getMetaDataEntity("epbs_dimmodelref"),new QFilter("businessdomain", "in", ids).toArray());
        // Invalidation runs once per queried row, so a model shared by several domains is
        // invalidated more than once.
        for(DynamicObject dynamicObject:dynamicObjects){
            EpbsModelCacheHelper.invalidateModelKeyById(dynamicObject.getLong("model"));
        }
    }
}
