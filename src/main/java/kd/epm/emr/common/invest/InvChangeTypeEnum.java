/*
 * Numbers of preset change types. EntityChangeRdUtil looks up initNewlyAdded's value to find a new
 * member's first change type.
 */
package kd.epm.emr.common.invest;

/**
 * 预置变更类型，值为变更类型（emr_invchangetype）的编码
 */
public enum InvChangeTypeEnum {
    initNewlyAdded("InitNewlyAdded"),
    disable("Disable");

    private final String value;

    InvChangeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
