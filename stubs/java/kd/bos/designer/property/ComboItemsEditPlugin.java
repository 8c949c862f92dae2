// Stand-in for the host platform's combo-items editor plug-in, of which only its serialized bean is named.
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.List;

public class ComboItemsEditPlugin {
    /** The bean whose "Items" list a combo's items are serialized under. */
    public static class ComboJsonSerializer {
        private List<Object> items = new ArrayList<>();

        public List<Object> getItems() {
            return items;
        }

        public void setItems(List<Object> items) {
            this.items = items;
        }
    }
}
