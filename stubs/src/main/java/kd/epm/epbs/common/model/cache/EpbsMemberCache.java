// Stand-in for the EPM base library's member cache: the members of one dimension, in all its views.
package kd.epm.epbs.common.model.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.common.model.bean.MemberBean;

public class EpbsMemberCache {
    private final Map<Long, MemberBean> members = new LinkedHashMap<>();

    EpbsMemberCache(long modelId, long dimensionId) {
        String entity = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId).getDimTypeByDimensionId(dimensionId).getMemberTreemodel();
        for (DynamicObject row : QueryServiceHelper.query(entity, "id,number,name,enable,parent,view,viewgp,level,dseq,reftype,refmember,member,datatype,sourcetype",
                new QFilter("dimension", "=", dimensionId).toArray(), "dseq", -1)) {
            members.put(row.getLong("id"), new MemberBean(row.getLong("id"), row.getString("number"), row.getString("name"),
                    "1".equals(row.getString("enable")), row.getLong("parent"), row.getLong("view"), row.getLong("viewgp"),
                    row.getInt("level"), row.getInt("dseq"), row.getString("reftype"), row.getLong("refmember"),
                    row.getLong("member"), row.getString("datatype"), row.getString("sourcetype")));
        }
        for (MemberBean member : members.values()) {
            MemberBean parent = members.get(member.getParentId());
            if (parent != null) {
                member.setParent(parent);
            }
        }
    }

    public MemberBean getMember(Long id) {
        return members.get(id);
    }

    public MemberBean getParent(Long id) {
        MemberBean member = members.get(id);
        return member == null ? null : member.getParent();
    }

    /**
     * Level to the highest dseq of that level in the view: a new map each call.
     */
    public Map<Integer, Integer> getSeqMap(long viewId) {
        Map<Integer, Integer> seqMap = new HashMap<>(16);
        for (MemberBean member : members.values()) {
            if (member.getViewId() == viewId) {
                seqMap.merge(member.getLevel(), member.getDseq(), Math::max);
            }
        }
        return seqMap;
    }

    public Set<String> getLowerCaseNumbeSet(long viewGroupId) {
        Set<String> numbers = new HashSet<>(16);
        for (MemberBean member : members.values()) {
            if (member.getViewGroupId() == viewGroupId) {
                numbers.add(member.getNumber().toLowerCase());
            }
        }
        return numbers;
    }

    /**
     * The members of these base members, in one view when a view id is given.
     */
    public List<MemberBean> getMembersByBaseMemberIds(List<Long> baseMemberIds, Long viewId) {
        List<MemberBean> result = new ArrayList<>();
        for (MemberBean member : members.values()) {
            if (baseMemberIds.contains(member.getBaseMemberId()) && (viewId == null || member.getViewId() == viewId)) {
                result.add(member);
            }
        }
        return result;
    }

    /**
     * The first member with this number, for a dimension whose members are the same in every view.
     */
    public MemberBean getMemberOnlyForNotHasViewDim(String number) {
        for (MemberBean member : members.values()) {
            if (member.getNumber().equals(number)) {
                return member;
            }
        }
        return null;
    }
}
