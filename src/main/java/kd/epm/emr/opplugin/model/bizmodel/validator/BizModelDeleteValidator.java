/*
 * Validates business models before deletion. For each entity it re-queries id, number, enable,
 * name and model. An enabled model is rejected with its name in the message; otherwise the
 * reference helper decides, and a found reference adds its message to the error. An entity whose
 * row is not found produces no error.
 */
package kd.epm.emr.opplugin.model.bizmodel.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.business.model.bizmodel.ref.BizModelDeleteRefHelper;
import kd.epm.epbs.business.model.bizmodel.ref.BizModelRefResult;

public class BizModelDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        if (extendedDataEntities == null) {
            return;
        }
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject dot = dataEntities[i].getDataEntity();

            //查询业务模型信息
            DynamicObject bizModelDy = QueryServiceHelper.queryOne(getEntityKey(),
                    "id,number,enable,name,model", new QFilter("id", "in", dot.getLong("id")).toArray());

            //查询是否已经被引用
            if (bizModelDy != null) {
                String modelName = bizModelDy.getString("name");
                //删除的时候，模型启用状态的校验，不给删
                if("1".equals(bizModelDy.getString("enable"))){
                    this.addErrorMessage(dataEntities[i], String.format(ResManager.loadKDString("模型”%s”已启用，不可删除。", "BizModelDeleteValidator_1", "epm-emr-opplugin", new Object[0]), modelName));
                    // Skipping the reference lookup keeps an enabled model to a single error.
                    continue;
                }
                long id = bizModelDy.getLong("id");
                long modelid = bizModelDy.getLong("model");
                // The reference helper is built for each row from that row's own id and owning
                // model id.
                BizModelRefResult bizModelRefResult = BizModelDeleteRefHelper.getInstance(id,modelid).hasRef();
                if(bizModelRefResult.isHasRef()){
                    this.addErrorMessage(dataEntities[i],String.format(ResManager.loadKDString("%s不允许删除。", "BizModelDeleteValidator_2", "epm-emr-opplugin", new Object[0]),bizModelRefResult.getMsg()));
                }
            }
        }
    }
}
