/*
 * Holds one field mapping of a rule and tells whether it is complete enough to use. The convert
 * type picks which one of sourceFieldKey, formula, valByConditions or constant carries the value;
 * the others may be set but isValid ignores them. CtConvertRuleElement.check does not call isValid
 * and does its own blank-key test.
 */
package kd.bos.entity.ctbotp;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRFormula;

/**
 * One field mapping: the target field and how it is filled (source field, formula, value by conditions or constant).
 */
public class CtFieldMapItem {
    private String targetFieldKey;
    /**
     * Stored as one string; isValid only tests it for blankness and never splits or parses it.
     */
    private String targetEntityKeys;
    private String targetFieldType;
    private String targetFieldBaseDataNumber;
    /**
     * Defaults to SourceField, so a new item is valid once its target field, entity keys and
     * sourceFieldKey are filled.
     */
    private CtFieldConvertType ctFieldConvertType = CtFieldConvertType.SourceField;
    private String sourceFieldKey;
    private CRFormula formula;
    private CtCRValByConditions valByConditions;
    private CRFormula constant;
    /**
     * Defaults to First; nothing in this class reads it.
     */
    private CtFieldSumType ctFieldSumType = CtFieldSumType.First;

    public String getTargetFieldKey() {
        return targetFieldKey;
    }

    public void setTargetFieldKey(String targetFieldKey) {
        this.targetFieldKey = targetFieldKey;
    }

    public String getTargetEntityKeys() {
        return targetEntityKeys;
    }

    public void setTargetEntityKeys(String targetEntityKeys) {
        this.targetEntityKeys = targetEntityKeys;
    }

    public String getTargetFieldType() {
        return targetFieldType;
    }

    public void setTargetFieldType(String targetFieldType) {
        this.targetFieldType = targetFieldType;
    }

    public String getTargetFieldBaseDataNumber() {
        return targetFieldBaseDataNumber;
    }

    public void setTargetFieldBaseDataNumber(String targetFieldBaseDataNumber) {
        this.targetFieldBaseDataNumber = targetFieldBaseDataNumber;
    }

    public CtFieldConvertType getCtFieldConvertType() {
        return ctFieldConvertType;
    }

    public void setCtFieldConvertType(CtFieldConvertType ctFieldConvertType) {
        this.ctFieldConvertType = ctFieldConvertType;
    }

    public String getSourceFieldKey() {
        return sourceFieldKey;
    }

    public void setSourceFieldKey(String sourceFieldKey) {
        this.sourceFieldKey = sourceFieldKey;
    }

    public CRFormula getFormula() {
        return formula;
    }

    public void setFormula(CRFormula formula) {
        this.formula = formula;
    }

    public CtCRValByConditions getValByConditions() {
        return valByConditions;
    }

    public void setValByConditions(CtCRValByConditions valByConditions) {
        this.valByConditions = valByConditions;
    }

    public CRFormula getConstant() {
        return constant;
    }

    public void setConstant(CRFormula constant) {
        this.constant = constant;
    }

    public CtFieldSumType getCtFieldSumType() {
        return ctFieldSumType;
    }

    public void setCtFieldSumType(CtFieldSumType ctFieldSumType) {
        this.ctFieldSumType = ctFieldSumType;
    }

    /** Whether the item maps anything: a target field with its entity keys and a value for its convert type. */
    public boolean isValid() {
        // Both target keys are needed whatever the convert type; a blank one makes the item
        // invalid before the type is looked at.
        if (StringUtils.isBlank(targetFieldKey) || StringUtils.isBlank(targetEntityKeys)) {
            return false;
        }
        // Callers must keep the convert type non-null, as a switch on a null enum throws
        // NullPointerException. Example: type Formula with a formula set and sourceFieldKey blank
        // gives true.
        switch (ctFieldConvertType) {
            case SourceField:
                return StringUtils.isNotBlank(sourceFieldKey);
            case Formula:
                return formula != null;
            case ByCondition:
                return valByConditions != null;
            // Only CONSTANT reaches here among the four types, so this branch checks the constant
            // formula.
            default:
                return constant != null;
        }
    }
}
