// Stand-in for the EPM base library's share member helper: builds the share copy of a new member.
package kd.epm.epbs.business.model.member;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.epbs.common.enums.model.MemberRefTypeEnum;
import kd.epm.epbs.common.model.bean.DimTypeBean;
import kd.epm.epbs.common.util.DynamicObjectUtils;
import kd.epm.epbs.common.util.GlobalIdUtil;

public class MemberShareHelper {
    /**
     * The new member's own fields that its share copy carries.
     */
    private static final String[] COPY_FIELDS = new String[]{"number", "name", "shownumber", "shortname", "description",
            "model", "dimension", "member", "enable", "datatype", "sourcetype", "storagetype", "aggoprt", "versiontype", "creator"};

    /**
     * The share copy of a new child under a share of its parent: it sits in the parent share's view, one level below
     * it, and refers to the new member. The parent share's view group is read from its view, as callers load the
     * share without its viewgp.
     *
     * @param seqMap level to the last dseq used; the copy takes the next one of its level and the map keeps it
     */
    public static DynamicObject buildShareMember(DynamicObject parentShare, DynamicObject newMember, DimTypeBean dimType, Map<Integer, Integer> seqMap) {
        DynamicObject share = DynamicObjectUtils.newDynamicObject(dimType.getMemberTreemodel());
        share.set("id", GlobalIdUtil.genGlobalLongId());
        for (String field : COPY_FIELDS) {
            Object value = newMember.get(field);
            // An unset field keeps the column's default.
            if (value != null) {
                share.set(field, value);
            }
        }
        DynamicObject view = parentShare.getDynamicObject("view");
        share.set("view", view);
        share.set("viewgp", view.getLong("parent_id"));
        share.set("parent", parentShare);
        int level = parentShare.getInt("level") + 1;
        share.set("level", level);
        share.set("dseq", seqMap.compute(level, (k, v) -> (v != null) ? (v + 1) : 1));
        share.set("longnumber", parentShare.getString("longnumber") + "!" + newMember.getString("number"));
        share.set("isleaf", true);
        share.set("reftype", MemberRefTypeEnum.SHARE.getValue());
        share.set("refmember", newMember);
        return share;
    }
}
