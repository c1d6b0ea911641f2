// Stand-in for the EPM base library's dimension bean.
package kd.epm.epbs.common.model.bean;

public class DimensionBean {
    private final Long id;
    private final DimTypeBean dimType;

    public DimensionBean(Long id, DimTypeBean dimType) {
        this.id = id;
        this.dimType = dimType;
    }

    public Long getId() {
        return id;
    }

    public DimTypeBean getDimType() {
        return dimType;
    }
}
