package kd.bos.entity.ctbotp;

/**
 * A base-data value that a convert rule refers to.
 */
public class CtRuleBaseDataItem {
}
