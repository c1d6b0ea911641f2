// Stand-in for the EPM base library's aggregation operators of a member.
package kd.epm.epbs.common.enums.model;

public enum AggoprtEnum {
    SKIP("~");

    private final String value;

    AggoprtEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
