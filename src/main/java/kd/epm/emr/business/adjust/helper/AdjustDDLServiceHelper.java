/*
 * Drops the adjustment table of each business model, named t_emr_adjust_ plus the model id, on the
 * model's application database route. For each id it first asks information_schema whether the
 * table exists, and issues the drop only when it does.
 */
package kd.epm.emr.business.adjust.helper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

/**
 * 业务模型调整表
 */
public class AdjustDDLServiceHelper {
    private static final String ADJUST_TABLE_PREFIX = "t_emr_adjust_";

    /**
     * Drops the adjustment table of each business model that has one.
     */
    public static void deleteBizModelRelaAdjustFormAndTable(long modelId, List<Object> bizModelIds) {
        DBRoute route = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId).getAppDBRoute();
        // Each id must be a Long, or the cast throws. The prefix is lower case and the rest is
        // digits, so the name matches the lower(table_name) comparison in the query.
        for (Object bizModelId : bizModelIds) {
            String table = ADJUST_TABLE_PREFIX + (Long) bizModelId;
            boolean exists;
            try (DataSet dataSet = DB.queryDataSet("AdjustDDLServiceHelper", route,
                    "select table_name from information_schema.tables where lower(table_name) = ?", new Object[]{table})) {
                exists = dataSet.hasNext();
            }
            if (exists) {
                DB.execute(route, "drop table " + table);
            }
        }
    }
}
