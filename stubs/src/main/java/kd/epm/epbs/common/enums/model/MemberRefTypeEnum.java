// Stand-in for the EPM base library's member reference types: a member of its own, or a share of another.
package kd.epm.epbs.common.enums.model;

public enum MemberRefTypeEnum {
    ADDNEW("1"),
    SHARE("2");

    private final String value;

    MemberRefTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
