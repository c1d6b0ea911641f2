// Stand-in for the platform's validation result: the error messages of one validator, by object.
package kd.bos.entity.validate;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

public class ValidateResult {
    private final Map<ExtendedDataEntity, List<String>> errors = new LinkedHashMap<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public Map<ExtendedDataEntity, List<String>> getErrors() {
        return errors;
    }
}
