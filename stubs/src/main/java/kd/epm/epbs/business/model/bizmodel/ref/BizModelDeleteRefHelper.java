// Stand-in for the EPM base library's business model reference check: the references it looks for are kept in
// other systems that can't be had here, so there are none.
package kd.epm.epbs.business.model.bizmodel.ref;

public class BizModelDeleteRefHelper {
    public static BizModelDeleteRefHelper getInstance(long bizModelId, long modelId) {
        return new BizModelDeleteRefHelper();
    }

    public BizModelRefResult hasRef() {
        return new BizModelRefResult(false, null);
    }
}
