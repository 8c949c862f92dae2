// Stand-in for the host platform's design-time text field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class TextField extends EntityItem<Object> {
}
