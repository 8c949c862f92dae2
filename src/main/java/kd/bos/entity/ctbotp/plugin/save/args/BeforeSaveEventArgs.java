/*
 * Wraps the array of target bills given to beforeSave; the field is final, but the getter returns
 * that same array, so its elements can still be replaced.
 */
package kd.bos.entity.ctbotp.plugin.save.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The target bills about to be saved.
 */
public class BeforeSaveEventArgs {
    private final DynamicObject[] dynamicObjects;

    public BeforeSaveEventArgs(DynamicObject[] dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public DynamicObject[] getDynamicObjects() {
        return dynamicObjects;
    }
}
