/*
 * Keeps a rule's CtFieldMapItem list. The list starts empty, so the getter returns a non-null list
 * until the setter stores null.
 */
package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.List;

/**
 * The field mapping of a rule.
 */
public class CtFieldMapPolicy {
    /**
     * The setter puts the caller's list here as given, so later changes to that list show through
     * this getter.
     */
    private List<CtFieldMapItem> ctFieldMapItems = new ArrayList<>();

    public List<CtFieldMapItem> getCtFieldMapItems() {
        return ctFieldMapItems;
    }

    public void setCtFieldMapItems(List<CtFieldMapItem> ctFieldMapItems) {
        this.ctFieldMapItems = ctFieldMapItems;
    }
}
