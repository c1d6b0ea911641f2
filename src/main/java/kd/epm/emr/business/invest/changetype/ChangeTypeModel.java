package kd.epm.emr.business.invest.changetype;

/**
 * 变更类型：一行 emr_invchangetype
 */
public class ChangeTypeModel {
    private final Long id;
    private final String change;

    public ChangeTypeModel(Long id, String change) {
        this.id = id;
        this.change = change;
    }

    public Long getId() {
        return id;
    }

    /**
     * The change category; change types of one category record the same kind of change.
     */
    public String change() {
        return change;
    }
}
