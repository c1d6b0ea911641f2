// Stand-in for the EPM base library's member reference result.
package kd.epm.epbs.business.model.memberref;

public class MemberRefResult {
    private final boolean hasRef;
    private final String msg;

    public MemberRefResult(boolean hasRef, String msg) {
        this.hasRef = hasRef;
        this.msg = msg;
    }

    public boolean isHasRef() {
        return hasRef;
    }

    /**
     * Who holds the reference, to be followed by what is not allowed.
     */
    public String getMsg() {
        return msg;
    }
}
