package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ctbotp.runtime.CtConvertOpRule;

/**
 * A bill of another tenant account that a push can reach, with the rules that reach it.
 */
public class CtConvertBill {
    private String entityNumber;
    private String entityName;
    /**
     * The list starts empty, so a bill with no rules reaching it still has a list to add to.
     */
    private List<CtConvertOpRule> rules = new ArrayList<>();

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<CtConvertOpRule> getRules() {
        return rules;
    }

    public void setRules(List<CtConvertOpRule> rules) {
        this.rules = rules;
    }
}
