// Stand-in for the EPM base library's id helper: 0 is no id.
package kd.epm.epbs.common.util;

public class IDUtils {
    public static boolean isNotNull(Long id) {
        return id != null && id != 0L;
    }
}
