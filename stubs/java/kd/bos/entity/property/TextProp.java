// Stand-in for the host platform's text property, registered at run time (not stored).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextProp extends DynamicProperty {
    private String propName;
    private LocaleString displayName;

    @Override
    public String getName() {
        return propName;
    }

    public void setName(String name) {
        this.propName = name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }
}
