/*
 * Enables or disables dimension members once the operation transaction ends. It collects the
 * operated ids and reads the model and dimension from one of their rows. It then uses the member
 * cache, which still holds the pre-update state, to pick only the ids whose flag actually changes;
 * a disable also takes in every enabled descendant. Those ids are updated in the dimension type's
 * member tree table. For entity dimensions, saveEntityChangeRdWhenEnable then appends change
 * history to t_emr_entitybizrecord. Finally the entity, entity-change and member caches are
 * cleared so that later reads see the new flags.
 */
package kd.epm.emr.opplugin.model.member;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.emr.business.invest.changetype.ChangeTypeModel;
import kd.epm.emr.business.invest.changetype.InvChangeTypeHelper;
import kd.epm.emr.common.invest.InvChangeTypeEnum;
import kd.epm.emr.common.model.bean.EntityChangeRd;
import kd.epm.emr.common.model.cache.EntityChangeCacheHelper;
import kd.epm.emr.opplugin.model.member.validator.MemberEnableValidator;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.model.bean.DimTypeBean;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.cache.EpbsMemberCache;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.common.util.BatchProcessHelper;
import kd.epm.epbs.common.util.CollectionUtils;
import kd.epm.epbs.common.util.D;
import kd.epm.epbs.common.util.DateTimeUtils;
import kd.epm.epbs.common.util.DynamicObjectUtils;
import kd.epm.epbs.common.util.GlobalIdUtil;
import kd.epm.epbs.common.util.UserUtils;

/**
 * <pre>
 *     成员启用、禁用操作插件
 * </pre>
 */
public class MemberEnableOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new MemberEnableValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // LinkedHashSet drops duplicate ids and keeps the operation order.
        Set<Long> ids = Arrays.stream(dataEntities)
                .map(o -> o.getLong("id"))
                .collect(Collectors.toCollection(LinkedHashSet::new));
        // queryOne yields a single row, so every id is treated as belonging to that row's model
        // and dimension. If no row matches, nothing is updated.
        DynamicObject dynamicObject = QueryServiceHelper.queryOne(this.billEntityType.getName(), "model,dimension",
                new QFilter[]{new QFilter("id", "in", ids)});
        // Any operation key other than "enable" is handled as a disable.
        boolean isEnable = "enable".equals(e.getOperationKey());

        Set<Long> enableIdSet = new HashSet<>(ids.size());

        if (dynamicObject != null) {
            long modelId = dynamicObject.getLong("model");
            long dimensionId = dynamicObject.getLong("dimension");
            // Both caches are read before the update below, and their enable flags decide which
            // members change.
            EpbsMemberCache memberCache = EpbsMemberCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId, dimensionId);
            EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId);
            DimensionBean dimension = modelCache.getDimensionById(dimensionId);
            DimTypeBean dimType = dimension.getDimType();
            for (Long id : ids) {
                MemberBean member = memberCache.getMember(id);
                if (member != null) {
                    // Enabling picks only listed members that are currently disabled, and their
                    // children are left as they are. When disabling, a member already collected as
                    // a descendant of an earlier id is not walked again, since its subtree is
                    // already covered.
                    if (isEnable && member.isEnable() == false) {
                        enableIdSet.add(id);
                    } else if (isEnable == false && member.isEnable() == true && !enableIdSet.contains(id)) {
                        //禁用时连同已启用的下级成员一起禁用
                        List<MemberBean> allChildren = member.getAllChildren();
                        // Descendants that are already disabled are excluded, so they get neither
                        // the table update nor a disable record. For example, disabling enabled A,
                        // which has enabled child B and disabled child C, collects {B, A}.
                        for (MemberBean child : allChildren) {
                            if (child.isEnable()) {
                                enableIdSet.add(child.getId());
                            }
                        }
                        enableIdSet.add(id);
                    }
                }

            }
            // The list order comes from a HashSet and is not fixed.
            List<Long> enableIds = new ArrayList<>(enableIdSet);
            Date now = TimeServiceHelper.now();
            // Ids go into the IN list as plain numbers, at most 5000 per statement. For example,
            // 12000 ids give three updates of 5000, 5000 and 2000. All batches share one
            // modification time.
            BatchProcessHelper.batchConsume(enableIds, 5000, o -> {
                String sql = "update " + dimType.getMemberTreeTable() + " set fenable = ?,fmodifytime = ?  where fid in (" + o.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")";
                if (isEnable == false) {
                    // The flag is written as the string "0" or "1".
                    DB.execute(modelCache.getAppDBRoute(), sql, new Object[]{"0", now});
                } else {
                    DB.execute(modelCache.getAppDBRoute(), sql, new Object[]{"1", now});
                }
            });
            // Only the ids whose state changed reach the change-record step.
            saveEntityChangeRdWhenEnable(modelCache, dimType, enableIds, isEnable);
            enableIds.clear();
            // Caches are cleared after all writes, so no reload can pick up the old flags.
            DynamicObjectUtils.clearEntityCache(dimType.getMemberTreemodel());
            EntityChangeCacheHelper.invalidate(dimensionId);
            EpbsMemberCacheHelper.invalidate(modelId, dimensionId);
        }
    }

    /**
     * Does nothing unless the dimension is of entity type, the id list is non-empty, and the model
     * defines the target change type. The target is initNewlyAdded for enable and disable for
     * disable. Ids are processed in chunks of 1000. For each member, the last existing record is
     * read; if its type differs from the target, that record is closed and a new one is appended.
     * A member with no history gets initial records instead.
     */
    private void saveEntityChangeRdWhenEnable(EpbsModelCache modelCache, DimTypeBean dimType, List<Long> enableIds, boolean isEnable) {

        if (dimType.getDimTypeEnum() == DimTypeEnum.Entity) {
            if (CollectionUtils.isEmpty(enableIds)) {
                return;
            }
            DBRoute appDBRoute = modelCache.getAppDBRoute();
            Long userId = UserUtils.getUserId();
            Date now = TimeServiceHelper.now();
            InvChangeTypeEnum invChangeTypeEnum = isEnable ? InvChangeTypeEnum.initNewlyAdded : InvChangeTypeEnum.disable;
            // The target type is looked up by the enum's value. changeModelMap is keyed by change
            // type id and is used to resolve each member's last recorded type.
            ChangeTypeModel changeTypeModel = InvChangeTypeHelper.getInvChangeTypeModel(modelCache.getModel().getId()).get(invChangeTypeEnum.getValue());
            Map<Long, ChangeTypeModel> changeModelMap = InvChangeTypeHelper.getChangeTypeModels(modelCache.getModel().getId());

            if (changeTypeModel != null) {
                BatchProcessHelper.batchConsume(enableIds, 1000, o -> {
                    // Every chunk derives the effective day from the same now, so all members get
                    // the same start day.
                    Date today = DateTimeUtils.normalizeDate(now);
                    // Ids are bound as placeholders, in chunks of 1000 per query. Rows come in seq
                    // order, so each member keeps its last record.
                    try (DataSet dataSet = DB.queryDataSet("", appDBRoute, "select fid,fchangetypeid,feffdate,fseq from t_emr_entitybizrecord where fid in (" + D.joinAsk(o.size()) + ") order by fseq", o.toArray(new Long[0]))) {
                        Map<Long, EntityChangeRd> changeRdMap = new HashMap<>(16);
                        while (dataSet.hasNext()) {
                            Row row = dataSet.next();
                            EntityChangeRd entityChangeRd = new EntityChangeRd(row.getLong("fchangetypeid"), row.getDate("feffdate"));
                            entityChangeRd.setSeq(row.getInteger("fseq"));
                            changeRdMap.put(row.getLong("fid"), entityChangeRd);
                        }
                        dataSet.close();
                        List<Object[]> upParams = new ArrayList<>(enableIds.size());
                        List<Object[]> addParams = new ArrayList<>(enableIds.size());
                        //如果没有变更记录，则增加一个初始记录，禁用时再增加一个停用记录
                        //如果已经有变更记录，则在修改过期时间的基础上，再增加一个记录
                        Date expdate;
                        // For each id in the chunk, the code skips the member, closes and extends
                        // its history, or seeds a new history.
                        for (Long id : o) {
                            Date effdate = today;
                            EntityChangeRd entityChangeRd = changeRdMap.get(id);
                            if (entityChangeRd != null) {
                                //不属于该变更类型才新增一条
                                ChangeTypeModel changeType = changeModelMap.get(entityChangeRd.getChangeTypeId());
                                // Types are compared by change() rather than by id. For example,
                                // disabling a member whose last record already has the disable
                                // change adds nothing and updates nothing.
                                if (changeType != null && changeType.change().equals(changeTypeModel.change())) {
                                    continue;
                                }

                                Date lastEffdate = new Date(entityChangeRd.getBizEffDate().getTime());
                                //处理生效日期小于最后一个变更日期的情况
                                if (lastEffdate.getTime() > effdate.getTime()) {
                                    expdate = lastEffdate;
                                    effdate = DateTimeUtils.getDayAfter(lastEffdate, 1);
                                } else {
                                    expdate = DateTimeUtils.getDayBefore(effdate);

                                }
                                // The appended record has no expiry date and a seq one past the
                                // last record's seq.
                                addParams.add(new Object[]{
                                        GlobalIdUtil.genGlobalLongId(),
                                        id,
                                        changeTypeModel.getId(),
                                        effdate,
                                        null,
                                        userId,
                                        now,
                                        entityChangeRd.getSeq() + 1
                                });
                                // Sets fexpdate on the member's last record only; earlier records keep theirs.
                                upParams.add(new Object[]{
                                        expdate,
                                        id,
                                        entityChangeRd.getSeq()
                                });
                            } else {
                                // nextDate is used only by the second record that a disable adds.
                                Date nextDate = DateTimeUtils.getDayAfter(effdate, 1);
                                // A member with no history first gets seq 1 of the target type,
                                // effective and expiring on the same day. On disable, it also gets
                                // seq 2 of the same type, starting the next day with no expiry.
                                addParams.add(new Object[]{
                                        GlobalIdUtil.genGlobalLongId(),
                                        id,
                                        changeTypeModel.getId(),
                                        effdate,
                                        effdate,
                                        userId,
                                        now,
                                        1
                                });
                                if (isEnable == false) {
                                    addParams.add(new Object[]{
                                            GlobalIdUtil.genGlobalLongId(),
                                            id,
                                            changeTypeModel.getId(),
                                            nextDate,
                                            null,
                                            userId,
                                            now,
                                            2
                                    });
                                }
                            }
                        }

                        // The closing updates match by fid and fseq and run before the inserts.
                        // They therefore touch only the previous last record and never the new
                        // seq+1 rows.
                        if (upParams.isEmpty() == false) {
                            DB.executeBatch(modelCache.getAppDBRoute(), "update t_emr_entitybizrecord set fexpdate = ?  where fid = ? and fseq = ?", upParams);
                        }
                        if (addParams.isEmpty() == false) {
                            DB.executeBatch(modelCache.getAppDBRoute(), "insert into t_emr_entitybizrecord (FEntryID,fid,fchangetypeid,feffdate,fexpdate,fmodifier,fmodifytime,fseq) VALUES (?,?,?,?,?,?,?,?)", addParams);
                        }
                    }
                });
                // The member tree entity cache is cleared again once the change records for all
                // chunks are written.
                DynamicObjectUtils.clearEntityCache(dimType.getMemberTreemodel());
            }
        }
    }
}
