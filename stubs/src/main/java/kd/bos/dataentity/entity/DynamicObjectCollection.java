// Stand-in for the platform's object collection: an entry's rows, or the rows of a query.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.MainEntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final transient MainEntityType entryType;

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(MainEntityType entryType) {
        this.entryType = entryType;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entryType);
        add(row);
        return row;
    }
}
