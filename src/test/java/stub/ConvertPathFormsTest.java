/*
 * Drives the conversion-path forms through the inherited run command script and checks what
 * reaches the top form: the tenant bill picker, the new-path dialog and the convert-path
 * workbench. Before each test, tenants() starts the tenant server and writes its address into both
 * tenant rows, and stopServer() shuts it down afterwards. A command acts on whichever form top()
 * returns at that moment, so the order of commands decides which form a value or click reaches.
 */
package stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.dto.CtBotpEntityDto;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Two tenants t1 (account 100) and t2 (account 200) behind the tenant server, one tenant path P1 from t1 to t2. */
class ConvertPathFormsTest extends RunnerTest {
    /**
     * Shared prefix of every rule insert; a caller appends a values tuple in column order id,
     * source tenant, source account, source bill, target tenant, target account, target bill.
     */
    private static final String RULE = "sql insert into T_CTBOTP_ConvertRule (FID, FSourcetenant, FSourcedatacenter, FSourceentitynumber,"
            + " FTargettenant, FTargetdatacenter, FTargetentitynumber) values ";

    @BeforeEach
    void tenants() throws Exception {
        // Both tenant rows get this one address, so a call made for either tenant reaches the same
        // local server.
        String url = "http://127.0.0.1:" + TenantServer.start();
        // The "tenant" command switches which tenant's database the next sql commands write to,
        // and t1 is seeded last so the tests start on t1. Only t2 gets the extra cloud C2 'fi',
        // which has no app; the picker test relies on that for an empty node. Rule r1 is written
        // on both sides, so the delete check can look at each tenant.
        run("tenant t2 200", "sql insert into T_META_BIZCLOUD (FID, FName) values ('C1', 'scm'), ('C2', 'fi')",
                "sql insert into T_META_BIZAPP (FID, FNumber, FType, FBizcloud) values ('A1', 'demo', '0', 'C1')",
                RULE + "('r1', 't1', '100', 'demo_srcbill', 't2', '200', 'demo_tgtbill')",
                "tenant t1 100", "sql insert into T_META_BIZCLOUD (FID, FName) values ('C1', 'scm')",
                "sql insert into T_META_BIZAPP (FID, FNumber, FType, FBizcloud) values ('A1', 'demo', '0', 'C1')",
                "sql insert into T_CTBOTP_Tenant (FID, FNumber, FTenantid, FAccountid, FUrl) values (1, 'T1', 't1', '100', '" + url
                        + "'), (2, 'T2', 't2', '200', '" + url + "')",
                "sql insert into T_CTBOTP_TenantPath (FID, FNumber, FSourcetenant, FTargettenant) values (9, 'P1', 1, 2)",
                RULE + "('r1', 't1', '100', 'demo_srcbill', 't2', '200', 'demo_tgtbill')");
    }

    @AfterEach
    void stopServer() {
        TenantServer.stop();
    }

    /**
     * Casts the entry value to String, so it only suits text fields of the form on top.
     */
    private String rowValue(String field, int row) {
        return (String) top().getModel().getValue(field, row);
    }

    /** Picks the bill in the given row of the picker that the click opens. */
    private void pick(String field, int row) {
        // The row is a 0-based entry index in the picker, and btnok hands the choice back to the
        // form that opened it.
        run("click " + field, "select " + row, "click btnok");
    }

    @Test
    void entityPickerListsTheOtherTenantsBillsAndNarrowsThem() {
        run("open ct_botp_tenant_entity {\"tenant\":\"t2\",\"accountId\":\"200\"}");
        FormView picker = top();
        // The picker opened for t2/200 starts with both bills of app A1 listed.
        assertEquals(2, picker.getModel().getEntryRowCount("entryentity"));
        // Cloud C2 still shows in the tree although no app belongs to it.
        assertTrue(picker.describe().contains("C2 fi"));
        run("node treeviewap C2");
        // C2 has no app, so selecting its node empties the entry; selecting A1 brings the two
        // bills back.
        assertEquals(0, picker.getModel().getEntryRowCount("entryentity"));
        run("node treeviewap A1");
        assertEquals(2, picker.getModel().getEntryRowCount("entryentity"));
        // Searching "tgt" leaves demo_tgtbill as the first row.
        run("search searchpath tgt");
        assertEquals("demo_tgtbill", rowValue("fnumber", 0));
        run("select 0", "click btnok");
        assertEquals("demo_tgtbill", ((CtBotpEntityDto) picker.getReturnData()).getNumber());
    }

    @Test
    void newPathDialogReturnsBothBillsAndThePath() {
        run("open ct_botp_newconvertpath");
        FormView dialog = top();
        // With no tenant path set, the source bill picker is refused with an error message.
        assertTrue(run("click fsourcebill").contains("[message] error:"));
        run("set ftenantpath P1", "click fsourcebill");
        // The source picker is opened for t1, the source tenant of path P1.
        assertEquals("t1", top().getFormShowParameter().getCustomParam("tenant"));
        run("select 0", "click btnok");
        // Confirming with only the source bill chosen is refused, so both bills are required.
        assertTrue(run("click btnok").contains("[message] error:"));
        pick("ftargetbill", 1);
        // The field shows the picked bill's display name, not its number.
        assertEquals("sample receipt", dialog.getModel().getValue("ftargetbill"));
        run("set ftenantpath P1");
        // Setting the tenant path again blanks both bill fields to "", so bills picked for an
        // earlier path never stay behind.
        assertEquals("", dialog.getModel().getValue("fsourcebill"));
        assertEquals("", dialog.getModel().getValue("ftargetbill"));
        pick("fsourcebill", 0);
        pick("ftargetbill", 0);
        run("click btnok");
        // The dialog returns a map with the keys SourceBillDto, TargetBillDto and TenantPath.
        Map<?, ?> returned = (Map<?, ?>) dialog.getReturnData();
        assertEquals("demo_srcbill", ((CtBotpEntityDto) returned.get("SourceBillDto")).getNumber());
        assertEquals("demo_srcbill", ((CtBotpEntityDto) returned.get("TargetBillDto")).getNumber());
        assertEquals("P1", ((DynamicObject) returned.get("TenantPath")).getString("number"));
    }

    @Test
    void workbenchListsSearchesAddsAndDeletesPaths() {
        // Rule r2 reverses r1 and goes only into t1, the current tenant, so the workbench opens
        // with two rows.
        run(RULE + "('r2', 't1', '100', 'demo_tgtbill', 't2', '200', 'demo_srcbill')", "open ct_botp_convertpath");
        FormView bench = top();
        assertEquals(2, bench.getModel().getEntryRowCount("entryentity"));
        // "demo_src" matches both rows, because r1 has demo_srcbill as its source and r2 has it as
        // its target.
        run("search searchpath demo_src");
        assertEquals(2, bench.getModel().getEntryRowCount("entryentity"));
        // Ends with an empty search, so all rules are listed again before the new one is added.
        run("search searchpath demo_srcbill", "search searchpath");
        run("op new", "set ftenantpath P1");
        pick("fsourcebill", 0);
        pick("ftargetbill", 0);
        run("click btnok");
        // Confirming the new path opens the convert rule editor; closing it refreshes the
        // workbench to three rows, and the new rule is row 2.
        assertEquals("ct_botp_convertrule", top().getFormShowParameter().getFormId());
        run("close");
        assertEquals(3, bench.getModel().getEntryRowCount("entryentity"));
        assertEquals("demo_srcbill", rowValue("ftargetentitynumber", 2));

        run("select 0", "op delete");
        assertTrue(run("confirm yes").contains("[message] success:"));
        assertEquals(2, bench.getModel().getEntryRowCount("entryentity"));
        // Row 0 was r1, so r2 moves up to row 0 after the delete.
        assertEquals("demo_tgtbill", rowValue("fsourceentitynumber", 0));
        assertTrue(run("sql select FID from T_CTBOTP_ConvertRule").contains("FID=r2"));
        // Deleting r1 on t1 also leaves t2's rule table empty.
        assertTrue(run("tenant t2 200", "sql select FID from T_CTBOTP_ConvertRule").contains("[sql] 0 rows"));
        assertNull(bench.getPageCache().get("none"));
    }
}
