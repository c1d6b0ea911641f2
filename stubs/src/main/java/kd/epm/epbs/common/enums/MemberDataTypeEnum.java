// Stand-in for the EPM base library's member data types; DYCALC members are calculated when read.
package kd.epm.epbs.common.enums;

public enum MemberDataTypeEnum {
    CURRENCY("1", false),
    NONCURRENCY("2", false),
    ENUMTP("3", false),
    DYCALC("4", true);

    private final String code;
    private final boolean dyCalc;

    MemberDataTypeEnum(String code, boolean dyCalc) {
        this.code = code;
        this.dyCalc = dyCalc;
    }

    public String getCode() {
        return code;
    }

    public boolean isDyCalc() {
        return dyCalc;
    }

    public static MemberDataTypeEnum getByCode(String code) {
        for (MemberDataTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
