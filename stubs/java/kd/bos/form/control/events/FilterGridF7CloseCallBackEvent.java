// Stand-in for the host platform's closing of a filter grid's F7 list: the picked rows, and the values they give the row.
package kd.bos.form.control.events;

import java.util.EventObject;

public class FilterGridF7CloseCallBackEvent extends EventObject {
    private final Object rows;
    private final Object actionIds;
    private Object values;
    private boolean cancel;

    public FilterGridF7CloseCallBackEvent(Object source, Object rows, Object actionIds) {
        super(source);
        this.rows = rows;
        this.actionIds = actionIds;
    }

    public Object getRows() {
        return rows;
    }

    public Object getActionIds() {
        return actionIds;
    }

    public Object getValues() {
        return values;
    }

    public void setValues(Object values) {
        this.values = values;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
