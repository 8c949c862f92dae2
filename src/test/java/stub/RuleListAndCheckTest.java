/*
 * Drives the rule list, the bill-info list and the push-parameter form through the runner, and
 * checks what they print, the top form's model values and table rows read back with sql. Setup
 * seeds app A1 under three tenant/account pairs and writes three tenant rows that all point at the
 * local tenant server. It also adds two paths from t1: P1 leads to t2/200 and P2 leads to t2/201.
 * It ends on tenant t1, so every test acts as the source tenant. The server is started before each
 * test and stopped after it.
 */
package stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.basedata.CtsyBaseServiceHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rule list, the bill-info list with its distribution-scheme check, and the push-parameter editor. */
class RuleListAndCheckTest extends RunnerTest {
    /**
     * Inserted once under each tenant/account the setup switches to; cloud id C1 matches the
     * T_META_BIZCLOUD row that only t1 receives.
     */
    private static final String APP = "sql insert into T_META_BIZAPP (FID, FNumber, FType, FBizcloud) values ('A1', 'demo', '0', 'C1')";
    /**
     * Column prefix for convert-rule rows; callers append value tuples with exactly these ten
     * columns in this order.
     */
    private static final String RULE = "sql insert into T_CTBOTP_ConvertRule (FID, FName, FTenantPath, FSourcetenant, FSourcedatacenter,"
            + " FSourceentitynumber, FTargettenant, FTargetdatacenter, FTargetentitynumber, FTargetentityname) values ";
    /**
     * Opens the push-parameter form on demo_srcbill with a stored parameter of target tenant t2,
     * account 200, target bill demo_tgtbill, rule RB and sync type 0, which the push-parameter
     * tests compare against.
     */
    private static final String PARAM = "open ct_botp_pushopparam {\"entityId\":\"demo_srcbill\",\"parameter\":{\"hidePushForm\":true,"
            + "\"tTenantCode\":\"t2\",\"tAccountId\":\"200\",\"targetBill\":\"demo_tgtbill\",\"ruleId\":\"RB\",\"syncType\":\"0\"}}";

    /**
     * T3 has the same tenant id t2 as T2 but account 201, so paths P1 and P2 reach the same tenant
     * on two accounts.
     */
    @BeforeEach
    void tenants() throws Exception {
        // The returned port goes into every tenant row's FUrl, so remote calls made by the forms
        // reach this in-process server.
        String url = "http://127.0.0.1:" + TenantServer.start();
        run("tenant t2 200", APP, "tenant t2 201", APP, "tenant t1 100", APP,
                "sql insert into T_META_BIZCLOUD (FID, FNumber) values ('C1', 'demo')",
                "sql insert into T_CTBOTP_Tenant (FID, FNumber, FName, FTenantid, FAccountid, FAccountnumber, FUrl) values (1, 'T1', 'one', 't1',"
                        + " '100', 'a100', '" + url + "'), (2, 'T2', 'two', 't2', '200', 'a200', '" + url + "'), (3, 'T3', 'two b', 't2', '201', 'a201', '" + url + "')",
                "sql insert into T_CTBOTP_TenantPath (FID, FNumber, FSourcetenant, FTargettenant) values (9, 'P1', 1, 2), (10, 'P2', 1, 3)");
    }

    @AfterEach
    void stopServer() {
        TenantServer.stop();
    }

    /**
     * Casts the top form to ListView, so it is only valid while a list is on top.
     */
    private List<DynamicObject> rows() {
        return ((ListView) top()).getRows();
    }

    private Object value(String key) {
        return top().getModel().getValue(key);
    }

    /**
     * Names the opened rule A, starts a new rule and saves it as B; following the name link on
     * list row 1 must show B.
     */
    @Test
    void ruleListOpensUpdatesNamesAndMovesRulesToAnotherPath() {
        run("open ct_botp_convertrule {\"sourceInfo\":{\"SourceBill\":\"demo_srcbill\",\"SourceBillName\":\"old\"},\"targetInfo\":"
                + "{\"TargetBill\":\"demo_tgtbill\",\"TargetBillName\":\"old\"},\"tenantPathNumber\":\"P1\"}",
                "set fname A", "click btnnewrule", "set fname B", "click btnsave", "close", "list ct_botp_crlist", "link name 1");
        assertEquals("B", value("fname"));
        run("close", "select 0");
        // The refresh replaces the "old" entity names given when the rule was opened with the
        // names the tenant server reports, checked here on row 1.
        assertTrue(run("click updateinfo").contains("更新单据信息成功。"));
        assertEquals("sample order", rows().get(1).getString("sourceentityname"));
        assertEquals("sample receipt", rows().get(1).getString("targetentityname"));
        run("select 0,1");
        // With two rows selected, updateinfo answers with the same select-data tip it gives for no
        // selection.
        assertTrue(run("click updateinfo").contains("tip: 请选择数据。"));
        // Both selected rules move to P2; the sql check shows that the first takes T3's account
        // 201 and account number a201, and that the second also carries P2.
        assertTrue(run("click tenantmodify", "set ftanantpath P2", "click btnok").contains("更新租户信息成功。"));
        assertTrue(run("sql select FTenantPath, FTargetdatacenter, FTargetaccountnumber from T_CTBOTP_ConvertRule")
                .contains("FTENANTPATH=P2, FTARGETDATACENTER=201, FTARGETACCOUNTNUMBER=a201\n  FTENANTPATH=P2"));
    }

    /**
     * Rule r1 names path P1 with stale tenant columns, so the list shows P1's tenants instead; r2
     * has no path and keeps its own columns. Rule r1 never sets FEnabled and still shows "1"; r2
     * is set to '0' and shows "0".
     */
    @Test
    void tenantPathColumnsReplaceARowsTenantsAndBlankEnabledShowsOn() {
        // Renaming tenant 2's account number shows that the list reads it from the tenant table
        // when it displays, not from the rule row.
        run("sql update T_CTBOTP_Tenant set FAccountnumber = 'renamed' where FID = 2",
                RULE + "('r1', 'x', 'P1', 'old', 'old', 'demo_srcbill', 'old', 'old', 'demo_tgtbill', null),"
                        + " ('r2', 'y', null, 'own', 'own', 'demo_srcbill', 'own', 'own', 'demo_tgtbill', null)",
                "sql update T_CTBOTP_ConvertRule set FEnabled = '0' where FID = 'r2'", "list ct_botp_crlist");
        assertEquals("t2", rows().get(0).getString("targettenant"));
        assertEquals("200", rows().get(0).getString("targetdatacenter"));
        assertEquals("renamed", rows().get(0).getString("targetaccountnumber"));
        assertEquals("a100", rows().get(0).getString("sourceaccountnumber"));
        assertEquals("1", rows().get(0).getString("enabled"));
        assertEquals("own", rows().get(1).getString("targettenant"));
        assertEquals("0", rows().get(1).getString("enabled"));
    }

    @Test
    void mainDataCheckStampsTheRowAndListsEntitiesWithoutScheme() {
        run("sql insert into T_CTBOTP_BillInfos (FID, FTenantcode, FAccountnumber, FAcccountid, FBillnumber) values (1, 't2', 'a200', '200', 'demo_srcbill')",
                "sql insert into T_CTBOTP_DistScheme (FID, FTenantcode, FEntityid) values (1, 't2', 'demo_customer')", "list ct_botp_billinfos");
        // With no row selected, the check stops at the select-data tip.
        assertTrue(run("click maindatacheck").contains("tip: 请选择数据。"));
        // Tenant t2 has a scheme only for demo_customer, so the result form lists a single entity
        // without a scheme, demo_currency.
        assertTrue(run("select 0", "click maindatacheck").contains("[progress] progressbarap 100%"));
        assertEquals(1, top().getModel().getEntryEntity("resultentryentity").size());
        assertEquals("demo_currency", top().getModel().getValue("entityid", 0));
        assertTrue(run("sql select FCheckdate, FModifier from T_CTBOTP_BillInfos").contains("FMODIFIER=1"));
        // Once demo_currency also has a scheme, the check reports that every checked entity has
        // one and its result entry is empty; SchemeRec then holds two flagged rows.
        run("close", "sql insert into T_CTBOTP_DistScheme (FID, FTenantcode, FEntityid) values (2, 't2', 'demo_currency')", "select 0");
        assertTrue(run("click maindatacheck").contains("所有检测基础资料都存在分发方案"));
        assertEquals(0, top().getModel().getEntryEntity("resultentryentity").size());
        assertTrue(run("sql select FEntityid from T_CTBOTP_SchemeRec where FHasdistributionscheme").contains("[sql] 2 rows"));
        // Even after demo_currency's metadata is removed, the check still runs its progress bar to
        // 100%.
        run("close", "sql delete from T_META_MAINENTITYINFO where FNumber = 'demo_currency'", "select 0");
        assertTrue(run("click maindatacheck").contains("[progress] progressbarap 100%"));
    }

    @Test
    void schemeFlagsCoverEveryEntityAskedForTheTenantOnly() {
        run("sql insert into T_CTBOTP_DistScheme (FID, FTenantcode, FEntityid) values (1, 't2', 'a'), (2, 't3', 'b')");
        // Every asked id comes back: only "a" is true, "b" has a scheme only under tenant t3, and
        // "c" has none.
        Map<String, Boolean> flags = CtsyBaseServiceHelper.hasDistributionScheme("t2", List.of("a", "b", "c"));
        assertEquals(Map.of("a", true, "b", false, "c", false), flags);
    }

    @Test
    void pushParameterShowsTheStoredOneChecksAndReturnsTheEdit() {
        run(RULE + "('RA', 'A', 'P1', 't1', '100', 'demo_srcbill', 't2', '200', 'demo_tgtbill', 'receipt'),"
                + " ('RB', 'B', 'P1', 't1', '100', 'demo_srcbill', 't2', '200', 'demo_tgtbill', 'receipt')", PARAM);
        // The form loads the rule, account and hide flag straight from PARAM's stored parameter.
        assertEquals("RB", value("rule"));
        assertEquals("200", value("taccountid"));
        assertEquals(true, value("hidepushform"));
        assertTrue(run("set rule null", "click btnok").contains("必须设置好数据协同规则。"));
        // The rule is still null here, yet the target-bill message is returned, so an empty target
        // bill is reported ahead of an empty rule.
        assertTrue(run("set targetbill null", "click btnok").contains("必须设置好下推目标单据。"));
        // With both fields set, btnok returns the edited parameter as JSON carrying the new rule
        // id RA.
        assertTrue(run("set targetbill demo_tgtbill", "set rule RA", "click btnok").contains("\"ruleId\":\"RA\""));
    }

    @Test
    void pushParameterCascadeClearsWhatNoLongerFits() {
        run(RULE + "('RB', 'B', 'P1', 't1', '100', 'demo_srcbill', 't2', '200', 'demo_tgtbill', 'receipt'),"
                + " ('RC', 'C', 'P2', 't1', '100', 'demo_srcbill', 't2', '201', 'demo_tgtbill', 'receipt'),"
                + " ('RR', 'R', null, 't2', '201', 'demo_tgtbill', 't1', '100', 'demo_srcbill', 'order')", PARAM, "set taccountid 201");
        // Switching the account to 201 empties the target bill and the rule, because RB belongs to
        // account 200.
        assertEquals("", value("targetbill"));
        assertEquals("", value("rule"));
        run("set targetbill demo_tgtbill", "set rule RC");
        // The rule combo now offers only RC, the single rule on path P2 toward account 201.
        assertTrue(top().describe().contains("combo rule: [RC=C]"));
        run("set synctype 1");
        // Sync type 1 offers only RR, which runs the other way, from t2/201 back to t1, and clears
        // the chosen rule.
        assertTrue(top().describe().contains("combo rule: [RR=R]"));
        assertEquals("", value("rule"));
        run("close", PARAM.replace("\"t2\"", "\"t9\""));
        // Tenant t9 has no tenant row, so the stored account 200 is not kept.
        assertEquals("", value("taccountid"));
    }
}
