package kd.bos.entity.ctbotp.constants;

/**
 * The parts of a convert rule that the import's base-data check reads.
 */
public enum CtRuleModuleEnum {
    /**
     * With no value field, name() and ordinal() are all that identify a constant, and reordering
     * changes ordinals.
     */
    RUNCONDITION, FILTERPOLICY, BIZRULEPOLICY, FIELDMAPPOLICY
}
