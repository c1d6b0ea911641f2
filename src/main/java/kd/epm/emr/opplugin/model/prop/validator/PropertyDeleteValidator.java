/*
 * Blocks deletion of a member property while something still uses it. Each entity is reloaded by
 * primary key with its model, dimension and option values. Its options are checked first through
 * MemberRefHelper. Only when none of them is referenced are the member property value rows for the
 * property itself looked up. Either hit adds one error message to that entity.
 */
package kd.epm.emr.opplugin.model.prop.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.business.model.memberref.MemberRefHelper;
import kd.epm.epbs.business.model.memberref.MemberRefResult;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.cache.EpbsMemberCache;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

/**
 * @Description 成员属性删除服务端校验器
 */
public class PropertyDeleteValidator extends AbstractValidator {
    /**
     * A null array means there is nothing to check; otherwise each entity is validated on its own
     * and collects its own error.
     */
    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        if (extendedDataEntities != null) {
            for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
                validate(extendedDataEntity);
            }
        }
    }

    private void validate(ExtendedDataEntity extendedDataEntity) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        // Reloads the stored property by primary key to get its model, dimension and option
        // values, which the submitted entity is not read for.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                dataEntity.getDynamicObjectType().getName(), "model,dimension,propvalues", new QFilter("id", "=", dataEntity.getPkValue()).toArray());
        long modelId = dynamicObject.getLong("model_id");
        long dimensionId = dynamicObject.getLong("dimension_id");
        DynamicObjectCollection propValues = dynamicObject.getDynamicObjectCollection("propvalues");
        // Collects the ids of the property's options, e.g. options 11 and 12 give [11, 12], for
        // the reference check.
        List<Long> propValueIds = new ArrayList<>(propValues.size());
        for (DynamicObject object : propValues) {
            propValueIds.add(object.getLong("id"));
        }
        MemberRefHelper memberRefHelper = MemberRefHelper.getInstance(modelId, dimensionId);
        memberRefHelper.setPropValue(true);
        // The option ids are tested with the helper's property-value flag switched on. Any message
        // it returns is appended after the property's "number name" label.
        MemberRefResult memberRefResult = memberRefHelper.hasRef(propValueIds);
        String name = dataEntity.getString("number") + " " + dataEntity.getString("name");
        if (memberRefResult.isHasRef()) {
            addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("%1$s %2$s不允许删除。", "PropertyDeleteValidator_1", "epm-emr-opplugin"), name, memberRefResult.getMsg()));
            // Returns after the first error, so one entity gets at most one message and the member
            // lookup is skipped.
            return;
        }
        // 成员引用校验
        EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId);
        QFilter qFilter = new QFilter("propertydefined", "=", dataEntity.getPkValue());
        // Finds every member property value row that points at this property; only the memberid
        // column is needed.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(modelCache.getMetaDataEntity("epbs_membpropval"),
                "memberid",
                qFilter.toArray());
        if (!dynamicObjects.isEmpty()) {
            List<Long> memberIds = dynamicObjects.stream().map(row -> row.getLong("memberid"))
                    .collect(Collectors.toList());
            EpbsMemberCache epbsMemberCache = EpbsMemberCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId, dimensionId);
            // Member ids are turned into beans through the dimension's member cache so that the
            // message can show numbers and names.
            List<MemberBean> members = epbsMemberCache.getMembersByBaseMemberIds(memberIds, null);
            // Collected into a set, so a member with several rows, e.g. two rows for member 7, is
            // named once; the names are then comma-joined into the error.
            Set<String> memberSet = members.stream().map(member -> member.getNumber() + " " + member.getNameString()).collect(Collectors.toSet());
            addErrorMessage(extendedDataEntity,
                    String.format(ResManager.loadKDString("“%1$s”已经被成员“%2$s”引用，不允许删除。", "PropertyDeleteValidator_2", "epm-emr-opplugin"),
                            name, String.join(",", memberSet)));
        }
    }
}
