// Stand-in for the EPM base library's data model service client: that service can't be had here, so it does
// nothing.
package kd.epm.epbs.business.mservice;

public class DataModelMsErHelper {
    public void delete(long dataModelId) {
    }
}
