// Stand-in for the host platform's property interface.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataEntityProperty {
    String getName();

    Object getValue(DynamicObject obj);

    void setValueFast(DynamicObject obj, Object value);
}
