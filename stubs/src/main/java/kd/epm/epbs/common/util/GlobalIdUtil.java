// Stand-in for the EPM base library's id generator: the platform's one generator.
package kd.epm.epbs.common.util;

import kd.bos.db.DB;

public class GlobalIdUtil {
    public static long genGlobalLongId() {
        return DB.genLongId();
    }
}
