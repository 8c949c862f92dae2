package kd.bos.entity.ctbotp;

import kd.bos.dataentity.serialization.DcBinder;

/**
 * The DC binder of the convert rule element, for its serializer.
 */
public class CtConvertRuleElementDcBinder extends DcBinder {
}
