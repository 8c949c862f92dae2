// Stand-in for the host platform's flex panel layout: its items become the panel's controls.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp<Container> {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> meta = super.createControl();
        meta.put("items", items.stream().map(ControlAp::createControl).toList());
        return meta;
    }

    @Override
    public Container buildRuntimeControl() {
        Container panel = new Container();
        panel.setKey(getKey());
        items.forEach(item -> panel.getItems().add(item.buildRuntimeControl()));
        return panel;
    }
}
