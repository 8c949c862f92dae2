package kd.bos.entity.ctbotp.apiparam;

/**
 * The request of the TRANFORMULA API: a condition of the entity and its expression to translate.
 */
public class TranFormulaReq {
    private String entityNumber;
    /**
     * Both the condition and the expression are plain strings and null until set.
     */
    private String conditionStr;
    private String tranExpr;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getConditionStr() {
        return conditionStr;
    }

    public void setConditionStr(String conditionStr) {
        this.conditionStr = conditionStr;
    }

    public String getTranExpr() {
        return tranExpr;
    }

    public void setTranExpr(String tranExpr) {
        this.tranExpr = tranExpr;
    }
}
