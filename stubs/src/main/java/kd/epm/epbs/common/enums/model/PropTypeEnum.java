// Stand-in for the EPM base library's property types; ENUM properties hold option values.
package kd.epm.epbs.common.enums.model;

public enum PropTypeEnum {
    TEXT("1", false),
    ENUM("2", true),
    DIMENSION("3", false),
    TIME("4", false);

    private final String value;
    private final boolean hasPropValue;

    PropTypeEnum(String value, boolean hasPropValue) {
        this.value = value;
        this.hasPropValue = hasPropValue;
    }

    public String getValue() {
        return value;
    }

    public boolean isHasPropValue() {
        return hasPropValue;
    }

    public static PropTypeEnum getPropTypeEnum(String value) {
        for (PropTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
