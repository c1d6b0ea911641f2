/*
 * Validates business domains before deletion, adding an error to each rejected entity while the
 * others proceed. A domain is rejected when its number equals the default domain number, when any
 * business model in its owning model points at it, or when the domain reference helper reports
 * another reference. In that last case the helper's message is spliced into the error text.
 */
package kd.epm.emr.opplugin.model.bizmodel.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.business.model.bizmodel.domainref.BizDomainDeleteRefHelper;
import kd.epm.epbs.business.model.bizmodel.domainref.BizDomainRefResult;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

public class BizDomainDeleteValidator extends AbstractValidator {
    @Override
    public void validate() {

        ExtendedDataEntity[] extendedDataEntities = getDataEntities();

        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            // The default-number check needs no query, so it avoids the database lookups below.
            if ("Default_Business_Domain".equals(dataEntity.getString("number"))) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("不允许删除默认业务模型。", "BizDomainDeleteValidator_1", "epm-emr-opplugin", new Object[0]));
            }else{
                Object pkValue = dataEntity.getPkValue();

                // The owning model is read from the database to choose which model cache resolves
                // the business model entity name.
                DynamicObject domain = QueryServiceHelper.queryOne(getEntityKey(), "model", new QFilter("id", "=", pkValue).toArray());
                EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(domain.getLong("model"));
                QFilter qFilter = new QFilter("businessdomainid", "=", pkValue);
                if(QueryServiceHelper.exists( modelCache.getMetaDataEntity("epbs_bizmodel"),qFilter.toArray())){
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("业务模型下存在其他模型，不允许删除。", "BizDomainDeleteValidator_2", "epm-emr-opplugin", new Object[0]));
                    // Skipping the reference check means each domain gets at most one error.
                    continue;
                }

                //查询业务域信息
                DynamicObject bizDomainDy = QueryServiceHelper.queryOne(getEntityKey(),
                        "id,model", new QFilter("id", "in", dataEntity.getLong("id")).toArray());

                //查询是否已经被引用
                if (bizDomainDy != null) {
                    long id = bizDomainDy.getLong("id");
                    long modelid = bizDomainDy.getLong("model");
                    // For example, when the helper finds a reference, its message fills the %s
                    // placeholder of the localized template, so the error names what blocks the
                    // deletion.
                    BizDomainRefResult bizDomainRefResult = BizDomainDeleteRefHelper.getInstance(id,modelid).hasRef();
                    if(bizDomainRefResult.isHasRef()){
                        this.addErrorMessage(extendedDataEntity,String.format(ResManager.loadKDString("%s不允许删除。", "BizDomainDeleteValidator_3", "epm-emr-opplugin", new Object[0]),bizDomainRefResult.getMsg()));
                    }
                }
            }
        }
    }
}
