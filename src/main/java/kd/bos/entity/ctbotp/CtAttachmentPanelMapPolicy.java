/*
 * Wraps the list of attachment-panel mapping rows of a rule; the list starts empty, not null,
 * until the setter replaces it.
 */
package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachment-panel mapping of a rule.
 */
public class CtAttachmentPanelMapPolicy {
    private List<CtAttachmentPanelMapItem> items = new ArrayList<>();

    public List<CtAttachmentPanelMapItem> getItems() {
        return items;
    }

    public void setItems(List<CtAttachmentPanelMapItem> items) {
        this.items = items;
    }
}
