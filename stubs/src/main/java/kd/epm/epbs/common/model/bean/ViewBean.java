// Stand-in for the EPM base library's view bean: a view or a view group of a dimension.
package kd.epm.epbs.common.model.bean;

public class ViewBean {
    private final Long id;
    private final long dimensionId;
    private final long groupId;
    private final boolean consolidation;
    private final long refEntityDimId;
    private final long refEntityViewGpId;

    public ViewBean(Long id, long dimensionId, long groupId, boolean consolidation, long refEntityDimId, long refEntityViewGpId) {
        this.id = id;
        this.dimensionId = dimensionId;
        this.groupId = groupId;
        this.consolidation = consolidation;
        this.refEntityDimId = refEntityDimId;
        this.refEntityViewGpId = refEntityViewGpId;
    }

    public Long getId() {
        return id;
    }

    public long getDimensionId() {
        return dimensionId;
    }

    /**
     * The view's parent: its view group.
     */
    public long getGroupId() {
        return groupId;
    }

    public boolean isConsolidation() {
        return consolidation;
    }

    public long getRefEntityDimId() {
        return refEntityDimId;
    }

    public long getRefEntityViewGpId() {
        return refEntityViewGpId;
    }
}
