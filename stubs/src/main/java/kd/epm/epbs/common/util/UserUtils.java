// Stand-in for the EPM base library's user helper: there is no sign-in here, so the user is a fixed one.
package kd.epm.epbs.common.util;

public class UserUtils {
    private static final long USER_ID = 1L;

    public static Long getUserId() {
        return USER_ID;
    }
}
