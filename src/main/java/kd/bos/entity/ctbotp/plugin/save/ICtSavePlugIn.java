package kd.bos.entity.ctbotp.plugin.save;

import kd.bos.entity.ctbotp.plugin.save.args.BeforeFieldMappingEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;

/**
 * A rule plug-in of the target side of a push, which saves the converted bills.
 */
public interface ICtSavePlugIn {
    /** Before the converted values are set into the target bills. */
    default void beforeFieldMapping(BeforeFieldMappingEventArgs e) {
    }

    /** Before the target bills are saved. */
    default void beforeSave(BeforeSaveEventArgs e) {
    }
}
