// Stand-in for the EPM base library's view service: deletes views through their delete operation.
package kd.epm.epbs.business.model.view;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.util.OperationResultUtil;

public class DimensionViewServiceHelper {
    /**
     * Runs the views' delete operation with option valid = 0 and throws when it fails.
     */
    public static void deleteViewsNotValid(EpbsModelCache modelCache, List<Long> viewIds) {
        if (viewIds.isEmpty()) {
            return;
        }
        OperateOption option = OperateOption.create();
        option.setVariableValue("valid", "0");
        OperationResult result = OperationServiceHelper.executeOperate("delete", modelCache.getMetaDataEntity("epbs_struct_view"), viewIds.toArray(), option);
        if (!result.isSuccess()) {
            OperationResultUtil.throwOperationResult(result);
        }
    }
}
