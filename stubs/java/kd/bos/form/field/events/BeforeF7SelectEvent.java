// Stand-in for the host platform's event before a base-data pick list opens.
package kd.bos.form.field.events;

import java.util.EventObject;

public class BeforeF7SelectEvent extends EventObject {
    public BeforeF7SelectEvent(Object source) {
        super(source);
    }
}
