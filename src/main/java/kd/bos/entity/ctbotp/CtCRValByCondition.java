/*
 * Holds one item of a value-by-condition list: its type, its condition and the value formula, as
 * read by CtCRValByConditions.getDescription.
 */
package kd.bos.entity.ctbotp;

import kd.bos.entity.botp.CRFormula;

/**
 * One item of a value-by-condition mapping: a condition and the formula or constant (ifconstant 1) it gives.
 */
public class CtCRValByCondition {
    private String id;
    private int seq;
    /**
     * Defaults to Condition, so an item becomes the fallback only when explicitly set to Default.
     */
    private CtCRValByConditionType selectType = CtCRValByConditionType.Condition;
    /**
     * May be null; getDescription then prints the select type in its place.
     */
    private CtCRCondition ctCRCondition;
    private CRFormula formula;
    /**
     * Read as a flag: when it is 1 getDescription shows the formula's translated expression, any
     * other value shows its description.
     */
    private int ifconstant;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public CtCRValByConditionType getSelectType() {
        return selectType;
    }

    public void setSelectType(CtCRValByConditionType selectType) {
        this.selectType = selectType;
    }

    public CtCRCondition getCtCRCondition() {
        return ctCRCondition;
    }

    public void setCtCRCondition(CtCRCondition ctCRCondition) {
        this.ctCRCondition = ctCRCondition;
    }

    public CRFormula getFormula() {
        return formula;
    }

    public void setFormula(CRFormula formula) {
        this.formula = formula;
    }

    public int getIfconstant() {
        return ifconstant;
    }

    public void setIfconstant(int ifconstant) {
        this.ifconstant = ifconstant;
    }
}
