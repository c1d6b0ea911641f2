// Stand-in for the EPM base library's business model initialisation: OLAP cubes can't be had here, so updating
// them does nothing.
package kd.epm.epbs.business.model.bizmodel;

import java.util.Set;

public class BizModelInitHelper {
    public static void updateOLAPBase(long modelId, long dimensionId, long viewGpId, Set<String> changedNumbers) {
    }
}
