/*
 * Deletes member properties along with the rows that depend on them. Before the operation
 * transaction runs, it takes the model and dimension from the first selected property and removes
 * the value and definition rows that refer to any selected id. It then deletes the selected
 * properties and finally invalidates the dimension's property cache. PropertyDeleteValidator is
 * attached as the operation's validator.
 */
package kd.epm.emr.opplugin.model.prop;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.epm.emr.opplugin.model.prop.validator.PropertyDeleteValidator;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsPropCacheHelper;

public class PropertyDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new PropertyDeleteValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        if (dataEntities.length > 0) {
            // Model and dimension are read from the first entity only and then used for the whole
            // batch, so every selected property is assumed to share that model and dimension.
            DynamicObject dataEntity = dataEntities[0];
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                    dataEntity.getDynamicObjectType().getName(), "model,dimension,propvalues", new QFilter("id", "=", dataEntity.getPkValue()).toArray());
            long modelId = dynamicObject.getLong("model_id");
            EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId);
            // The ids of every selected property, e.g. [101, 102], drive both dependent deletes
            // below.
            List<Long> ids = Arrays.stream(dataEntities)
                    .map(entity -> entity.getLong("id"))
                    .collect(Collectors.toList());
            // Dependent rows go before the properties themselves: first the values whose property
            // is in the id list, then the definitions whose viewgpids hold one of the ids. Both
            // entity types are resolved through the model cache.
            DeleteServiceHelper.delete(modelCache.getMetaDataEntity("epbs_propertydefinedvalue"), new QFilter[]{new QFilter("property", "in", ids)});
            DeleteServiceHelper.delete(modelCache.getMetaDataEntity("epbs_propertydefined"), new QFilter[]{new QFilter("viewgpids.id", "in", ids)});

            DeleteServiceHelper.delete(dataEntities[0].getDataEntityType(), dataEntities);

            // Invalidated last, after all deletes, so the cached entry for the dimension is
            // cleared only once the rows are gone.
            EpbsPropCacheHelper.invalidate(dynamicObject.getLong("dimension_id"));
        }
    }
}
