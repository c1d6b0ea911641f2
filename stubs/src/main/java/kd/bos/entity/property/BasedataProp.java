// Stand-in for the platform's reference (base data) property: it names the referenced entity.
package kd.bos.entity.property;

public class BasedataProp {
    private final String baseEntityId;

    public BasedataProp(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
