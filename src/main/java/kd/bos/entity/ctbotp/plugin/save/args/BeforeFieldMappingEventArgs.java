package kd.bos.entity.ctbotp.plugin.save.args;

import java.util.List;

import kd.bos.entity.ctbotp.runtime.CtDataEntity;

/**
 * The converted bills that the target side is about to set into its bills.
 */
public class BeforeFieldMappingEventArgs {
    /**
     * Held and returned as given, not copied, so a plug-in's edits reach the caller's list.
     */
    private final List<CtDataEntity> ctDataEntities;

    public BeforeFieldMappingEventArgs(List<CtDataEntity> ctDataEntities) {
        this.ctDataEntities = ctDataEntities;
    }

    public List<CtDataEntity> getCtDataEntities() {
        return ctDataEntities;
    }
}
