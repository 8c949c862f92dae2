// Stand-in for the host platform's event before a list page is sent to the client: the rows a plug-in may change.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BeforePackageDataEvent extends EventObject {
    private final DynamicObjectCollection pageData;

    public BeforePackageDataEvent(Object source, DynamicObjectCollection pageData) {
        super(source);
        this.pageData = pageData;
    }

    public DynamicObjectCollection getPageData() {
        return pageData;
    }
}
