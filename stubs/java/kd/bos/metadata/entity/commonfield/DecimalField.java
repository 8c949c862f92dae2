// Stand-in for the host platform's design-time decimal field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class DecimalField extends EntityItem<Object> {
}
