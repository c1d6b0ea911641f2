// Stand-in for the EPM base library's model cache: a model with its dimensions, views, business models and business
// domains, read from the database when the cache is built.
package kd.epm.epbs.common.model.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.model.bean.BizModelBean;
import kd.epm.epbs.common.model.bean.BizModelDomainBean;
import kd.epm.epbs.common.model.bean.DimTypeBean;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.bean.ModelBean;
import kd.epm.epbs.common.model.bean.ViewBean;

public class EpbsModelCache {
    private static final DBRoute APP_ROUTE = new DBRoute("epm");
    private final ModelBean model;
    private final Map<Long, DimensionBean> dimensions = new LinkedHashMap<>();
    private final Map<Long, ViewBean> views = new LinkedHashMap<>();
    private final Map<Long, BizModelBean> bizModels = new LinkedHashMap<>();
    private final Map<Long, BizModelDomainBean> domains = new LinkedHashMap<>();

    EpbsModelCache(long modelId) {
        model = new ModelBean(modelId);
        QFilter[] ofModel = new QFilter("model", "=", modelId).toArray();
        DimTypeCache dimTypeCache = DimTypeCacheHelper.get();
        for (DynamicObject row : QueryServiceHelper.query("epbs_dimension", "id,dtypeid", ofModel)) {
            dimensions.put(row.getLong("id"), new DimensionBean(row.getLong("id"), dimTypeCache.getDimTypeById(row.getLong("dtypeid"))));
        }
        for (DynamicObject row : QueryServiceHelper.query("epbs_struct_view", "id,dimension,parent,isconsolidation,refentitydim,refentityviewgp", ofModel)) {
            views.put(row.getLong("id"), new ViewBean(row.getLong("id"), row.getLong("dimension"), row.getLong("parent"),
                    row.getBoolean("isconsolidation"), row.getLong("refentitydim"), row.getLong("refentityviewgp")));
        }
        for (DynamicObject row : QueryServiceHelper.query("epbs_bizmodel", "id,datamodelid", ofModel)) {
            bizModels.put(row.getLong("id"), new BizModelBean(row.getLong("id"), row.getLong("datamodelid")));
        }
        for (DynamicObject row : QueryServiceHelper.query("epbs_businessdomain", "id,name", ofModel)) {
            domains.put(row.getLong("id"), new BizModelDomainBean(row.getLong("id"), row.getString("name")));
        }
        for (DynamicObject ref : BusinessDataServiceHelper.load("epbs_dimmodelref", "businessdomain,dimension,dimviews",
                new QFilter("businessdomain", "in", domains.keySet()).toArray())) {
            long dimensionId = ref.getLong("dimension_id");
            List<Long> viewIds = new ArrayList<>();
            boolean consolidationDim = false;
            for (DynamicObject dimView : ref.getDynamicObjectCollection("dimviews")) {
                viewIds.add(dimView.getLong("view_id"));
                consolidationDim |= isConsolidationView(dimView.getLong("view_id"));
            }
            DimTypeBean dimType = getDimTypeByDimensionId(dimensionId);
            consolidationDim &= dimType != null && dimType.getDimTypeEnum() == DimTypeEnum.Entity;
            domains.get(ref.getLong("businessdomain_id")).addDimension(dimensionId, viewIds, consolidationDim);
        }
    }

    /**
     * The entity of that name: entities are not extended per model here.
     */
    public String getMetaDataEntity(String entityName) {
        return entityName;
    }

    public DBRoute getAppDBRoute() {
        return APP_ROUTE;
    }

    public ModelBean getModel() {
        return model;
    }

    public DimensionBean getDimensionById(long dimensionId) {
        return dimensions.get(dimensionId);
    }

    public DimTypeBean getDimTypeByDimensionId(long dimensionId) {
        DimensionBean dimension = dimensions.get(dimensionId);
        return dimension == null ? null : dimension.getDimType();
    }

    public DimensionBean getCurrencyDimension() {
        return getDimension(DimTypeEnum.Currency);
    }

    /**
     * The From dimension that has a view referring to this Entity dimension.
     */
    public DimensionBean getFromEntityDimension(long entityDimensionId) {
        for (ViewBean view : views.values()) {
            DimTypeBean dimType = getDimTypeByDimensionId(view.getDimensionId());
            if (view.getRefEntityDimId() == entityDimensionId && dimType != null && dimType.getDimTypeEnum() == DimTypeEnum.From) {
                return dimensions.get(view.getDimensionId());
            }
        }
        return null;
    }

    public ViewBean getViewById(long viewId) {
        return views.get(viewId);
    }

    /**
     * The view, or its view group, consolidates.
     */
    public boolean isConsolidationView(long viewId) {
        ViewBean view = views.get(viewId);
        if (view == null) {
            return false;
        }
        ViewBean group = views.get(view.getGroupId());
        return view.isConsolidation() || group != null && group.isConsolidation();
    }

    public ViewBean getFromEntityView(ViewBean entityViewGroup) {
        return getRefView(DimTypeEnum.From, entityViewGroup);
    }

    public ViewBean getEntityRouteView(ViewBean entityViewGroup) {
        return getRefView(DimTypeEnum.Route, entityViewGroup);
    }

    private ViewBean getRefView(DimTypeEnum dimTypeEnum, ViewBean entityViewGroup) {
        for (ViewBean view : views.values()) {
            DimTypeBean dimType = getDimTypeByDimensionId(view.getDimensionId());
            if (view.getRefEntityViewGpId() == entityViewGroup.getId() && dimType != null && dimType.getDimTypeEnum() == dimTypeEnum) {
                return view;
            }
        }
        return null;
    }

    public BizModelBean getBizModelById(Long bizModelId) {
        return bizModels.get(bizModelId);
    }

    public Collection<BizModelDomainBean> getBizModelDomainCollection() {
        return domains.values();
    }

    /**
     * The model's first dimension of that type.
     */
    public DimensionBean getDimension(DimTypeEnum dimTypeEnum) {
        for (DimensionBean dimension : dimensions.values()) {
            if (dimension.getDimType() != null && dimension.getDimType().getDimTypeEnum() == dimTypeEnum) {
                return dimension;
            }
        }
        return null;
    }
}
