// Stand-in for the host platform's control: a key on a view, with its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;

public class Control {
    protected String key;
    protected IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();
    private final List<Object> listeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    public List<ItemClickListener> getItemClickListeners() {
        return itemClickListeners;
    }

    public void clearListeners() {
        clickListeners.clear();
        itemClickListeners.clear();
        listeners.clear();
    }

    /** Other listeners (tree, search, upload, row, hyperlink) that the runner fires by their type. */
    protected void addListener(Object listener) {
        listeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getListeners(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object l : listeners) {
            if (type.isInstance(l)) {
                found.add((T) l);
            }
        }
        return found;
    }
}
