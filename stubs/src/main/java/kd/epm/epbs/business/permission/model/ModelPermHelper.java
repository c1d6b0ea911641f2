// Stand-in for the EPM base library's model permission check: permissions can't be had here, so every one is
// granted.
package kd.epm.epbs.business.permission.model;

public class ModelPermHelper {
    public static boolean checkPermission(Long modelId, String appId, String entityName, String permItemId) {
        return true;
    }
}
