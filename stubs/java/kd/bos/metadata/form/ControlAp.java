// Stand-in for the host platform's control layout: design-time metadata of a control, turned into its client meta or runtime control.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public abstract class ControlAp<T extends Control> {
    private String id;
    private String key;
    private LocaleString name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setBackColor(String color) {
    }

    public void setHeight(LocaleString height) {
    }

    public void setWidth(LocaleString width) {
    }

    public void setStyle(Style style) {
    }

    /** The client meta of the control: its id, key and caption. */
    public Map<String, Object> createControl() {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("id", id);
        meta.put("key", key);
        meta.put("name", name == null ? null : name.getLocaleValue());
        return meta;
    }

    /** A new runtime control with the key. */
    public abstract T buildRuntimeControl();
}
