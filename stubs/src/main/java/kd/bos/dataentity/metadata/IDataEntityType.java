// Stand-in for the platform's entity type interface.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();
}
