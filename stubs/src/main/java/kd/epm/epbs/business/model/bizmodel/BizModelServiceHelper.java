// Stand-in for the EPM base library's business model service: OLAP cubes can't be had here, so clearing them does
// nothing.
package kd.epm.epbs.business.model.bizmodel;

import kd.bos.dataentity.entity.DynamicObject;

public class BizModelServiceHelper {
    public static void clearCubes(DynamicObject[] bizModels, long modelId) {
    }
}
