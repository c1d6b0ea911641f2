// Stand-in for the EPM base library's dimension reference check: a dimension is in use while epbs_dimmodelref rows
// name it.
package kd.epm.epbs.business.model.dimension;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

public class DimDeleteRefHelper {
    private final long dimensionId;
    private final long modelId;

    private DimDeleteRefHelper(long dimensionId, long modelId) {
        this.dimensionId = dimensionId;
        this.modelId = modelId;
    }

    public static DimDeleteRefHelper getInstance(long dimensionId, long modelId) {
        return new DimDeleteRefHelper(dimensionId, modelId);
    }

    /**
     * The message names the business model (a row's business domain) or the model (a row's bizmodel) of the first
     * row that uses the dimension.
     */
    public DimRefResult hasRef() {
        DynamicObject ref = QueryServiceHelper.queryOne(EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId).getMetaDataEntity("epbs_dimmodelref"),
                "bizmodel,bizmodel.number,bizmodel.name,businessdomain.number,businessdomain.name", new QFilter("dimension", "=", dimensionId).toArray());
        if (ref == null) {
            return new DimRefResult(false, null);
        }
        String msg;
        if (ref.getLong("bizmodel") != 0) {
            msg = String.format(ResManager.loadKDString("维度已被模型“%1$s %2$s”引用，", "DimDeleteRefHelper_1", "epm-epbs-business"),
                    ref.getString("bizmodel.number"), ref.getString("bizmodel.name"));
        } else {
            msg = String.format(ResManager.loadKDString("维度已被业务模型“%1$s %2$s”引用，", "DimDeleteRefHelper_2", "epm-epbs-business"),
                    ref.getString("businessdomain.number"), ref.getString("businessdomain.name"));
        }
        return new DimRefResult(true, msg);
    }
}
