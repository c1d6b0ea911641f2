// Stand-in for the EPM base library's save validator: every item needs a number and a name.
package kd.epm.epbs.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class BaseSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject dataObj = dataEntity.getDataEntity();
            if (isBlank(dataObj.getString("number"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写编码。", "BaseSaveValidator_1", "epm-epbs-business"));
            }
            if (isBlank(dataObj.getString("name"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写名称。", "BaseSaveValidator_2", "epm-epbs-business"));
            }
        }
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
