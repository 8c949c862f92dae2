// Stand-in for the host platform's entry grid: its selected rows, column properties and listeners.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends AbstractGrid {
    private final Map<String, Object> columnProperties = new HashMap<>();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        addListener(listener);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        addListener(listener);
    }

    public void setColumnProperty(String column, String property, Object value) {
        columnProperties.put(column + "." + property, value);
    }

    public Map<String, Object> getColumnProperties() {
        return columnProperties;
    }
}
