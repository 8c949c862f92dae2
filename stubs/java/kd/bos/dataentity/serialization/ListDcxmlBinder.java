// Stand-in for the host platform's binder over a list of entity types.
package kd.bos.dataentity.serialization;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder extends DcBinder {
    private final List<IDataEntityType> types;

    public ListDcxmlBinder(boolean onlyDbProperty, List<IDataEntityType> types) {
        this.types = types;
    }
}
