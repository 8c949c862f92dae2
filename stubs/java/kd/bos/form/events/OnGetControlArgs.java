// Stand-in for the host platform's get-control event.
package kd.bos.form.events;

import java.util.EventObject;

public class OnGetControlArgs extends EventObject {
    public OnGetControlArgs(Object source) {
        super(source);
    }
}
