// Stand-in for the EPM base library's operation result helper: a failed result becomes an exception.
package kd.epm.epbs.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;

public class OperationResultUtil {
    public static void throwOperationResult(OperationResult result) {
        List<String> messages = new ArrayList<>(result.getErrorMessages());
        if (result.getMessage() != null) {
            messages.add(result.getMessage());
        }
        throw new KDBizException(String.join("\n", messages));
    }
}
