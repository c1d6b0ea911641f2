// Stand-in for the platform's validator base class: the operation service fills in the context and the objects,
// runs validate() and keeps the objects that got no error.
package kd.bos.entity.validate;

import java.util.ArrayList;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    protected ValidateContext validateContext;
    private String operateKey;
    private String operationName;
    private OperateOption option;
    private final ValidateResult validateResult = new ValidateResult();

    public abstract void validate();

    public void initialize(ValidateContext context, String operateKey, String operationName, OperateOption option, ExtendedDataEntity[] dataEntities) {
        this.validateContext = context;
        this.operateKey = operateKey;
        this.operationName = operationName;
        this.option = option;
        this.dataEntities = dataEntities;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getEntityKey() {
        return validateContext.getBillEntityType().getName();
    }

    public OperateOption getOption() {
        return option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        validateResult.getErrors().computeIfAbsent(dataEntity, k -> new ArrayList<>()).add(message);
    }
}
