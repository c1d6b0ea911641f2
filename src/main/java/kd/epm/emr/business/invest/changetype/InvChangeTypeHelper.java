/*
 * Reads the model's emr_invchangetype rows (id, number, change) and wraps each one as a
 * ChangeTypeModel, keyed either by number or by id. Both public methods go through the same query
 * method, so each call runs the query again.
 */
package kd.epm.emr.business.invest.changetype;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 读取模型的变更类型
 */
public class InvChangeTypeHelper {

    /**
     * The model's change types by number.
     */
    public static Map<String, ChangeTypeModel> getInvChangeTypeModel(long modelId) {
        Map<String, ChangeTypeModel> models = new HashMap<>(16);
        for (DynamicObject row : query(modelId)) {
            // If two rows share a number, only the later one stays in the map, because put
            // overwrites the earlier entry.
            models.put(row.getString("number"), new ChangeTypeModel(row.getLong("id"), row.getString("change")));
        }
        return models;
    }

    /**
     * The model's change types by id.
     */
    public static Map<Long, ChangeTypeModel> getChangeTypeModels(long modelId) {
        Map<Long, ChangeTypeModel> models = new HashMap<>(16);
        for (DynamicObject row : query(modelId)) {
            models.put(row.getLong("id"), new ChangeTypeModel(row.getLong("id"), row.getString("change")));
        }
        return models;
    }

    private static Iterable<DynamicObject> query(long modelId) {
        return QueryServiceHelper.query("emr_invchangetype", "id,number,change", new QFilter("model", "=", modelId).toArray());
    }
}
