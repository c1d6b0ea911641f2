// Stand-in for the EPM base library's dimension type bean: a row of epbs_dimtype.
package kd.epm.epbs.common.model.bean;

import kd.epm.epbs.common.enums.model.DimTypeEnum;

public class DimTypeBean {
    private final DimTypeEnum dimTypeEnum;
    private final String memberTreemodel;
    private final String memberTreeTable;
    private final String baseMemberModel;

    public DimTypeBean(DimTypeEnum dimTypeEnum, String memberTreemodel, String memberTreeTable, String baseMemberModel) {
        this.dimTypeEnum = dimTypeEnum;
        this.memberTreemodel = memberTreemodel;
        this.memberTreeTable = memberTreeTable;
        this.baseMemberModel = baseMemberModel;
    }

    public DimTypeEnum getDimTypeEnum() {
        return dimTypeEnum;
    }

    /**
     * The member tree entity of dimensions of this type.
     */
    public String getMemberTreemodel() {
        return memberTreemodel;
    }

    public String getMemberTreeTable() {
        return memberTreeTable;
    }

    public String getBaseMemberModel() {
        return baseMemberModel;
    }
}
