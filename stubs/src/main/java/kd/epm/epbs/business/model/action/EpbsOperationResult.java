// Stand-in for the EPM base library's action result: success, or failure with its messages.
package kd.epm.epbs.business.model.action;

import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDBizException;

public class EpbsOperationResult {
    private final List<String> messages = new ArrayList<>();

    public boolean isSuccess() {
        return messages.isEmpty();
    }

    /**
     * Adds a message and so makes the result a failure.
     */
    public void addErrorMessage(String message) {
        messages.add(message);
    }

    public void throwOperationResult() {
        throw new KDBizException(String.join("\n", messages));
    }
}
