// Stand-in for the EPM base library's model bean.
package kd.epm.epbs.common.model.bean;

public class ModelBean {
    private final Long id;

    public ModelBean(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
