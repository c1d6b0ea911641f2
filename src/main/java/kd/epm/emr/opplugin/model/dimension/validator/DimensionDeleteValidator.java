/*
 * Rejects the deletion of dimensions that are preset with certain types or that are still
 * referenced. For each entity it reloads the stored record and checks it. A preset process,
 * currency, route or source dimension gets a fixed error message. Every other dimension goes to
 * DimDeleteRefHelper for a reference check within its own model, and that helper's message is
 * reported. The whole check is skipped unless the operation variable "valid" resolves to "1".
 */
package kd.epm.emr.opplugin.model.dimension.validator;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.business.model.dimension.DimDeleteRefHelper;
import kd.epm.epbs.business.model.dimension.DimRefResult;
import kd.epm.epbs.common.enums.model.DimTypeEnum;

/**
 * <pre>
 *     维度删除校验器
 * </pre>
 */
public class DimensionDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        if (extendedDataEntities == null) {
            return;
        }

        // The variable defaults to "1", so checking stays on unless the caller sets "valid" to
        // something else. For example, "0" skips every entity.
        String validPreset = getOption().getVariableValue("valid", "1");
        boolean isCheck = "1".equals(validPreset);
        if (!isCheck) {
            return;
        }


        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject dot = dataEntity.getDataEntity();
            // The record is re-read by id instead of using the in-memory entity, so the system
            // flag and the type read through the dtypeid reference come from saved data.
            DynamicObject dynamicObject = QueryServiceHelper.queryOne(this.getEntityKey(), "id,number,name,issysdimension,model,dtypeid.type",
                    new QFilter("id", "in", dot.getLong("id")).toArray());
            // An id with no stored row produces no error and is not reference-checked.
            if (dynamicObject == null) {
                continue;
            }
            String dimType = dynamicObject.getString("dtypeid.type");
            // Objects.equals treats a null flag as not preset. Preset dimensions of any type not
            // listed below fall through to the reference check.
            if (Objects.equals(dynamicObject.get("issysdimension"), true)) {
                if (DimTypeEnum.Process.getValue().equals(dimType)) {
                    this.addErrorMessage(dataEntity, String.format(
                            ResManager.loadKDString("预置过程维度，不允许删除。", "DimensionDeleteValidator_1", "epm-emr-opplugin",
                                    new Object[0])));
                    // Each continue keeps the result to one error per entity and skips the
                    // costlier reference check.
                    continue;
                } else if (DimTypeEnum.Currency.getValue().equals(dimType)) {
                    this.addErrorMessage(dataEntity, String.format(
                            ResManager.loadKDString("预置币种维度，不允许删除。", "DimensionDeleteValidator_5", "epm-emr-opplugin",
                                    new Object[0])));
                    continue;
                } else if (DimTypeEnum.Route.getValue().equals(dimType)) {
                    this.addErrorMessage(dataEntity, String.format(
                            ResManager.loadKDString("不可删除预置主体路径维度。", "DimensionDeleteValidator_2", "epm-emr-opplugin",
                                    new Object[0])));
                    continue;
                } else if (DimTypeEnum.From.getValue().equals(dimType)) {
                    this.addErrorMessage(dataEntity, String.format(
                            ResManager.loadKDString("不可删除预置来源主体维度。", "DimensionDeleteValidator_3", "epm-emr-opplugin",
                                    new Object[0])));
                    continue;
                }
            }
            long id = dynamicObject.getLong("id");
            long modelid = dynamicObject.getLong("model");
            // The reference lookup is scoped by both dimension id and model id.
            DimRefResult refResult = DimDeleteRefHelper.getInstance(id, modelid).hasRef();
            if (refResult.isHasRef()) {
                // The helper's message fills the %s. For example, a message "X" yields "X不允许删除。".
                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("%s不允许删除。", "DimensionDeleteValidator_4", "epm-emr-opplugin",
                        new Object[0]), refResult.getMsg()));
            }

        }


    }
}
