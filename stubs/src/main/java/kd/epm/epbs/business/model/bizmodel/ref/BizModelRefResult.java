// Stand-in for the EPM base library's business model reference result.
package kd.epm.epbs.business.model.bizmodel.ref;

public class BizModelRefResult {
    private final boolean hasRef;
    private final String msg;

    public BizModelRefResult(boolean hasRef, String msg) {
        this.hasRef = hasRef;
        this.msg = msg;
    }

    public boolean isHasRef() {
        return hasRef;
    }

    public String getMsg() {
        return msg;
    }
}
