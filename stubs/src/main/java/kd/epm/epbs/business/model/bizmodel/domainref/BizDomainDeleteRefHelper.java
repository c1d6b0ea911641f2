// Stand-in for the EPM base library's business domain reference check: the references it looks for are kept in
// other systems that can't be had here, so there are none.
package kd.epm.epbs.business.model.bizmodel.domainref;

public class BizDomainDeleteRefHelper {
    public static BizDomainDeleteRefHelper getInstance(long domainId, long modelId) {
        return new BizDomainDeleteRefHelper();
    }

    public BizDomainRefResult hasRef() {
        return new BizDomainRefResult(false, null);
    }
}
