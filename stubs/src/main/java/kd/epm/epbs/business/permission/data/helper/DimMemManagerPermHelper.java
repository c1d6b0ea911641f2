// Stand-in for the EPM base library's member management permission check: permissions can't be had here, so every
// one is granted.
package kd.epm.epbs.business.permission.data.helper;

public class DimMemManagerPermHelper {
    /**
     * Whether the user lacks the right to manage the member: never here.
     */
    public static boolean isNoPerm(long modelId, long dimensionId, long memberId) {
        return false;
    }
}
