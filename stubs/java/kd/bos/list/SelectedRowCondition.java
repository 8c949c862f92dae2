// Stand-in for the host platform's picked-rows condition of a list: the values of a property.
package kd.bos.list;

import java.util.List;

public class SelectedRowCondition {
    private final List<Object> values;
    private final String propertyKey;

    public SelectedRowCondition(List<Object> values, String propertyKey) {
        this.values = values;
        this.propertyKey = propertyKey;
    }

    public List<Object> getValues() {
        return values;
    }

    public String getPropertyKey() {
        return propertyKey;
    }
}
