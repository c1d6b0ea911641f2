// Stand-in for the EPM base library's member bean: a member tree row with its parent and children.
package kd.epm.epbs.common.model.bean;

import java.util.ArrayList;
import java.util.List;

import kd.epm.epbs.common.enums.model.MemberRefTypeEnum;

public class MemberBean {
    private final Long id;
    private final String number;
    private final String name;
    private final boolean enable;
    private final long parentId;
    private final long viewId;
    private final long viewGroupId;
    private final int level;
    private final int dseq;
    private final String refType;
    private final long refMemberId;
    private final long baseMemberId;
    private final String dataType;
    private final String sourceType;
    private MemberBean parent;
    private final List<MemberBean> children = new ArrayList<>();

    public MemberBean(Long id, String number, String name, boolean enable, long parentId, long viewId, long viewGroupId,
                      int level, int dseq, String refType, long refMemberId, long baseMemberId, String dataType, String sourceType) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.enable = enable;
        this.parentId = parentId;
        this.viewId = viewId;
        this.viewGroupId = viewGroupId;
        this.level = level;
        this.dseq = dseq;
        this.refType = refType;
        this.refMemberId = refMemberId;
        this.baseMemberId = baseMemberId;
        this.dataType = dataType;
        this.sourceType = sourceType;
    }

    public void setParent(MemberBean parent) {
        this.parent = parent;
        parent.children.add(this);
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getNameString() {
        return name;
    }

    public boolean isEnable() {
        return enable;
    }

    public MemberBean getParent() {
        return parent;
    }

    public long getParentId() {
        return parentId;
    }

    public long getViewId() {
        return viewId;
    }

    public long getViewGroupId() {
        return viewGroupId;
    }

    public int getLevel() {
        return level;
    }

    public int getDseq() {
        return dseq;
    }

    /**
     * Every member below this one, all levels.
     */
    public List<MemberBean> getAllChildren() {
        List<MemberBean> all = new ArrayList<>();
        for (MemberBean child : children) {
            all.add(child);
            all.addAll(child.getAllChildren());
        }
        return all;
    }

    public boolean isShare() {
        return MemberRefTypeEnum.SHARE.getValue().equals(refType);
    }

    public long getRefMemberId() {
        return refMemberId;
    }

    public long getBaseMemberId() {
        return baseMemberId;
    }

    public String getDataType() {
        return dataType;
    }

    public String getSourceType() {
        return sourceType;
    }
}
