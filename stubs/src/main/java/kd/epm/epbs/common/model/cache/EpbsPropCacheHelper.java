// Stand-in for the EPM base library's property cache helper: properties are read from the database each time
// here, so there is no cache to drop.
package kd.epm.epbs.common.model.cache;

public class EpbsPropCacheHelper {
    public static void invalidate(long dimensionId) {
    }
}
