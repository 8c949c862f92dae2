// Stand-in for the host platform's F7 click in a filter grid row: the row's field and its base-data entity.
package kd.bos.form.control.events;

import java.util.EventObject;

public class FilterGridF7ClickEvent extends EventObject {
    private final String fieldName;
    private final F7ClickArgs args;
    private boolean cancel;

    public FilterGridF7ClickEvent(Object source, String fieldName, F7ClickArgs args) {
        super(source);
        this.fieldName = fieldName;
        this.args = args;
    }

    public String getFieldName() {
        return fieldName;
    }

    public F7ClickArgs getF7ClickArgs() {
        return args;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** The clicked cell: base-data entity, compare type, row and client. */
    public static class F7ClickArgs {
        private final String entityId;
        private final Object compareTypeId;
        private final String rowIndex;

        public F7ClickArgs(String entityId, Object compareTypeId, String rowIndex) {
            this.entityId = entityId;
            this.compareTypeId = compareTypeId;
            this.rowIndex = rowIndex;
        }

        public String getEntityId() {
            return entityId;
        }

        public Object getCompareTypeId() {
            return compareTypeId;
        }

        public String getRowIndex() {
            return rowIndex;
        }

        public String getClientType() {
            return "web";
        }
    }
}
