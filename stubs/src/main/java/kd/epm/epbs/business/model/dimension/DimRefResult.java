// Stand-in for the EPM base library's dimension reference result.
package kd.epm.epbs.business.model.dimension;

public class DimRefResult {
    private final boolean hasRef;
    private final String msg;

    public DimRefResult(boolean hasRef, String msg) {
        this.hasRef = hasRef;
        this.msg = msg;
    }

    public boolean isHasRef() {
        return hasRef;
    }

    /**
     * Who uses the dimension, to be followed by what is not allowed.
     */
    public String getMsg() {
        return msg;
    }
}
