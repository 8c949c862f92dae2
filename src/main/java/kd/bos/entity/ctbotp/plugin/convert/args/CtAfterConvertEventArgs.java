package kd.bos.entity.ctbotp.plugin.convert.args;

import java.util.List;

import kd.bos.entity.ctbotp.runtime.CtDataEntity;

/**
 * The converted bills of a push, which the plug-in may change.
 */
public class CtAfterConvertEventArgs {
    /**
     * Held and returned as given, not copied, so a plug-in that edits it edits the caller's list.
     */
    private final List<CtDataEntity> ctDataEntities;

    public CtAfterConvertEventArgs(List<CtDataEntity> ctDataEntities) {
        this.ctDataEntities = ctDataEntities;
    }

    public List<CtDataEntity> getCtDataEntities() {
        return ctDataEntities;
    }
}
