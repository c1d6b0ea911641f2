/*
 * Validates saving a batch of members of one dimension view. The model, dimension and view are
 * read from the first record and used for the whole batch. Permission is checked once, outside the
 * per-record try, so its exception does not become a record error. Each record then goes through
 * number format, reserved-number and period-order checks. A new member is also checked for a
 * duplicate number in its view group and for its parent's add-new rules. An existing member is
 * checked for a datatype change blocked by cube references. Default-currency consistency is
 * checked in consolidation views. A KDBizException from these checks becomes an error on that
 * record only.
 */
package kd.epm.emr.opplugin.model.member.validator;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.epbs.business.model.memberref.CubeDataRef;
import kd.epm.epbs.business.model.memberref.MemberRefHelper;
import kd.epm.epbs.business.model.memberref.MemberRefResult;
import kd.epm.epbs.business.model.view.valid.MemberAddNewValidUtil;
import kd.epm.epbs.business.model.view.valid.MemberSaveValidUtil;
import kd.epm.epbs.business.permission.model.ModelPermHelper;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.enums.model.MemberSourceTypeEnum;
import kd.epm.epbs.common.model.bean.BizModelDomainBean;
import kd.epm.epbs.common.model.bean.DimTypeBean;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.cache.EpbsMemberCache;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

/**
 * 成员保存校验器
 */
public class MemberSaveValidator extends AbstractValidator {


    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        // Only an explicit "0" for the validPreset option sets this flag, since the default is
        // "1". When set, new preset members skip the duplicate and parent checks, and parent
        // checks receive false.
        boolean ignoreValidPreset = "0".equals(getOption().getVariableValue("validPreset", "1"));

        if (extendedDataEntities != null) {
            DynamicObject dataEntity = extendedDataEntities[0].getDataEntity();
            long modelId = dataEntity.getLong("model_id");
            EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId);
            long dimensionId = dataEntity.getLong("dimension_id");
            long viewId = dataEntity.getLong("view_id");
            // The view group scopes the duplicate-number check to all views in the group.
            long viewGpId = modelCache.getViewById(viewId).getGroupId();
            // 权限校验
            checkPermission(modelCache, AppMetadataCache.getAppInfo(this.validateContext.getBillEntityType().getAppId()).getId());
            // Maps the batch records by id, with the last one kept on duplicates. This lets a
            // parent that is new in this same batch, and so absent from the member cache, be
            // checked from its submitted data.
            Map<Long, DynamicObject> idDyMap = Arrays.stream(extendedDataEntities).collect(Collectors.toMap(o -> o.getDataEntity().getLong("id"), ExtendedDataEntity::getDataEntity, (o1, o2) -> o2));
            EpbsMemberCache memberCache = EpbsMemberCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId, dimensionId);
            DimTypeEnum dimTypeEnum = modelCache.getDimTypeByDimensionId(dimensionId).getDimTypeEnum();
            for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
                dataEntity = extendedDataEntity.getDataEntity();
                try {
                    // 校验编码
                    String number = dataEntity.getString("number");
                    MemberSaveValidUtil.checkBaseNumber(number);
                    // checkBaseNumber applies to every member, while checkRetain skips the
                    // stricter number check for preset members.
                    boolean isPreset = MemberSourceTypeEnum.PRESET.getValue().equals(dataEntity.getString("sourcetype"));
                    checkRetain(number, isPreset);
                    String showNumber = dataEntity.getString("shownumber");
                    // An empty show number falls back to the number, which is then checked a
                    // second time.
                    if (StringUtils.isEmpty(showNumber)) {
                        showNumber = number;
                    }
                    checkRetain(showNumber, isPreset);
                    if (dimTypeEnum == DimTypeEnum.Period) {
                        int startYear = dataEntity.getInt("startyear");
                        int startMonth = dataEntity.getInt("startmonth");
                        int startDay = dataEntity.getInt("startday");
                        int endYear = dataEntity.getInt("endyear");
                        int endMonth = dataEntity.getInt("endmonth");
                        int endDay = dataEntity.getInt("endday");
                        // Each date is folded into year*1000 + month*50 + day. The month weight is
                        // above any day, and the year weight is above the largest month and day
                        // part, 12*50+31 = 631. For example, start 5/2/10 gives 5110 and end
                        // 5/1/30 gives 5080, so it fails. Equal dates pass.
                        if (startYear * 1000 + startMonth * 50 + startDay > endYear * 1000 + endMonth * 50 + endDay) {
                            throw new KDBizException(ResManager.loadKDString("结束日期必须晚于开始日期。", "MemberSaveValidator_1", "epm-emr-opplugin"));
                        }
                    }
                    // A member missing from the member cache is treated as new.
                    MemberBean member = memberCache.getMember(dataEntity.getLong("id"));
                    if (member == null) {
                        // These checks are skipped only for a preset member when ignoreValidPreset
                        // is set.
                        if (!isPreset || !ignoreValidPreset) {
                            checkHasNumber(modelCache, memberCache, viewGpId, number);
                            // The parent field may hold a referenced object or a bare id, so it is
                            // reduced to the id.
                            Object parent = dataEntity.get("parent");
                            if (parent instanceof DynamicObject) {
                                parent = ((DynamicObject) parent).get("id");
                            }
                            // A parent id of 0 means the member has no parent, and the parent
                            // check is skipped.
                            if ((Long) parent != 0) {
                                MemberBean parentMember = memberCache.getMember((Long) parent);
                                if (parentMember == null) {
                                    MemberAddNewValidUtil.check(modelCache, idDyMap.get((Long) parent), !ignoreValidPreset);
                                } else {
                                    // The parent already exists, so it is checked from the member
                                    // cache by id.
                                    MemberAddNewValidUtil.check(modelCache, memberCache, (Long) parent, !ignoreValidPreset);
                                }
                            }
                        }
                    } else {
                        // Applies only to dimension types that carry a data type, and only when
                        // the submitted datatype differs from the cached one.
                        if (dimTypeEnum.hasDataType() && !Objects.equals(member.getDataType(), dataEntity.getString("datatype"))) {
                            // A member referenced by cube data may not change its data type; the
                            // reference message is placed in the error.
                            MemberRefResult memberRefResult = MemberRefHelper.getInstance(modelId, dimensionId).hasRef(member.getId(), new CubeDataRef());
                            if (memberRefResult.isHasRef()) {
                                throw new KDBizException(String.format(ResManager.loadKDString("%s不允许修改数据类型。", "MemberSaveValidator_2", "epm-emr-opplugin"), memberRefResult.getMsg()));
                            }
                        }

                    }
                    // Runs for both new and existing members.
                    checkDomainDefCurrency(modelCache, dimensionId, viewId, dataEntity);
                } catch (KDBizException e) {
                    this.addErrorMessage(extendedDataEntity, e.getMessage());
                }
            }
        }
    }

    /**
     * Preset members are exempt from MemberSaveValidUtil.checkNumber.
     */
    private void checkRetain(String number, boolean isPreset) {
        if (!isPreset) {
            MemberSaveValidUtil.checkNumber(number);
        }
    }

    public void checkPermission(EpbsModelCache modelCache, String appPkId) {
        // Checks the user's right on the dimension-manager entity of this model for the given app,
        // using a fixed permission item id.
        boolean permission = ModelPermHelper.checkPermission(modelCache.getModel().getId(), appPkId, modelCache.getMetaDataEntity("epbs_dimension_manager"), "49Y+E201HT1O");
        if (!permission) {
            throw new KDBizException(ResManager.loadKDString("无“维度管理”的“维度成员修改”权限，请联系管理员。", "MemberSaveValidator_3", "epm-emr-opplugin"));
        }
    }

    private void checkHasNumber(EpbsModelCache modelCache, EpbsMemberCache memberCache, long viewGpId, String number) {
        // Existing numbers are compared in lower case. For example, saving "ABC" fails when "abc"
        // already exists in the view group.
        Set<String> numberSet = memberCache.getLowerCaseNumbeSet(viewGpId);
        if (numberSet.contains(number.toLowerCase())) {
            throw new KDBizException(String.format(ResManager.loadKDString("已存在编码(不区分大小写)为“%s”的成员。", "MemberSaveValidator_6", "epm-emr-opplugin"), number));
        }
    }

    private void checkDomainDefCurrency(EpbsModelCache modelCache, long dimensionId, long viewId, DynamicObject dataEntity) {
        // Only consolidation views take part in the currency rule.
        if (!modelCache.isConsolidationView(viewId)) {
            return;
        }
        long memberId = dataEntity.getLong("id");
        String currency = dataEntity.getString("defcurrency.number");
        // A missing default currency counts as CNY, as the error message states.
        if (currency == null) {
            currency = "CNY";
        }
        DimTypeBean dimType = modelCache.getDimensionById(dimensionId).getDimType();
        Collection<BizModelDomainBean> bizModelDomainCollection = modelCache.getBizModelDomainCollection();
        for (BizModelDomainBean bizModelDomainBean : bizModelDomainCollection) {
            if (!bizModelDomainBean.isConsolidation()) {
                continue;
            }
            // Skips any domain that is not a consolidation domain or that does not contain this
            // view for this dimension.
            List<Long> dimViewIds = bizModelDomainBean.getDimViewIds(dimensionId);
            if (dimViewIds == null || !dimViewIds.contains(viewId)) {
                continue;
            }
            Set<DimensionBean> dims = new HashSet<>(16);
            Set<Long> viewIds = new HashSet<>(16);
            // Gathers the consolidation dimensions of the domain and all of their views.
            for (Long _dimensionId : bizModelDomainBean.getDimensions()) {
                if (bizModelDomainBean.isConsolidationDim(_dimensionId)) {
                    dims.add(modelCache.getDimensionById(_dimensionId));
                    viewIds.addAll(bizModelDomainBean.getDimViewIds(_dimensionId));
                }
            }
            // The rule applies only when at least two consolidation dimensions exist in the
            // domain.
            if (dims.size() <= 1) {
                continue;
            }
            // Looks for any member in those views whose default currency differs from this
            // member's.
            QFilter qFilter = new QFilter("view", "in", viewIds).and("member.defcurrency.number", "<>", currency);
            // A nonzero id excludes the member itself, so its own stored currency is not counted
            // as a conflict.
            if (memberId != 0) {
                qFilter.and("id", "<>", memberId);
            }
            // The first conflicting row supplies the dimension, view and member names for the
            // error.
            DynamicObject dynamicObject = QueryServiceHelper.queryOne(dimType.getMemberTreemodel(), "name,dimension.name,view.name", qFilter.toArray());
            if (dynamicObject != null) {
                throw new KDBizException(String.format(
                        ResManager.loadKDString(
                                "业务模型“%1$s”有多个主体的视图组开启了合并抵销，但主体“%2$s”的视图“%3$s”的成员“%4$s”的默认币与当前成员的默认币不相同，"
                                        + "启用合并抵销的业务模型多个启用合并抵销的主体视图组成员的默认币必须相同，默认币需为空或为“CNY”。",
                                "MemberSaveValidator_8", "epm-emr-opplugin"),
                        bizModelDomainBean.getNameString(), dynamicObject.getString("dimension.name"), dynamicObject.getString("view.name"), dynamicObject.getString("name")
                ));
            }
        }
    }

}
