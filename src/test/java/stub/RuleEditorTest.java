/*
 * Drives the designer's tabs and the editors they open: entry keys and sync type, field mapping,
 * value-by-condition, grouping, plug-ins, run conditions, advanced filters and the link set. Setup
 * inserts the same app, tenants and path into both tenants, plus one customer in each with a
 * different id, so tests can tell which tenant's base data a picker read. Most tests open the
 * designer and go through its child editors. Others open one editor form directly and read its
 * returned data, and the last calls the tenant API.
 */
package stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.util.Map;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The designer's tabs and their editors, for demo_srcbill (t1) to demo_tgtbill (t2) on tenant path P1. */
class RuleEditorTest extends RunnerTest {
    private static final String OPEN = "open ct_botp_convertrule {\"sourceInfo\":{\"SourceBill\":\"demo_srcbill\"},"
            + "\"targetInfo\":{\"TargetBill\":\"demo_tgtbill\"},\"tenantPathNumber\":\"P1\"}";
    /**
     * Condition on billno against A001; %s takes the compare operator.
     */
    private static final String COND = "{\"filterRow\":[{\"fieldName\":\"billno\",\"compareType\":\"%s\",\"value\":[{\"value\":\"A001\"}]}]}";
    /**
     * A customer "in" row with no value, so the value comes from the base-data picker opened next.
     */
    private static final String CUSTOMER_IN = "set ffiltergrid {\"filterRow\":[{\"fieldName\":\"customer\",\"compareType\":\"in\"}]}";

    @BeforeEach
    void tenants() throws Exception {
        String url = "http://127.0.0.1:" + TenantServer.start();
        // t1 is handled last and stays current. The customer FID is "1" plus the tenant's digit,
        // so 11 lives in t1 and 12 in t2.
        for (String t : new String[] {"t2 200", "t1 100"}) {
            run("tenant " + t, "sql insert into T_META_BIZAPP (FID, FNumber, FType) values ('A1', 'demo', '0')",
                    "sql insert into T_CTBOTP_Tenant (FID, FNumber, FTenantid, FAccountid, FUrl) values (1, 'T1', 't1', '100', '" + url
                            + "'), (2, 'T2', 't2', '200', '" + url + "')",
                    "sql insert into T_CTBOTP_TenantPath (FID, FNumber, FSourcetenant, FTargettenant) values (9, 'P1', 1, 2)",
                    "sql insert into T_DEMO_CUSTOMER (FID, FNumber, FName) values (1" + t.charAt(1) + ", 'C', '" + (t.startsWith("t1") ? "Acme" : "Globex") + "')");
        }
    }

    @AfterEach
    void stopServer() {
        TenantServer.stop();
    }

    /**
     * Reads a field on a given entry row.
     */
    private Object value(String key, int row) {
        return top().getModel().getValue(key, row);
    }

    @Test
    void entryKeysSyncTypeAndMirrorSyncReshapeTheLinkAndFieldMap() {
        run(OPEN, "set ftargetentrykey entryentity", "set fsourceentrykey entryentity");
        // Setting an entry key fills the link-entity chain from the bill head down to that entry.
        assertEquals("billhead|entryentity", value("ftargetlkentitykeys", 0));
        assertEquals("billhead|entryentity", value("fsourcelkentitykeys", 0));
        run("set synctype 1");
        // Sync type 1 rebuilds the field map with 4 rows.
        assertEquals(4, top().getModel().getEntryRowCount("fieldmappolicy"));
        run("set fmirrorsync true");
        // Mirror sync points the target entry key at the bill itself, so the chain is only the
        // head, and the map grows to 7 rows.
        assertEquals("demo_tgtbill", value("ftargetentrykey", 0));
        assertEquals("billhead", value("ftargetlkentitykeys", 0));
        assertEquals(7, top().getModel().getEntryRowCount("fieldmappolicy"));
    }

    @Test
    void fieldMappingPicksFormulasConstantsAndAutoMatchesAndIsStored() {
        run(OPEN, "row fieldmappolicy 0", "click fsourcefieldname", "return \"billno\"");
        assertEquals("billno", value("fsourcefield", 0));
        // Switching row 0 to formula type clears its source field.
        run("set fconverttype 1 0");
        assertNull(value("fsourcefield", 0));
        run("set fconverttype 0 0", "click btnautomatchfield");
        assertEquals("billno", value("fsourcefield", 0));
        // Auto match also fills row 3 with customer, showing the field's display name.
        assertEquals("customer", value("fsourcefield", 3));
        assertEquals("Customer", value("fsourcefieldname", 3));
        // Row 2 gets a formula with its own description. Row 3 becomes a constant chosen from row
        // 0 of the customer picker. After save and reopen all of these must remain.
        run("set fconverttype 1 2", "row fieldmappolicy 2", "click ffieldformuladesc", "return \"{\\\"expression\\\":\\\"bizdate\\\",\\\"exprDesc\\\":\\\"order date\\\"}\"",
                "set fconverttype 3 3", "row fieldmappolicy 3", "click ffieldformuladesc", "select 0", "click btnok", "click btnsave", "close", OPEN);
        assertEquals("billno", value("fsourcefield", 0));
        assertEquals("order date", value("ffieldformuladesc", 2));
        assertEquals("Acme", value("ffieldformuladesc", 3));
        // The constant stores the picked customer's id, 11 in t1, while the description shows its
        // name.
        assertTrue(((String) value("ffieldformula", 3)).contains("\"expression\":\"11\""));
    }

    @Test
    void valueByConditionReturnsItsItemsOnOkAndNothingOnCancel() {
        // Builds two items: billno = A001 gives formula f, and otherwise, with selecttype 1 on row
        // 1, a constant customer.
        run(OPEN, "set fconverttype 2 3", "row fieldmappolicy 3", "click ffieldformuladesc", "set selecttype 0 0", "click conditiondesc",
                "set ffiltergrid " + String.format(COND, "="), "click btnok", "click formuladesc", "return \"{\\\"exprDesc\\\":\\\"f\\\"}\"",
                "set selecttype 1 1", "row entryentity 1", "click conditiondesc", "set ffiltergrid " + String.format(COND, "<>"), "click btnok",
                "click constantdesc", "select 0", "click btnok", "click btnok");
        // The field description joins each item as "condition: value" with "; ".
        String desc = "billno = (A001): f; billno <> (A001): Acme";
        assertEquals(desc, value("ffieldformuladesc", 3));
        // Cancelling closes the editor without returning items, so the description is left
        // unchanged.
        assertTrue(run("click ffieldformuladesc", "click btncancel").contains("[closed] ct_botp_valbycondition\n"));
        assertEquals(desc, value("ffieldformuladesc", 3));
    }

    @Test
    void groupByFieldsNeedTheGroupByMode() {
        run(OPEN);
        // Adding a group field is disabled until a grouping mode is chosen.
        assertTrue(run("click g_billadd").contains("g_billadd is disabled"));
        // Two fields are added, and deleting selected row 0 removes billno.
        run("set g_billcombo 1", "click g_billadd", "return \"billno\"", "click g_billadd", "return \"customer\"", "select 0", "click g_billdel");
        assertEquals(1, top().getModel().getEntryRowCount("g_billentry"));
        assertEquals("Customer", value("g_billentryname", 0));
    }

    @Test
    void plugInRowsHoldThePlugInJson() {
        // Row 0 holds a Java plug-in that is then modified; row 1 holds a script plug-in.
        run(OPEN, "click btnaddplug", "return {\"ClassName\":\"a.P\",\"Enabled\":true}", "click btnaddjsplug",
                "return [{\"ClassName\":\"script1\",\"FPK\":\"S1\"}]", "row pluginpolicy 0", "click btnmodifyplug",
                "return {\"ClassName\":\"a.Q\",\"Enabled\":false,\"Description\":\"d\"}");
        assertTrue(((String) value("f_pl_plugin", 0)).contains("\"className\":\"a.Q\",\"description\":\"d\""));
        // The script plug-in's FPK is stored as scriptId.
        assertTrue(((String) value("f_pl_plugin", 1)).contains("\"scriptId\":\"S1\""));
    }

    @Test
    void conditionsOfAForeignSourcePickItsBaseDataAndTranslate() {
        // The designer is opened from t2, but the source bill is on t1, so the customer picker
        // lists t1's customer 11.
        run("tenant t2 200", OPEN, "click frunconditiondesc", CUSTOMER_IN, "click ffiltergrid");
        assertTrue(run("show").contains("[0] {id=11, number=C, name=Acme}"));
        run("select 0", "click btnok", "click btnok");
        // The description holds the customer id, and the stored condition's exprTran holds its
        // name.
        assertEquals("customer in (11)", value("frunconditiondesc", 0));
        assertTrue(((String) value("fruncondition", 0)).contains("\"exprTran\":\"Customer in (Acme)\""));
        // Clearing the run description clears the stored condition. The advanced filter on row 0
        // then gets its own customer condition and a free-text description.
        run("set frunconditiondesc null", "set fsourceentrykey entryentity", "set advfilterenable true 0", "row adv_filter 0",
                "click filterexprdesc", "set filterdesc only Acme", CUSTOMER_IN, "click ffiltergrid", "select 0", "click btnok", "click btnok");
        assertNull(value("fruncondition", 0));
        assertEquals("Customer in (Acme)", value("filterexprdesc", 0));
        assertEquals("only Acme", value("advfilterdesc", 0).toString());
        // Clearing the advanced filter description also clears its stored JSON.
        run("set filterexprdesc null 0");
        assertNull(value("advfilterjson", 0));
    }

    @Test
    void linkSetTakesTheBillsTablesEntitiesAndControlFields() {
        // The context gives a head with table T_B, an entry e with table T_E, and a decimal field
        // q under e.
        run("open ct_botp_linkset {\"itemId\":\"demo_srcbill\",\"context\":[[{\"_Type_\":\"BillEntity\",\"Id\":\"h\",\"TableName\":\"T_B\"},"
                + "{\"_Type_\":\"EntryEntity\",\"Id\":\"e\",\"Key\":\"entry\",\"Name\":\"entry\",\"ParentId\":\"h\",\"TableName\":\"T_E\"},"
                + "{\"_Type_\":\"DecimalField\",\"Id\":\"q\",\"Name\":\"qty\",\"ParentId\":\"e\"}]]}");
        // Tracker table names are the head table plus "_cttc".
        assertEquals("T_B_cttc", value("cttrackertable", 0));
        // The parent combo offers the bill head and each entry by id.
        assertTrue(run("show").contains("combo ctparententityid: [=, billhead=单据头, e=entry]"));
        run("set ctparententityid e 0", "click ctctrlfielddesc", "return \"q\"", "click ctplugin", "return {\"value\":[{\"ClassName\":\"a.W\"}]}",
                "click ctconvruleplugin", "return {\"value\":[{\"ClassName\":\"a.C\"}]}");
        // Picking control field q shows its name, qty.
        assertEquals("qty", value("ctctrlfielddesc", 0));
        // The view is kept before OK because confirming closes it, and the returned data is read
        // from it afterwards.
        FormView linkSet = top();
        run("click btnok");
        Map<?, ?> set = (Map<?, ?>) ((Map<?, ?>) linkSet.getReturnData()).get("value");
        // Snapshot and link tables are derived the same way, with "_ctwb" on the head and "_ctlk"
        // on the entry table and key.
        assertEquals("T_B_ctwb", set.get("CtWbSnapTable"));
        assertEquals("[{CtLinkEntityKey=entry_ctlk, CtTableName=T_E_ctlk, CtCtrlFldIds=q, CtParentEntityId=e}]", set.get("Items").toString());
        assertTrue(set.get("CtPlugIns").toString().contains("a.W"));
        assertTrue(set.get("CtConvRulePlugIns").toString().contains("a.C"));
    }

    @Test
    void aConditionComesBackWithItsRowsAndDescription() {
        // The stored formula is a description keyed by locale plus a billno = A001 filter.
        String json = "{\"description\":{\"zh_CN\":\"only A\"},\"filterCondition\":" + String.format(COND, "=") + "}";
        run("open ct_botp_filteradv " + JSON.toJSONString(Map.of("formula", json, "entitynumber", "demo_srcbill", "onlyheadfield", "true",
                "SourceTenant", "t1", "SourceDataCenter", "100")));
        assertEquals("only A", value("filterdesc", 0).toString());
        FormView editor = top();
        run("click btnok");
        JSONObject back = JSON.parseObject((String) editor.getReturnData());
        // On OK the filter comes back as an expression, with the description and a readable
        // exprTran.
        assertEquals("(billno == 'A001')", back.getString("expression"));
        assertEquals("only A", back.getJSONObject("description").getString("zh_CN"));
        assertEquals("billno = (A001)", back.getString("exprTran"));
    }

    @Test
    void valueByConditionRowsAreRebuiltIntoItemsInRowOrder() {
        // Items are given out of order, seq 2 before seq 1.
        String items = "{\"items\":[{\"seq\":2,\"selectType\":\"Default\",\"ifconstant\":1,\"formula\":{\"expression\":\"11\",\"exprTran\":\"Acme\"}},"
                + "{\"seq\":1,\"ctCRCondition\":{\"exprDesc\":\"c\"},\"formula\":{\"exprDesc\":\"f\"}}]}";
        run("open ct_botp_valbycondition " + JSON.toJSONString(Map.of("crvalbyconditions", items)));
        FormView editor = top();
        run("click btnok");
        JSONObject back = JSON.parseObject((String) editor.getReturnData());
        // The rows are rebuilt in seq order, so the seq 1 item comes first and the default item
        // second, keeping its constant flag, exprTran and seq.
        assertEquals("c: f; Default: Acme", back.getString("description"));
        assertEquals(1, back.getJSONArray("items").getJSONObject(1).getIntValue("ifconstant"));
        assertEquals("Acme", back.getJSONArray("items").getJSONObject(1).getJSONObject("formula").getString("exprTran"));
        assertEquals(2, back.getJSONArray("items").getJSONObject(1).getIntValue("seq"));
    }

    @Test
    void entityKeyChainsComeFromTheNamedTenantsBill() {
        // Each case is an entry key and its expected chain: an entry gives head then entry, the
        // bill itself gives the head only, and an unknown key gives an empty string.
        for (String[] c : new String[][] {{"entryentity", "billhead|entryentity"}, {"demo_tgtbill", "billhead"}, {"nosuch", ""}}) {
            String answer = CtBotpApiUtils.get("t2", "200", CtApiUrlEnum.BUILDENTITYKEYS, Map.of("entityNumber", "demo_tgtbill", "entryEntity", c[0]));
            assertEquals(c[1], JSON.parseObject(answer).getString("data"));
        }
        // An unknown bill makes the API answer with status false.
        assertTrue(CtBotpApiUtils.get("t2", "200", CtApiUrlEnum.BUILDENTITYKEYS, Map.of("entityNumber", "nosuch", "entryEntity", "")).contains("\"status\":false"));
    }
}
