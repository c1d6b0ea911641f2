/*
 * Guards saves of member properties. After the base save checks, it finds which submitted
 * properties already have stored rows. It loads their stored type, time type, referenced dimension
 * and options in one query. A new property must have a code that is unique within its dimension. A
 * stored property may not switch its type, referenced dimension or time type, and may not drop
 * options, while member property values still refer to it.
 */
package kd.epm.emr.opplugin.model.prop.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.common.enums.model.PropTypeEnum;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.opplugin.BaseSaveValidator;

public class PropertySaveValidator extends BaseSaveValidator {
    @Override
    public void validate() {
        // The base save checks run first; errors found here are added on top of theirs.
        super.validate();

        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        if (extendedDataEntities == null) {
            return;
        }

        // An entity counts as existing only if its id is non-null and a stored row has that id;
        // otherwise it is treated as new.
        List<Object> existingPks = new ArrayList<>();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Object pk = dataEntity.get("id");
            if (pk != null && QueryServiceHelper.exists(getEntityKey(), pk)) {
                existingPks.add(dataEntity.getPkValue());
            }
        }

        Map<Object, DynamicObject> dbDataMap = new HashMap<>();
        if (!existingPks.isEmpty()) {
            QFilter pkFilter = new QFilter("id", "in", existingPks);
            // A single load for all existing ids, fetching just the fields compared below.
            DynamicObject[] dbObjects = BusinessDataServiceHelper.load(getEntityKey(),
                    "id,datatype,timetype,model,refdimension,propvalues,propvalues.sourcename",
                    pkFilter.toArray());
            for (DynamicObject obj : dbObjects) {
                dbDataMap.put(obj.getPkValue(), obj);
            }
        }

        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String number = dataEntity.getString("number");
            Object pk = dataEntity.get("id");
            // New means absent from the loaded map, so an id with no stored row also goes through
            // the code check.
            boolean isNew = !dbDataMap.containsKey(dataEntity.getPkValue());
            // 维度下属性编码不可重复
            if(isNew){
                QFilter numberFilter = new QFilter("number", "=", number);
                // The duplicate-code check covers only properties of the same dimension; e.g. code
                // P01 may exist in two different dimensions.
                if(QueryServiceHelper.exists(this.getEntityKey(),
                        new QFilter[]{numberFilter,  new QFilter("dimension", "=", dataEntity.getLong("dimension.id"))})){
                    addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("维度内已存在编码为%s的属性。", "PropertySaveValidator_1", "epm-emr-opplugin"), number));
                }
            } else {
                DynamicObject dynamicObject = dbDataMap.get(dataEntity.getPkValue());
                if (dynamicObject != null) {
                    // The model cache comes from the stored model and resolves the member property
                    // value entity used by every reference check below.
                    EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(dynamicObject.getLong("model_id"));
                    String datatype = dynamicObject.getString("datatype");
                    PropTypeEnum propTypeEnum = PropTypeEnum.getPropTypeEnum(datatype);
                    // 已经被成员引用，不允许修改属性类别
                    if (!Objects.equals(dataEntity.getString("datatype"), datatype)) {
                        if (existsMemberPropValRef(modelCache, pk)) {
                            addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("%s已经被成员引用，不允许修改属性类别。", "PropertySaveValidator_2", "epm-emr-opplugin"), dataEntity.getString("name")));
                        }
                        // After a type change the remaining checks are skipped, because they all
                        // branch on the stored type.
                        continue;
                    }
                    // 已经被成员引用，不允许修改维度、时间类型
                    if (PropTypeEnum.DIMENSION == propTypeEnum) {
                        if (!Objects.equals(dataEntity.get("refdimension"), dynamicObject.get("refdimension"))) {
                            if (existsMemberPropValRef(modelCache, pk)) {
                                addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("%s已经被成员引用，不允许修改维度。", "PropertySaveValidator_3", "epm-emr-opplugin"), dataEntity.getString("name")));
                            }
                        }
                    }
                    // A time-type property may not change its time type while member values refer
                    // to it.
                    if (PropTypeEnum.TIME == propTypeEnum) {
                        if (!Objects.equals(dataEntity.getString("timetype"), dynamicObject.getString("timetype"))) {
                            if (existsMemberPropValRef(modelCache, pk)) {
                                addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("%s已经被成员引用，不允许修改时间类型。", "PropertySaveValidator_4", "epm-emr-opplugin"), dataEntity.getString("name")));
                            }
                        }
                    }

                    // 删除属性选项时，需要校验是否已经被成员引用
                    if (propTypeEnum.isHasPropValue()) {
                        Set<String> ids = dataEntity.getDynamicObjectCollection("propvalues").stream().map(propValue -> propValue.getString("id")).collect(Collectors.toSet());
                        // Maps each stored option id to its source name; if an id appears twice,
                        // the later name wins.
                        Map<String, String> dbMap = dynamicObject.getDynamicObjectCollection("propvalues").stream().collect(Collectors.toMap(propValue -> propValue.getString("id"), propValue -> propValue.getLocaleString("sourcename").toString(), (k1, k2) -> k2));
                        Set<String> dbIds = dbMap.keySet();
                        // keySet is a view of dbMap, so removeAll also drops the kept options from
                        // dbMap and leaves only the removed ones. For example, stored {1:A, 2:B,
                        // 3:C} and submitted {1, 3} leave {2:B}.
                        dbIds.removeAll(ids);
                        if (!dbIds.isEmpty()) {
                            // Looks for member values of this property that still use one of the
                            // removed options.
                            QFilter qFilter = new QFilter("propertydefined", "=", pk).and("propval", "in", dbIds);
                            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(modelCache.getMetaDataEntity("epbs_membpropval"),
                                    "propval",
                                    qFilter.toArray());
                            // Gives one name per matching row, looked up in dbMap, so the message
                            // lists B once for each member row that still holds option 2.
                            List<String> names = dynamicObjects.stream().map(row -> dbMap.get(row.getString("propval"))).collect(Collectors.toList());
                            if (!names.isEmpty()) {
                                addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("%s已经被成员引用，不允许删除。", "PropertySaveValidator_5", "epm-emr-opplugin"), String.join(",", names)));
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * True if any member property value row refers to the property id, whatever option that row
     * holds.
     */
    private boolean existsMemberPropValRef(EpbsModelCache modelCache, Object pkId) {
        return QueryServiceHelper.exists(modelCache.getMetaDataEntity("epbs_membpropval"),
                new QFilter("propertydefined", "=", pkId).toArray());
    }
}
