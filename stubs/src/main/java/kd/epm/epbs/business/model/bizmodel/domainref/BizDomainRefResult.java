// Stand-in for the EPM base library's business domain reference result.
package kd.epm.epbs.business.model.bizmodel.domainref;

public class BizDomainRefResult {
    private final boolean hasRef;
    private final String msg;

    public BizDomainRefResult(boolean hasRef, String msg) {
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
