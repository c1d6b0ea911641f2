// Stand-in for the EPM base library's business model bean.
package kd.epm.epbs.common.model.bean;

public class BizModelBean {
    private final Long id;
    private final long dataModelId;

    public BizModelBean(Long id, long dataModelId) {
        this.id = id;
        this.dataModelId = dataModelId;
    }

    public Long getId() {
        return id;
    }

    public long getDataModelId() {
        return dataModelId;
    }
}
