/*
 * Prepares and saves dimension members of one model, dimension and view group. Before the
 * transaction, it fills tree fields for new members: id, level, sequence, long number and leaf
 * flag. It also links new members to an existing ADDNEW member with the same number, mirrors edits
 * onto related share members, and builds or refreshes each member's base record. The results are
 * kept in instance fields, which endOperationTransaction saves, so the two hooks must run in that
 * order on the same instance. After saving, it invalidates the member cache and passes the changed
 * numbers, plus the numbers of former parents of moved members, to the consolidation, inner-member
 * and OLAP helpers.
 */
package kd.epm.emr.opplugin.model.member;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.emr.opplugin.model.member.validator.MemberSaveValidator;
import kd.epm.epbs.business.model.bizmodel.BizModelInitHelper;
import kd.epm.epbs.business.model.dimension.ConsolidationServiceHelper;
import kd.epm.epbs.business.model.member.ICMemberServiceHelper;
import kd.epm.epbs.business.model.member.MemberShareHelper;
import kd.epm.epbs.common.enums.MemberDataTypeEnum;
import kd.epm.epbs.common.enums.model.AggoprtEnum;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.enums.model.MemberRefTypeEnum;
import kd.epm.epbs.common.model.bean.DimTypeBean;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.cache.EpbsMemberCache;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.common.util.DynamicObjectUtils;
import kd.epm.epbs.common.util.GlobalIdUtil;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.UserUtils;

public class MemberSaveOp extends AbstractOperationServicePlugIn {

    /**
     * Fields copied from each saved member onto its base member record in the second pass of
     * beforeExecuteOperationTransaction.
     */
    public final String[] MEMBER_FIELDS = new String[]{"dimension", "number", "name", "shortname", "description", "sourcetype", "datatype", "object", "source"};
    /**
     * Fields copied from an edited member onto every other member in its reference group.
     */
    public final String[] SHARE_MEMBER_FIELDS = new String[]{"shownumber", "name", "storagetype"};

    /**
     * Parents already in the database, loaded with the fields needed to derive a child's tree
     * position; marked non-leaf when they gain a child and saved at transaction end.
     */
    protected DynamicObject[] parents;
    /**
     * Members whose refmember is one of the parents, that is, share copies of a parent; each one
     * gains a share copy of a new child.
     */
    protected DynamicObject[] parentRefMembers;

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // MemberSaveValidator is registered here, so its checks run before the transaction hooks
        // below.
        e.addValidator(new MemberSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
    }

    /**
     * Base member records keyed by id: new ones created here, ones reloaded from the base model,
     * and ones only attached to members; all are saved at transaction end.
     */
    protected Map<Long, DynamicObject> baseMembersMap = new HashMap<>(16);
    /**
     * New share members built under each share copy of a new member's parent.
     */
    protected List<DynamicObject> addRefMembers = new ArrayList<>(10);
    /**
     * Related members (shares or the referenced original) updated to mirror an edited member.
     */
    protected List<DynamicObject> upRefMembers = new ArrayList<>(10);
    /**
     * Filled only for Entity dimensions and handed to the inner-member helper after saving.
     */
    protected List<DynamicObject> innerList = new ArrayList<>(10);

    /**
     * Numbers of the former parents of members moved to another parent, added to the changed
     * numbers so the old branch is refreshed too.
     */
    protected Set<String> oldParentNumbers = new HashSet<>(4);

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] dynamicObjects = e.getDataEntities();
        if (dynamicObjects != null) {
            // Model, dimension and view ids are read from the first entity only, so every entity
            // in one call is taken to share them.
            DynamicObject dataEntity = dynamicObjects[0];
            long modelId = dataEntity.getLong("model_id");
            long dimensionId = dataEntity.getLong("dimension_id");
            EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId);
            EpbsMemberCache epbsMemberCache = EpbsMemberCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId, dimensionId);
            DimTypeBean dimType = modelCache.getDimTypeByDimensionId(dimensionId);
            long viewId = dataEntity.getLong("view_id");
            long viewGpId = dataEntity.getLong("viewgp_id");
            // A missing view group is taken from the view in the model cache and written back onto
            // the first entity.
            if (viewGpId == 0) {
                viewGpId = modelCache.getViewById(viewId).getGroupId();
                dataEntity.set("viewgp", viewGpId);
            }
            // Per-level sequence counters for the view. For example, if level 3 holds 7, the next
            // new member placed at level 3 gets dseq 8, and 8 is stored.
            Map<Integer, Integer> dseqMap = epbsMemberCache.getSeqMap(viewId);
            // Members of this batch by id, so a new member whose parent is new in the same batch
            // can still find it; on duplicate ids the later one wins.
            Map<Long, DynamicObject> idDyMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(o1 -> o1.getLong("id"), o1 -> o1, (o1, o2) -> o2));
            Set<Long> parentIds = new HashSet<>(16);
            Set<String> numbers = new HashSet<>(16);
            for (DynamicObject dynamicObject : dynamicObjects) {
                long parentId = dynamicObject.getLong("parent_id");
                if (IDUtils.isNotNull(parentId)) {
                    parentIds.add(parentId);
                }
                numbers.add(dynamicObject.getString("number"));
            }
            // Only parents that already exist in the database are returned here; parents new in
            // this batch are looked up in idDyMap instead.
            parents = BusinessDataServiceHelper.load(billEntityType.getName(),
                    "level,isleaf,dseq,longnumber",
                    new QFilter("id", "in", parentIds).toArray());
            Map<Long, DynamicObject> parentMap = Arrays.stream(parents).collect(Collectors.toMap(o1 -> o1.getLong("id"), o1 -> o1, (o1, o2) -> o2));
            parentRefMembers = BusinessDataServiceHelper.load(billEntityType.getName(),
                    "id,level,longnumber,enable,isleaf,dseq,view,refmember",
                    new QFilter("refmember", "in", parentIds).toArray());
            // Share copies grouped by the id of the parent they reference.
            Map<Long, List<DynamicObject>> parentRefMembersMap = Arrays.stream(parentRefMembers)
                    .collect(Collectors.groupingBy(o1 -> o1.getLong("refmember_id")));
            // Members in the same view group with one of the batch's numbers and reftype ADDNEW; a
            // new member whose number matches one becomes a SHARE of it.
            QFilter qFilter = new QFilter("viewgp", "=", viewGpId);
            qFilter.and("number", "in", numbers).and("reftype", "=", MemberRefTypeEnum.ADDNEW.getValue());
            DynamicObject[] addNewMembers = BusinessDataServiceHelper.load(billEntityType.getName(), "id,member,number", qFilter.toArray());
            Map<String, DynamicObject> addNewMembersMap = Arrays.stream(addNewMembers)
                    .collect(Collectors.toMap(o1 -> o1.getString("number"), o1 -> o1, (o1, o2) -> o2));

            Set<Object> baseIds = new HashSet<>(16);
            Map<Long, DynamicObject> newBaseMembersMap = new HashMap<>(16);
            Date now = TimeServiceHelper.now();
            for (DynamicObject dynamicObject : dynamicObjects) {
                String number = dynamicObject.getString("number");
                String showNumber = dynamicObject.getString("shownumber");
                // An empty shownumber defaults to number.
                if (StringUtils.isEmpty(showNumber)) {
                    showNumber = number;
                    dynamicObject.set("shownumber", showNumber);
                }
                Object pkId = dynamicObject.get("id");
                // A member missing from the member cache is treated as new; the id must be a Long
                // for this cast.
                MemberBean member = epbsMemberCache.getMember((Long) pkId);
                if (member == null) {
                    // 新增
                    long parentId = dynamicObject.getLong("parent_id");
                    DynamicObject parent = parentMap.get(parentId);
                    if (parent == null) {
                        // A parent from this batch supplies the level and long number already set
                        // on it at this point in the loop.
                        parent = idDyMap.get(parentId);
                    }
                    if (parent != null) {
                        parent.set("isleaf", false);
                        int level = parent.getInt("level") + 1;
                        dynamicObject.set("level", level);
                        // A missing counter starts at 1; otherwise it is incremented and the new
                        // value is stored back.
                        int nextSeq = dseqMap.compute(level, (k, v) -> (v != null) ? (v + 1) : 1);
                        dynamicObject.set("dseq", nextSeq);
                        // The long number joins the ancestor path with "!", so parent "A!B" and
                        // number "C" give "A!B!C"; more than 2000 characters is rejected.
                        String longnumber = parent.getString("longnumber") + "!" + dynamicObject.getString("number");
                        if (longnumber.length() > 2000) {
                            throw new KDBizException(String.format(ResManager.loadKDString("长编码“%s”长度超过2000个字符，请检查层级是否过多。", "MemberSaveOp_1", "epm-emr-opplugin", new Object[0]), longnumber));
                        }
                        dynamicObject.set("longnumber", longnumber);
                    } else {
                        // A non-zero parent id found nowhere is an error; parent id 0 makes a root
                        // member at level 1, dseq 1, whose long number is its own number.
                        if (parentId != 0) {
                            throw new KDBizException(String.format(ResManager.loadKDString("成员“%s“的上级不存在。", "MemberSaveOp_2", "epm-emr-opplugin", new Object[0]), number));
                        }
                        dynamicObject.set("longnumber", dynamicObject.getString("number"));
                        dynamicObject.set("level", 1);
                        dynamicObject.set("dseq", 1);
                    }
                    // An id is generated only when none was supplied.
                    if (dynamicObject.getLong("id") == 0) {
                        dynamicObject.set("id", GlobalIdUtil.genGlobalLongId());
                    }
                    dynamicObject.set("isleaf", true);
                    dynamicObject.set("creator", UserUtils.getUserId());
                    dynamicObject.set("viewgp", viewGpId);

                    // The share takes the id and base member of the matching ADDNEW member.
                    DynamicObject treeMember = addNewMembersMap.get(dynamicObject.getString("number"));
                    if (treeMember != null) {
                        dynamicObject.set("reftype", MemberRefTypeEnum.SHARE.getValue());
                        dynamicObject.set("refmember", treeMember.get("id"));
                        dynamicObject.set("member", treeMember.get("member"));
                    }
                } else {
                    // A move is detected by comparing the cached parent with the parent id being
                    // saved.
                    if (member.getParent() != null) {
                        long oldParentId = member.getParent().getId();
                        long newParentId = dynamicObject.getLong("parent_id");
                        if (oldParentId != newParentId) {
                            oldParentNumbers.add(member.getParent().getNumber());
                        }
                    }
                    // Selects the reference group excluding this member: for a share member, its
                    // original and the original's other shares; otherwise all shares of this
                    // member.
                    QFilter shareFilter = new QFilter("id", "<>", pkId);
                    if (member.isShare()) {//共享成员的情况
                        long refMemberId = member.getRefMemberId();
                        shareFilter.and("refmember", "=", refMemberId).or("id", "=", refMemberId);
                    } else {
                        shareFilter.and("refmember", "=", pkId);
                    }

                    // versiontype is loaded only for Version dimensions, where it is also copied
                    // below.
                    String fields = String.join(",", SHARE_MEMBER_FIELDS) + ",id,parent.number,aggoprt,modifytime";
                    if (DimTypeEnum.Version == dimType.getDimTypeEnum()) {
                        fields += ",versiontype";
                    }
                    DynamicObject[] load = BusinessDataServiceHelper.load(billEntityType.getName(), fields, shareFilter.toArray());

                    for (DynamicObject object : load) {
                        for (String memberField : SHARE_MEMBER_FIELDS) {
                            object.set(memberField, dynamicObject.get(memberField));
                        }
                        // Aggregation operator is copied only to related members under a parent
                        // with the same number.
                        if (dynamicObject.getString("parent.number").equals(object.getString("parent.number"))) {
                            object.set("aggoprt", dynamicObject.get("aggoprt"));
                        }
                        // For dimension types with a data type, a member that is not dynamically
                        // calculated makes its related members SKIP aggregation, overriding the
                        // copy above.
                        if (dimType.getDimTypeEnum().hasDataType()) {
                            String datatype = dynamicObject.getString("datatype");
                            MemberDataTypeEnum dataTypeEnum = MemberDataTypeEnum.getByCode(datatype);
                            if (!dataTypeEnum.isDyCalc()) {
                                object.set("aggoprt", AggoprtEnum.SKIP.getValue());
                            }
                        }
                        if (DimTypeEnum.Version == dimType.getDimTypeEnum()) {
                            object.set("versiontype", dynamicObject.get("versiontype"));
                        }
                        object.set("modifytime", now);
                        upRefMembers.add(object);
                    }
                }

                // Collected for new and edited Entity members alike.
                if (DimTypeEnum.Entity == dimType.getDimTypeEnum()) {
                    innerList.add(dynamicObject);
                }

                // A member without a base record gets a new one of the dimension type's base model
                // with a fresh id; an existing one's id is queued to be reloaded from the
                // database.
                DynamicObject baseMember = dynamicObject.getDynamicObject("member");
                if (baseMember == null) {
                    baseMember = DynamicObjectUtils.newDynamicObject(dimType.getBaseMemberModel());
                    long memberId = GlobalIdUtil.genGlobalLongId();
                    baseMember.set("id", memberId);
                    dynamicObject.set("member", baseMember);
                    baseMembersMap.put(memberId, baseMember);
                } else {
                    baseIds.add(baseMember.getPkValue());
                    newBaseMembersMap.put((Long) baseMember.getPkValue(), baseMember);
                }

                // 新增时，需在baseMember填充完后
                if (member == null) {
                    // Each share copy of the parent is marked non-leaf and gets a share of the new
                    // member built with the same dseqMap, so sequence numbers continue from those
                    // given above.
                    List<DynamicObject> parentRefMembersList = parentRefMembersMap
                            .get(dynamicObject.getLong("parent_id"));
                    if (parentRefMembersList != null) {
                        for (DynamicObject parentRefMember : parentRefMembersList) {
                            parentRefMember.set("isleaf", false);
                            DynamicObject shareMember = MemberShareHelper.buildShareMember(parentRefMember, dynamicObject,
                                    dimType, dseqMap);
                            addRefMembers.add(shareMember);
                        }
                    }
                }
            }
            // Reloads the queued base members; putAll lets these database copies replace any entry
            // with the same id.
            DynamicObject[] dbBaseMembers = BusinessDataServiceHelper.load(baseIds.toArray(new Object[0]), EntityMetadataCache.getDataEntityType(dimType.getBaseMemberModel()));
            baseMembersMap.putAll(Arrays.stream(dbBaseMembers).collect(Collectors.toMap(o1 -> o1.getLong("id"), o1 -> o1, (o1, o2) -> o2)));
            // Second pass: the base member is found by member_id, so new records are reached
            // through their generated id.
            for (DynamicObject dynamicObject : dynamicObjects) {
                DynamicObject baseMember = baseMembersMap.get(dynamicObject.getLong("member_id"));
                if (baseMember != null) {
                    for (String memberField : MEMBER_FIELDS) {
                        baseMember.set(memberField, dynamicObject.get(memberField));
                    }
                    if (DimTypeEnum.Entity == dimType.getDimTypeEnum()) {
                        // If no default currency was given, the member numbered "CNY" of the
                        // model's currency dimension is used when both exist; otherwise null is
                        // stored.
                        Object defCurrency = dynamicObject.get("defcurrency");
                        if (defCurrency == null) {
                            DimensionBean currencyDimension = modelCache.getCurrencyDimension();
                            if (currencyDimension != null) {
                                MemberBean defCurrencyBean = EpbsMemberCacheHelper.get(modelCache.getModel().getId(), currencyDimension.getId())
                                        .getMemberOnlyForNotHasViewDim("CNY");

                                if (defCurrencyBean != null) {
                                    defCurrency = defCurrencyBean.getId();
                                }
                            }
                        }
                        baseMember.set("defcurrency", defCurrency);
                        baseMember.set("isinnerorg", dynamicObject.get("isinnerorg"));
                    } else if (DimTypeEnum.Account == dimType.getDimTypeEnum()) {
                        baseMember.set("drcrdirect", dynamicObject.get("drcrdirect"));
                    } else if (DimTypeEnum.Period == dimType.getDimTypeEnum()) {
                        baseMember.set("startyear", dynamicObject.get("startyear"));
                        baseMember.set("startmonth", dynamicObject.get("startmonth"));
                        baseMember.set("startday", dynamicObject.get("startday"));
                        baseMember.set("endyear", dynamicObject.get("endyear"));
                        baseMember.set("endmonth", dynamicObject.get("endmonth"));
                        baseMember.set("endday", dynamicObject.get("endday"));
                    }
                    // enum is kept only for the ENUMTP data type and reset to 0 for any other.
                    if (dimType.getDimTypeEnum().hasDataType()) {
                        if (MemberDataTypeEnum.ENUMTP.getCode().equals(dynamicObject.getString("datatype"))) {
                            baseMember.set("enum", dynamicObject.get("enum"));
                        } else {
                            baseMember.set("enum", 0L);
                        }
                    }
                    baseMember.set("modifytime", now);
                }
            }
            // Base members attached to entities but not returned by the load are added without
            // overwriting loaded entries, so they are still saved, though the second pass did not
            // update them.
            for (Map.Entry<Long, DynamicObject> entry : newBaseMembersMap.entrySet()) {
                baseMembersMap.putIfAbsent(entry.getKey(), entry.getValue());
            }
        }

    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // An empty batch skips all saving and refreshing.
        if (e.getDataEntities().length == 0) {
            return;
        }
        DynamicObject dataEntity = e.getDataEntities()[0];
        long modelId = dataEntity.getLong("model_id");
        long dimensionId = dataEntity.getLong("dimension_id");
        long viewGpId = dataEntity.getLong("viewgp_id");
        // Parents, parent share copies, base members, new shares and updated related members are
        // saved before the cache is invalidated, so the helpers below read fresh data.
        if (parents != null) {
            SaveServiceHelper.save(parents);
        }
        if (parentRefMembers != null) {
            SaveServiceHelper.save(parentRefMembers);
        }
        if (!baseMembersMap.isEmpty()) {//维度成员基础信息建模
            SaveServiceHelper.save(baseMembersMap.values().toArray(new DynamicObject[0]));
        }
        if (!addRefMembers.isEmpty()) {
            SaveServiceHelper.save(addRefMembers.toArray(new DynamicObject[0]));
        }
        if (!upRefMembers.isEmpty()) {
            SaveServiceHelper.save(upRefMembers.toArray(new DynamicObject[0]));
        }
        EpbsMemberCacheHelper.invalidate(modelId, dimensionId);
        // Model cache fetched again after the member saves, for the helpers that follow.
        EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId);
        // Every saved member's number plus the former parent numbers; this set limits which
        // members the helpers below rebuild.
        Set<String> changedNumbers = Stream.of(e.getDataEntities()).map(d -> d.getString("number")).collect(Collectors.toSet());
        changedNumbers.addAll(oldParentNumbers);

        // 合并成员 组合项成员
        ConsolidationServiceHelper.createConsolidation(modelCache, viewGpId, Arrays.stream(e.getDataEntities())
                .filter(o -> MemberRefTypeEnum.ADDNEW.getValue().equals(o.getString("reftype")))
                .collect(Collectors.toList()), changedNumbers);

        // 关联成员  <Entity>_ic 内部单位选择
        ICMemberServiceHelper.createInnerMember(modelCache, modelCache.getDimTypeByDimensionId(dimensionId), viewGpId, innerList, changedNumbers);

        // The OLAP base is updated last, after consolidation and inner members are created.
        BizModelInitHelper.updateOLAPBase(modelId, dimensionId, viewGpId, changedNumbers);
    }

}
