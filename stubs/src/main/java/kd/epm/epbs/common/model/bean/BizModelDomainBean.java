// Stand-in for the EPM base library's business domain bean: the domain's dimensions with their views, from its
// epbs_dimmodelref rows.
package kd.epm.epbs.common.model.bean;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BizModelDomainBean {
    private final Long id;
    private final String name;
    private final Map<Long, List<Long>> dimViewIds = new LinkedHashMap<>();
    private final Set<Long> consolidationDims = new HashSet<>();

    public BizModelDomainBean(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public void addDimension(long dimensionId, List<Long> viewIds, boolean consolidationDim) {
        dimViewIds.put(dimensionId, viewIds);
        if (consolidationDim) {
            consolidationDims.add(dimensionId);
        }
    }

    public Long getId() {
        return id;
    }

    public String getNameString() {
        return name;
    }

    public Collection<Long> getDimensions() {
        return dimViewIds.keySet();
    }

    public List<Long> getDimViewIds(long dimensionId) {
        return dimViewIds.get(dimensionId);
    }

    /**
     * An Entity dimension with a consolidation view among the domain's views.
     */
    public boolean isConsolidationDim(long dimensionId) {
        return consolidationDims.contains(dimensionId);
    }

    public boolean isConsolidation() {
        return !consolidationDims.isEmpty();
    }
}
