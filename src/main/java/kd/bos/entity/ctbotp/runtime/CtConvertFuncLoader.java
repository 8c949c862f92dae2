package kd.bos.entity.ctbotp.runtime;

import kd.bos.entity.function.FunctionTypes;

/**
 * The functions that cross-tenant conversion adds to the common ones of a formula.
 */
public class CtConvertFuncLoader {

    /** A new list each call: IIF(condition, then, else) and ISNULL(value, default) in group "CtBotp". */
    public static FunctionTypes loadBizCloudFuncTypes() {
        // Since each call builds its own, a plug-in may add to the returned types without touching
        // another caller's.
        FunctionTypes types = new FunctionTypes();
        types.addGroup("CtBotp", "跨租户转换", "IIF", "ISNULL");
        return types;
    }
}
