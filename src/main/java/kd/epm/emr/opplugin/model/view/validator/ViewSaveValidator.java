/*
 * Extends the base save checks for view records: after the parent validation, a new record must
 * carry a number not yet used in its dimension, and any record naming a referenced entity
 * dimension must also name a referenced entity view group.
 */
package kd.epm.emr.opplugin.model.view.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.opplugin.BaseSaveValidator;

public class ViewSaveValidator extends BaseSaveValidator {
    private static final String EMR_OP_PLUGIN = "epm-emr-opplugin";

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dataObj = dataEntity.getDataEntity();

            String number = dataObj.getString("number");

            // A record counts as new when it has no id or no stored row has that id, so the number
            // check is skipped on updates.
            boolean isAdd = dataObj.get("id") == null || !QueryServiceHelper.exists(this.getEntityKey(), dataObj.get("id"));
            if (isAdd){
                DynamicObject dimension = dataObj.getDynamicObject("dimension");
                QFilter qFilter =new QFilter("dimension","=",dimension.getPkValue());

                qFilter.and("number","=",number);

                boolean exists = QueryServiceHelper.exists(this.getEntityKey(),qFilter.toArray());
                if (exists){
                    this.addErrorMessage(dataEntity,String.format( ResManager.loadKDString("维度已存在编码为%s的视图。","ViewSaveValidator_1",  EMR_OP_PLUGIN, new Object[0]),number));
                }
            }

            // Applies to new and existing records alike.
            if (dataObj.get("refentitydim") != null && dataObj.get("refentityviewgp") == null ){
                this.addErrorMessage(dataEntity,ResManager.loadKDString("请选择关联主体视图组。","ViewSaveValidator_2", EMR_OP_PLUGIN,new Object[0]));
            }

        }
    }
}
