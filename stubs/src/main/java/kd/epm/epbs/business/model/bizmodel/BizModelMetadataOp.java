// Stand-in for the EPM base library's business model metadata: the metadata forms can't be had here, so deleting
// them does nothing.
package kd.epm.epbs.business.model.bizmodel;

import java.util.List;

public class BizModelMetadataOp {
    public static void delete(List<Object> bizModelIds) {
    }
}
