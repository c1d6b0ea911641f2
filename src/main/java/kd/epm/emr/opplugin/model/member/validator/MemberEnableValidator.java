/*
 * Checks enable and disable operations on members after the base existence and root checks, and
 * only when those checks reported no errors. For the enable operation, a member whose parent is
 * disabled is rejected unless that parent was accepted earlier in the same batch. For every
 * operation, the user must have member-management permission on the member. The model and
 * dimension come from one queried row and are applied to the whole batch.
 */
package kd.epm.emr.opplugin.model.member.validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.business.permission.data.helper.DimMemManagerPermHelper;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.cache.EpbsMemberCache;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;

/**
 * 成员启停校验器
 */
public class MemberEnableValidator extends BaseMemberEditValidator {

    @Override
    public void validate() {
        super.validate();
        // Any error from the base checks skips all the checks below.
        if (getValidateResult().isSuccess()) {
            ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
            Set<Long> pks = Arrays.stream(extendedDataEntities).map(o -> o.getDataEntity().getLong("id")).collect(Collectors.toSet());
            // queryOne returns a single row, so the model and dimension of that one member are
            // used for every record. If no row is found, nothing below runs.
            DynamicObject dynamicObject = QueryServiceHelper.queryOne(getEntityKey(), "model,dimension", new QFilter[]{new QFilter("id", "in", pks)});
            // Holds the ids that passed the enable check earlier in the loop, so the result
            // depends on record order. A child listed after its disabled parent passes when that
            // parent passed. A child listed before the parent fails.
            Set<Long> successIds = new HashSet<>(16);
            if (dynamicObject != null) {
                long modelId = dynamicObject.getLong("model");
                long dimensionId = dynamicObject.getLong("dimension");
                EpbsMemberCache memberCache = null;
                for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    if (this.getOperateKey().equals("enable")) {
                        long id = dataEntity.getLong("id");
                        // The member cache is built lazily, once, on the first enable record, and
                        // is reused for the rest of the loop.
                        if (memberCache == null) {
                            memberCache = EpbsMemberCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId, dimensionId);
                        }
                        MemberBean member = memberCache.getMember(id);
                        if (member != null) {
                            MemberBean parent = memberCache.getParent(id);
                            // A member with no parent, or with an enabled parent, passes.
                            if (parent != null && !parent.isEnable() && !successIds.contains(member.getParentId())) {
                                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("上级成员为禁用状态，不允许启用。", "MemberEnableValidator_1", "epm-emr-opplugin"));
                                continue;
                            }
                            successIds.add(id);
                        } else {
                            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("成员已删除。", "MemberEnableValidator_2", "epm-emr-opplugin"));
                        }
                    }
                    // This permission check runs for any operate key, not only enable. It can add
                    // a second error to a record that already failed the enable check.
                    if (DimMemManagerPermHelper.isNoPerm(modelId, dimensionId, dataEntity.getLong("id"))) {
                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("当前用户没有成员管理权限，不允许操作成员。", "MemberEnableValidator_4", "epm-emr-opplugin"));
                    }
                }
            }
        }
    }


}
