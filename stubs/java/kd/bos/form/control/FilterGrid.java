// Stand-in for the host platform's filter grid. Its rows are the view's field of the grid's key: a FilterCondition as
// JSON, as the client posts it. The runner's click on the grid is a click on the F7 of its last row.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.FilterGridF7ClickEvent;
import kd.bos.form.control.events.FilterGridF7ClickListener;
import kd.bos.form.control.events.FilterGridF7CloseCallBackEvent;
import kd.bos.form.control.events.FilterGridF7CloseCallBackListener;
import kd.bos.list.ListShowParameter;

public class FilterGrid extends Control {
    private List<Map<String, Object>> filterColumns = new ArrayList<>();
    private String entityNumber;

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
    }

    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void addFilterGridF7ClickEvents(FilterGridF7ClickListener listener) {
        addListener(listener);
    }

    public void addFilterGridF7CloseCallBackListeners(FilterGridF7CloseCallBackListener listener) {
        addListener(listener);
    }

    public void SetValue(FilterCondition condition) {
        view.getModel().setValue(key, SerializationUtils.toJsonString(condition));
    }

    public FilterGridState getFilterGridState() {
        Object json = view.getModel().getValue(key);
        FilterCondition condition = json == null || json.toString().isEmpty() ? new FilterCondition()
                : SerializationUtils.fromJsonString(json.toString(), FilterCondition.class);
        return new FilterGridState(condition);
    }

    @Override
    public List<ClickListener> getClickListeners() {
        List<ClickListener> listeners = new ArrayList<>(super.getClickListeners());
        listeners.add(new ClickListener() {
            @Override
            public void click(java.util.EventObject e) {
                f7Click();
            }
        });
        return listeners;
    }

    /** The F7 of the last row: the listeners may cancel it; else the list of the column's base-data entity opens. */
    private void f7Click() {
        List<SimpleFilterRow> rows = getFilterGridState().getFilterCondition().getFilterRow();
        SimpleFilterRow row = rows.get(rows.size() - 1);
        Map<String, Object> column = filterColumns.stream().filter(c -> row.getFieldName().equals(c.get("fieldName"))).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no filter column " + row.getFieldName()));
        FilterGridF7ClickEvent evt = new FilterGridF7ClickEvent(this, row.getFieldName(),
                new FilterGridF7ClickEvent.F7ClickArgs((String) column.get("entityId"), row.getCompareType(), String.valueOf(rows.size() - 1)));
        getListeners(FilterGridF7ClickListener.class).stream().distinct().forEach(l -> l.filterGridF7Click(evt));
        if (!evt.isCancel()) {
            ListShowParameter list = new ListShowParameter();
            list.setFormId("bos_listf7");
            list.setBillFormId((String) column.get("entityId"));
            CloseCallBack callBack = new CloseCallBack();
            callBack.setControlKey(key);
            callBack.setActionId(entityNumber);
            list.setCloseCallBack(callBack);
            view.showForm(list);
        }
    }

    /** The F7 list closed: the picked rows become the base-data values of the last row, unless a listener gave others. */
    public void f7Closed(String actionId, Object returnData) {
        if (!(returnData instanceof ListSelectedRowCollection)) {
            return;
        }
        List<String> actionIds = new ArrayList<>();
        actionIds.add(actionId);
        FilterGridF7CloseCallBackEvent evt = new FilterGridF7CloseCallBackEvent(this, returnData, actionIds);
        getListeners(FilterGridF7CloseCallBackListener.class).stream().distinct().forEach(l -> l.filterGridF7CloseCallBack(evt));
        List<FilterValue> values = new ArrayList<>();
        if (evt.isCancel()) {
            values = SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(evt.getValues()), FilterValue.class);
        } else {
            for (ListSelectedRow row : (ListSelectedRowCollection) returnData) {
                values.add(new FilterValue(row.getPrimaryKeyValue()));
            }
        }
        FilterCondition condition = getFilterGridState().getFilterCondition();
        condition.getFilterRow().get(condition.getFilterRow().size() - 1).setBaseDataIds(values);
        SetValue(condition);
    }

    /** The state the client posted. */
    public static class FilterGridState {
        private final FilterCondition filterCondition;

        public FilterGridState(FilterCondition filterCondition) {
            this.filterCondition = filterCondition;
        }

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
