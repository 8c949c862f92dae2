package kd.bos.entity.ctbotp.plugin.tracker.args;

import kd.bos.entity.function.FunctionTypes;

/**
 * The function types a formula of a rule may use, while they are being loaded.
 */
public class CtLoadFuncTypesEventArgs {
    /**
     * The instance being loaded, not a copy; groups a plug-in adds go into it.
     */
    private final FunctionTypes funcTypes;

    public CtLoadFuncTypesEventArgs(FunctionTypes funcTypes) {
        this.funcTypes = funcTypes;
    }

    public FunctionTypes getFuncTypes() {
        return funcTypes;
    }
}
