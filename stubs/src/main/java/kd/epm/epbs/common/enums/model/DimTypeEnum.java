// Stand-in for the EPM base library's dimension types; the value is the type stored in epbs_dimtype.ftype.
package kd.epm.epbs.common.enums.model;

public enum DimTypeEnum {
    Entity("Entity", false),
    Process("Process", false),
    Currency("Currency", false),
    Route("Route", false),
    From("From", false),
    Version("Version", false),
    Account("Account", true),
    Period("Period", false),
    InternalCompany("InternalCompany", false);

    private final String value;
    private final boolean hasDataType;

    DimTypeEnum(String value, boolean hasDataType) {
        this.value = value;
        this.hasDataType = hasDataType;
    }

    public String getValue() {
        return value;
    }

    /**
     * Whether members of this type carry a data type.
     */
    public boolean hasDataType() {
        return hasDataType;
    }

    public static DimTypeEnum getByValue(String value) {
        for (DimTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
