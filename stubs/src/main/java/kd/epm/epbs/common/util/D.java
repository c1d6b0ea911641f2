// Stand-in for the EPM base library's SQL text helper.
package kd.epm.epbs.common.util;

import java.util.Collections;

public class D {
    /**
     * n parameter marks joined by commas: joinAsk(3) is "?,?,?".
     */
    public static String joinAsk(int n) {
        return String.join(",", Collections.nCopies(n, "?"));
    }
}
