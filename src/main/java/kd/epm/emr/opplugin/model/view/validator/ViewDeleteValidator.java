/*
 * Blocks deletion of view and view-group records by reading each one's stored parent, model,
 * dimension, group and preset flags and checking them against other rows of the same entity and
 * model metadata. A group is refused when it is preset, when it is the last group of its
 * dimension, or when rows name it as parent. A view is refused when it is preset, is the last view
 * of its dimension, is referenced by dimension-model or relation-model entries, has members shared
 * by another view, or belongs to a From, Route or Process dimension type. Errors accumulate per
 * entity, so one view can collect several messages.
 */
package kd.epm.emr.opplugin.model.view.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.model.bean.DimTypeBean;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

public class ViewDeleteValidator extends AbstractValidator {
    private static final String EMR_OP_PLUGIN = "epm-emr-opplugin";

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dataObj = dataEntity.getDataEntity();
            Object pkValue = dataObj.getPkValue();
            // The "valid" option is the same for the whole operation, and "0" returns from
            // validate entirely, so no entity in the batch is checked at all, not just the current
            // one.
            String validOption = this.getOption().getVariableValue("valid", "1");
            if ("0".equals(validOption)) {//0为不需要校验
                return;
            }
            // The flags come from the stored row queried by primary key, not from the in-memory
            // entity.
            DynamicObject dbData = QueryServiceHelper.queryOne(this.getEntityKey(),"parent,model,dimension,isgroup,isdefault",
                new QFilter("id","=",pkValue).toArray());

            Long dimId = dbData.getLong("dimension");
            boolean isGroup = dbData.getBoolean("isgroup");
            if (isGroup){     //视图组
                if (dbData.getBoolean("isdefault")){
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("不允许删除预置视图组。","ViewDeleteValidator_10",  EMR_OP_PLUGIN, new Object[0]));
                }
                else {
                    // Looks for another group in the same dimension: with groups A and B, deleting
                    // A passes this step, but once B is gone A is the last group and is refused.
                    QFilter qFilterNotSelf = new QFilter("dimension","=",dimId).and("id","<>",pkValue).and("isgroup", "=",true);
                    boolean groupExists = QueryServiceHelper.exists(this.getEntityKey(),qFilterNotSelf.toArray());
                    if (!groupExists) {//维度下仅有当前数据
                        this.addErrorMessage(dataEntity,  ResManager.loadKDString("不允许删除唯一视图组。","ViewDeleteValidator_1",  EMR_OP_PLUGIN, new Object[0]));
                    }
                    else {
                        // Any row whose parent is this group, whether a view or a group, blocks
                        // the deletion.
                        boolean exists = QueryServiceHelper.exists(this.getEntityKey(), new QFilter("parent","=",pkValue).toArray());
                        if (exists){
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("视图组下存在视图，请删除视图后再删除视图组。","ViewDeleteValidator_2",  EMR_OP_PLUGIN, new Object[0]));
                        }
                    }
                }
            }
            else {     //视图
                if (dbData.getBoolean("isdefault")){
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("不允许删除预置视图。","ViewDeleteValidator_9",  EMR_OP_PLUGIN, new Object[0]));
                }
                else {
                    // Same rule as for groups: the dimension must keep at least one other view.
                    QFilter qFilterNotSelf = new QFilter("dimension","=",dimId).and("id","<>",pkValue).and("isgroup", "=",false);
                    boolean viewExists = QueryServiceHelper.exists(this.getEntityKey(),qFilterNotSelf.toArray());
                    if (!viewExists) {//维度下仅有当前数据
                        this.addErrorMessage(dataEntity,  ResManager.loadKDString("不允许删除唯一视图。","ViewDeleteValidator_3", EMR_OP_PLUGIN, new Object[0]));
                    }
                    else{   //是否有被引用
                        // The reference lookups below use metadata entity names taken from the
                        // cache of the record's own model.
                        EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(dbData.getLong("model"));

                        // Each dimension-model reference row whose dimviews entry holds this view
                        // yields at most one message.
                        DynamicObjectCollection dimModelRefs = QueryServiceHelper.query(modelCache.getMetaDataEntity("epbs_dimmodelref"),
                            "businessdomain.number,businessdomain.name,bizmodel.number,bizmodel.name", new QFilter("dimviews.view","=",pkValue).toArray());

                        for (DynamicObject entry : dimModelRefs){
                            String bizDomain = entry.getString("businessdomain.name");
                            // A business domain name takes precedence; continue skips the model
                            // name for that row, so a row with both names reports only the domain.
                            if (StringUtils.isNotEmpty(bizDomain)){
                                bizDomain = entry.getString("businessdomain.number") + " " + bizDomain;
                                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("视图被业务模型“%s”引用，不允许删除。","ViewDeleteValidator_4",  EMR_OP_PLUGIN, new Object[0]), bizDomain));
                                continue;
                            }

                            String bizModel = entry.getString("bizmodel.name");
                            if(StringUtils.isNotEmpty(bizModel)){
                                bizModel =  entry.getString("bizmodel.number") + " " + bizModel;
                                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("视图被模型“%s”引用，不允许删除。","ViewDeleteValidator_5",  EMR_OP_PLUGIN, new Object[0]), bizModel));
                            }
                        }

                        // Each relation-model entity whose dimmembers entries name this view adds
                        // one message naming the model and the field.
                        DynamicObject[] refModels =  BusinessDataServiceHelper.load(modelCache.getMetaDataEntity("epbs_relationmodelentity"),
                            "id,bizmodel.name,bizmodel.number,number,name", new QFilter("dimmembers.view","in",pkValue).toArray());
                        for (DynamicObject refModel : refModels){
                            String bizModel = refModel.getString("bizmodel.number")+" "+refModel.getString("bizmodel.name");
                            String fieldInfo =  refModel.getString("number")+" "+refModel.getString("name");
                            this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("视图被模型“%1$s“的字段“%2$s“引用，不允许删除。","ViewDeleteValidator_6",  EMR_OP_PLUGIN, new Object[0]), bizModel,fieldInfo));
                        }

                        DimTypeBean dimTypeBean = modelCache.getDimTypeByDimensionId(dimId);

                        // Searches the member tree of the dimension's type for a member that
                        // references a member of this view but belongs to another view; only the
                        // first match is reported.
                        DynamicObject shareMember =  QueryServiceHelper.queryOne(dimTypeBean.getMemberTreemodel(), "view.number,view.name",
                            new QFilter("refmember.view","=",pkValue).and("view","<>",pkValue).toArray());
                        if (shareMember != null){
                            this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("视图存在成员被”%1$s %2$s“视图共享，不允许删除。","ViewDeleteValidator_7",  EMR_OP_PLUGIN, new Object[0]),shareMember.getString("view.number"),shareMember.getString("view.name")));
                        }

                        // This check runs whether or not the reference checks above already added
                        // errors.
                        if(dimTypeBean.getDimTypeEnum() == DimTypeEnum.From ||
                            dimTypeBean.getDimTypeEnum() == DimTypeEnum.Route ||
                            dimTypeBean.getDimTypeEnum() == DimTypeEnum.Process){
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("不可删除主体路径、来源主体、过程维度的视图。","ViewDeleteValidator_8",  EMR_OP_PLUGIN, new Object[0]));
                        }
                    }
                }
            }



        }
    }

}
