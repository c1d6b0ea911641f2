// Stand-in for the EPM base library's member sources: preset by the system, or made by a user.
package kd.epm.epbs.common.enums.model;

public enum MemberSourceTypeEnum {
    PRESET("1"),
    CUSTOM("2");

    private final String value;

    MemberSourceTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
