// Stand-in for the EPM base library's dimension type cache: the rows of epbs_dimtype.
package kd.epm.epbs.common.model.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.model.bean.DimTypeBean;

public class DimTypeCache {
    private final Map<Long, DimTypeBean> dimTypes = new HashMap<>();

    DimTypeCache() {
        for (DynamicObject row : QueryServiceHelper.query("epbs_dimtype", "id,type,membertreemodel,membertreetable,basemembermodel", null)) {
            dimTypes.put(row.getLong("id"), new DimTypeBean(DimTypeEnum.getByValue(row.getString("type")),
                    row.getString("membertreemodel"), row.getString("membertreetable"), row.getString("basemembermodel")));
        }
    }

    public DimTypeBean getDimTypeById(long id) {
        return dimTypes.get(id);
    }
}
