package kd.bos.entity.ctbotp.plugin.convert;

import kd.bos.entity.ctbotp.plugin.convert.args.CtAfterConvertEventArgs;

/**
 * A rule plug-in of the source side of a push.
 */
public interface ICtConvertPlugIn {
    /** After the source bills are converted, before the result goes to the target tenant. */
    default void ctAfterConvert(CtAfterConvertEventArgs e) {
    }
}
