/*
 * Holds one entity change record: a fixed change type id and effective date, and a seq that stays
 * null until setSeq is called.
 */
package kd.epm.emr.common.model.bean;

import java.util.Date;

/**
 * 主体变更记录：变更类型、生效日期及序号
 */
public class EntityChangeRd {
    private final Long changeTypeId;
    private final Date bizEffDate;
    private Integer seq;

    public EntityChangeRd(Long changeTypeId, Date bizEffDate) {
        this.changeTypeId = changeTypeId;
        this.bizEffDate = bizEffDate;
    }

    public Long getChangeTypeId() {
        return changeTypeId;
    }

    public Date getBizEffDate() {
        return bizEffDate;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }
}
