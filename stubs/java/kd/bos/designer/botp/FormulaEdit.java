// Stand-in for the host platform's formula editor as the condition editors use it: on OK it returns the "formula"
// parameter with the filter grid's rows as its expression, its description and its translated text, as JSON; cancel
// returns nothing.
package kd.bos.designer.botp;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormulaEdit extends AbstractFormPlugin {
    /** The filter grid's compare types "=", "<>", ">", ">=", "<", "<=" and "in" as JEXL operators. */
    private static final Map<String, String> OPERATORS = Map.of("=", "==", "<>", "!=", "in", "==");

    @Override
    public void initialize() {
        addClickListeners("btnok", "btncancel");
    }

    @Override
    public void afterBindData(EventObject e) {
        setFormulaObj(deserialize((String) getView().getFormShowParameter().getCustomParam("formula")));
    }

    @Override
    public void click(EventObject e) {
        String key = ((Control) e.getSource()).getKey();
        if ("btnok".equals(key)) {
            CRFormula formula = deserialize((String) getView().getFormShowParameter().getCustomParam("formula"));
            getFormulaObj(formula);
            formula.setExprTran(tranFormula(formula));
            getView().returnDataToParent(SerializationUtils.toJsonString(formula));
            getView().close();
        } else if ("btncancel".equals(key)) {
            getView().close();
        }
    }

    protected CRFormula deserialize(String json) {
        return StringUtils.isBlank(json) ? new CRFormula() : SerializationUtils.fromJsonString(json, CRFormula.class);
    }

    /** Shows the formula; the condition editors restore their filter grid themselves. */
    protected void setFormulaObj(CRFormula formulaObj) {
    }

    /**
     * The expression, in the formula language of the push (JEXL), and its description: the rows of the filter grid
     * "ffiltergrid", joined by AND. A row compares its field with its value (an "in" row with any of its values, base
     * data by id); the values are written as text, which JEXL compares with a number field as numbers.
     */
    protected void getFormulaObj(CRFormula formulaObj) {
        FilterGrid grid = getView().getControl("ffiltergrid");
        List<SimpleFilterRow> rows = grid.getFilterGridState().getFilterCondition().getFilterRow();
        formulaObj.setExpression(rows.stream().map(r -> values(r).stream()
                .map(v -> r.getFieldName() + " " + OPERATORS.getOrDefault(r.getCompareType(), r.getCompareType()) + " '" + v.getValue() + "'")
                .collect(Collectors.joining(" || ", "(", ")"))).collect(Collectors.joining(" && ")));
        formulaObj.setExprDesc(rows.stream().map(r -> r.getFieldName() + " " + r.getCompareType() + " "
                + values(r).stream().map(FilterValue::getValue).map(String::valueOf).collect(Collectors.joining(",", "(", ")")))
                .collect(Collectors.joining(" AND ")));
    }

    private static List<FilterValue> values(SimpleFilterRow row) {
        return row.getBaseDataIds().isEmpty() ? row.getValue() : row.getBaseDataIds();
    }

    /** The expression as the user reads it; the fields are those of the entity on this tenant, so it stays as it is. */
    protected String tranFormula(CRFormula formulaObj) {
        return formulaObj.getExpression();
    }
}
