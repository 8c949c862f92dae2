// Stand-in for the host platform's field layout: a field editor bound to a field.
package kd.bos.metadata.form.control;

import kd.bos.form.field.TextEdit;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<TextEdit> {
    private EntityItem<?> field;

    public void setField(EntityItem<?> field) {
        this.field = field;
    }

    public void setComboShowStyle(int style) {
    }

    @Override
    public TextEdit buildRuntimeControl() {
        TextEdit edit = new TextEdit();
        edit.setKey(getKey());
        return edit;
    }
}
