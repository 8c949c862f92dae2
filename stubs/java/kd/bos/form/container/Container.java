// Stand-in for the host platform's container control: a panel or grid holding controls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Control> items = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }
}
