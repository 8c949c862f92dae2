/*
 * Drives cross-tenant pushes end to end through the runner's text commands. Each test starts from
 * two tenants on a local tenant server, three source bills with entry rows in t1, and a rule
 * designer holding rule R1, which most tests save before listing the source bills. The push helper
 * selects list rows, opens the push dialog and confirms it. Assertions read the report view, or
 * switch to t2 and query the target tables with SQL. Teardown returns to t1 and closes views until
 * none is left, so no test inherits an open view or a held bill.
 */
package stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.ctbotp.CtCRCondition;
import kd.bos.entity.ctbotp.CtCRValByCondition;
import kd.bos.entity.ctbotp.CtCRValByConditionType;
import kd.bos.entity.ctbotp.CtCRValByConditions;
import kd.bos.entity.ctbotp.CtFieldConvertType;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.entity.ctbotp.CtFieldSumType;
import kd.bos.entity.ctbotp.CtGroupByMode;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.servicehelper.CtConvertServiceHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Pushes demo_srcbill of t1 to demo_tgtbill of t2 with rule R1 of path P1, as the runner joins the plug-ins. */
class PushTest extends RunnerTest {
    /**
     * Target bill heads sorted by bill number, so a merged or split result always shows in the
     * same row order.
     */
    private static final String TARGETS = "sql select FBillno, FBillstatus, FBizdate from T_DEMO_TGTBILL order by FBillno";

    @BeforeEach
    void tenantsBillsAndRule() throws Exception {
        // Three tenant rows share one local address; the '#' placeholder is filled with the tenant
        // server's port before the rows are inserted.
        String tenants = "sql insert into T_CTBOTP_Tenant (FID, FNumber, FName, FTenantid, FAccountid, FUrl) values (1, 'T1', 'one', 't1', '100', "
                + "'http://127.0.0.1:#'), (2, 'T2', 'two', 't2', '200', 'http://127.0.0.1:#'), (3, 'D', 'dev', 'tenant_devcore_dev', "
                + "'1402323749146986496', 'http://127.0.0.1:#')";
        // The server must be started before the rows are built, since start() returns the port the
        // tenant URLs point to.
        tenants = tenants.replace("#", String.valueOf(TenantServer.start()));
        String app = "sql insert into T_META_BIZAPP (FID, FNumber, FType) values ('A1', 'demo', '0')";
        // The tenant and app rows go into t2 first and then t1, which leaves t1 current for the
        // path, the source bills and the designer. SO-1 and SO-2 are audited ('C') and share a
        // bizdate, while SO-3 is 'A'. The rule maps billno, a constant on row 1, bizdate,
        // material, and qty * 2 as a formula on row 5. It runs only on audited bills and groups
        // bills by bizdate.
        run("tenant t2 200", app, tenants, "tenant t1 100", app, tenants,
                "sql insert into T_CTBOTP_TenantPath (FID, FNumber, FSourcetenant, FTargettenant) values (9, 'P1', 1, 2)",
                "sql insert into T_DEMO_SRCBILL (FID, FBillno, FBillstatus, FBizdate) values (101, 'SO-1', 'C', '2026-01-05 00:00:00'),"
                        + " (102, 'SO-2', 'C', '2026-01-05 00:00:00'), (103, 'SO-3', 'A', '2026-01-06 00:00:00')",
                "sql insert into T_DEMO_SRCBILLENTRY (FEntryID, FID, FSeq, FMaterial, FQty) values (1011, 101, 1, 'bolt', 10),"
                        + " (1012, 101, 2, 'nut', 5), (1021, 102, 1, 'bolt', 3), (1031, 103, 1, 'washer', 7)",
                "open ct_botp_convertrule {\"sourceInfo\":{\"SourceBill\":\"demo_srcbill\"},\"targetInfo\":{\"TargetBill\":\"demo_tgtbill\"},"
                        + "\"tenantPathNumber\":\"P1\"}",
                "set fname R1", "set fenabled true", "set ftargetentrykey entryentity", "set fsourceentrykey entryentity",
                "set fsourcefield billno 0", "set fconverttype 3 1", "set ffieldformula {\"expression\":\"A\"} 1", "set fsourcefield bizdate 2",
                "set fsourcefield material 4", "set fconverttype 1 5", "row fieldmappolicy 5", "click ffieldformuladesc",
                "return \"{\\\"expression\\\":\\\"qty * 2\\\",\\\"exprDesc\\\":\\\"qty*2\\\"}\"",
                "set fruncondition {\"expression\":\"billstatus == 'C'\",\"exprDesc\":\"audited\"}",
                "set g_billcombo 1", "click g_billadd", "return \"bizdate\"");
    }

    @AfterEach
    void closeViewsAndStopServer() {
        // Tests may end on t2, so t1 is made current before its views are closed.
        run("tenant t1 100");
        // Closing every view releases any bills a report page still holds for the next test.
        while (top() != null) {
            run("close");
        }
        TenantServer.stop();
    }

    /**
     * Extra dialog commands run between opening the push dialog and confirming it, so a test can
     * change the target or the background options first.
     */
    private String push(String rows, String... dialog) {
        run("select " + rows, "op ctpush");
        run(dialog);
        return run("click btnok");
    }

    @Test
    void pushMakesTheTargetBillsAndReportsEachSourceBill() {
        run("click btnsave", "close", "list demo_srcbill");
        // Clearing the target bill field makes the push fail for every selected bill before any
        // conversion.
        String refused = push("0,1,2", "set fbill null");
        assertTrue(refused.contains("全部失败") && top().describe().contains("reportmessage=请选择目标租户、帐套和目标单据。"));
        run("close");
        // SO-1 and SO-2 pass the condition and share a bizdate, so they merge into one target
        // bill. SO-3, status 'A', is the single failure.
        assertTrue(push("0,1,2").contains("成功 2 张，失败 1 张；生成 1 张目标单"));
        // Report row 2 is SO-3. pushstatus 1 marks a failure, with the unmet-condition message.
        assertTrue(top().describe().contains("[2] {srcbillno=SO-3, pushstatus=1, reportmessage=单据不满足转换规则的执行条件。}"));
        run("tenant t2 200");
        // The merged bill takes the first source's number, SO-1, and status 'A' from the row-1
        // constant.
        assertTrue(run(TARGETS).contains("FBILLNO=SO-1, FBILLSTATUS=A, FBIZDATE=2026-01-05 00:00:00\n[sql] 1 rows"));
        // Each qty is doubled by the formula row: SO-1 gives bolt 10 to 20 and nut 5 to 10, and
        // SO-2 gives bolt 3 to 6. All three rows sit on the one merged bill.
        assertTrue(run("sql select FMaterial, FQty from T_DEMO_TGTBILLENTRY order by FSeq")
                .contains("FMATERIAL=bolt, FQTY=20.0000000000\n  FMATERIAL=nut, FQTY=10.0000000000\n  FMATERIAL=bolt, FQTY=6.0000000000"));
    }

    @Test
    void reportOpensTheTargetBillsOnTheTargetSiteAndDropsItsResultOnClose() {
        // Moving SO-2 to another bizdate breaks the grouping, so this push makes two target bills.
        run("click btnsave", "close", "list demo_srcbill", "sql update T_DEMO_SRCBILL set FBizdate = '2026-01-07 00:00:00' where FID = 102");
        push("0,1");
        // The link button answers with the lookup URL on the target site rather than opening a
        // view.
        String url = run("click looktargetbill");
        assertTrue(url.contains("?formId=bos_ctbotp_lookbill&billFormId=demo_tgtbill&accountId=200&customParams="));
        // 13 is the length of "customParams=", so params is the id list that follows it.
        String params = url.substring(url.indexOf("customParams=") + 13).trim();
        run("close");
        // Closing the report page must also drop the stored operation result from the list view
        // below it.
        assertFalse(top().describe().contains("CtConvertOperationResult"));
        // With both target ids the lookup form shows a list of target bills.
        assertTrue(run("tenant t2 200", "open bos_ctbotp_lookbill " + params).contains("list of demo_tgtbill"));
        // The regex drops the last id, so "[7,8]" becomes "[7]". A single id makes the lookup open
        // that bill directly, and its id must be the one left.
        String one = params.replaceAll(",\\d+]", "]");
        run("close", "close", "open bos_ctbotp_lookbill " + one);
        assertTrue(one.contains("[" + top().getModel().getValue("id") + "]"));
    }

    @Test
    void pushingAgainIsCaughtByTheCheck() {
        run("click btnsave", "close", "list demo_srcbill");
        push("0,1");
        // Both views are closed first, so the refusal below comes from the push check and not from
        // bills still held by a report page.
        run("close", "close", "list demo_srcbill");
        push("0,1");
        assertTrue(top().describe().contains("reportmessage=单据已经推送过目标单据，不能重复推送。"));
    }

    @Test
    void reverseSyncWritesTheTargetsChangeBackThroughTheLinks() {
        run("click btnsave", "close", "list demo_srcbill", "sql update T_DEMO_SRCBILL set FBizdate = '2026-01-07 00:00:00' where FID = 102");
        push("0,1");
        // FSeq = 1 matches the first entry row of both target bills, and both were bolt rows.
        run("close", "close", "tenant t2 200", "sql update T_DEMO_TGTBILLENTRY set FMaterial = 'bolt M8' where FSeq = 1",
                "sql update T_DEMO_TGTBILL set FBizdate = '2026-02-01 00:00:00'", "list demo_tgtbill", "select 0,1", "op ctpush");
        // Pushing from the target list turns the dialog into a reverse sync, with sync type "1".
        assertEquals("1", top().getModel().getValue("fsynctype"));
        assertTrue(run("click btnok").contains("成功 2 张"));
        run("tenant t1 100");
        // Source bill 101 takes the target's new bizdate through the bill link.
        assertTrue(run("sql select FBizdate from T_DEMO_SRCBILL where FID = 101").contains("2026-02-01"));
        // Entries 1011 and 1021 were the sources of the two edited target rows, so both change.
        // Nut entry 1012 keeps its value.
        assertTrue(run("sql select FMaterial from T_DEMO_SRCBILLENTRY order by FEntryID").contains("bolt M8\n  FMATERIAL=nut\n  FMATERIAL=bolt M8"));
    }

    @Test
    void aHeldBillIsRefusedUntilThePageThatPushedItIsReleased() {
        run("click btnsave", "close", "list demo_srcbill");
        // SO-3 fails the condition, but its report page stays open and keeps it held.
        push("2");
        // Auditing SO-3 makes it pass the condition, so only the hold can refuse the second push.
        run("close", "sql update T_DEMO_SRCBILL set FBillstatus = 'C' where FID = 103");
        push("2");
        assertTrue(top().describe().contains("reportmessage=单据正在被下推，其下推结果释放前不能再次下推。"));
        // Closing the report page and the dialog releases the hold, so the third push succeeds.
        run("close", "close", "list demo_srcbill");
        assertTrue(push("2").contains("成功 1 张"));
    }

    @Test
    void aConditionMadeInTheEditorDecidesWhichBillsArePushed() {
        // FCustomer = FID - 90 gives 101 customer 11, 102 customer 12 and 103 customer 13. The
        // condition built in the filter editor asks for status 'C' and the customer picked from
        // row 0 of the base-data picker.
        run("sql insert into T_DEMO_CUSTOMER (FID, FNumber, FName) values (11, 'C1', 'Acme'), (12, 'C2', 'Globex')",
                "sql update T_DEMO_SRCBILL set FCustomer = FID - 90", "click frunconditiondesc", "set ffiltergrid {\"filterRow\":[{\"fieldName\":"
                        + "\"billstatus\",\"compareType\":\"=\",\"value\":[{\"value\":\"C\"}]},{\"fieldName\":\"customer\",\"compareType\":\"in\"}]}",
                "click ffiltergrid", "select 0", "click btnok", "click btnok", "click btnsave", "close", "list demo_srcbill");
        // Only SO-1 matches both terms, so one bill passes and two fail.
        assertTrue(push("0,1,2").contains("成功 1 张，失败 2 张"));
        // Report row 0 is SO-1 with pushstatus 0, the success status.
        assertTrue(top().describe().contains("[0] {srcbillno=SO-1, pushstatus=0}"));
    }

    @Test
    void aPushThatEndsInAnErrorFreesItsBills() {
        // A run condition that cannot be parsed makes the push end in an error.
        run("set fruncondition {\"expression\":\"billstatus = (C) AND x\"}", "click btnsave", "close", "list demo_srcbill");
        assertTrue(push("0").contains("parsing error"));
        run("close", "close", "list demo_srcbill");
        // The second push reports the same parse error and not the held-bill message, so the
        // failed push released its bill.
        assertTrue(push("0").contains("parsing error"));
    }

    @Test
    void theAdvancedFilterLeavesOutARowAndABillWithNoRowLeft() {
        // Row 0's advanced filter drops every entry row whose material is bolt.
        run("set advfilterenable true 0", "row adv_filter 0", "click filterexprdesc", "set ffiltergrid {\"filterRow\":[{\"fieldName\":"
                + "\"material\",\"compareType\":\"<>\",\"value\":[{\"value\":\"bolt\"}]}]}", "click btnok", "click btnsave", "close",
                "list demo_srcbill");
        // SO-1 keeps its nut row and is pushed. SO-2 has only a bolt row, so with no row left it
        // fails like a bill that fails the run condition.
        assertTrue(push("0,1").contains("成功 1 张，失败 1 张"));
        assertTrue(top().describe().contains("[1] {srcbillno=SO-2, pushstatus=1, reportmessage=单据不满足转换规则的执行条件。}"));
        // Only the nut row reaches the target.
        assertTrue(run("tenant t2 200", "sql select FMaterial from T_DEMO_TGTBILLENTRY").contains("FMATERIAL=nut\n[sql] 1 rows"));
    }

    @Test
    void aPushCopiesTheAttachmentsOfTheMappedPanelToTheTargetBill() {
        // One attachment on bill 101's attachment panel, plus a mapping of that panel on row 0 of
        // the attachment policy.
        run("sql insert into T_BAS_Attachment (FID, FBilltype, FInterid, FAttachmentpanel, FName, FUrl) values "
                + "(1, 'demo_srcbill', '101', 'attachmentpanel', 'drawing.pdf', 'http://127.0.0.1/files/drawing.pdf')",
                "set sourceattachmentpanel attachmentpanel 0", "click btnsave", "close", "list demo_srcbill");
        push("0");
        // The source tenant logs one attachment sync with status 1.
        assertTrue(run("sql select FStatus from T_CTBOTP_AttSyncLog").contains("FSTATUS=1\n[sql] 1 rows"));
        assertTrue(run("tenant t2 200", "sql select FBilltype, FAttachmentpanel, FName from T_BAS_Attachment")
                .contains("FBILLTYPE=demo_tgtbill, FATTACHMENTPANEL=attachmentpanel, FNAME=drawing.pdf"));
    }

    @Test
    void theRulesPluginsRunDuringThePush() {
        // Two plug-in rows are added through the designer and saved with the rule.
        run("click btnaddplug", "return {\"ClassName\":\"kd.bos.form.plugin.ctbotp.CtSavePlugin\",\"Enabled\":true}",
                "click btnaddplug", "return {\"ClassName\":\"kd.bos.form.plugin.ctbotp.test.CtLookUpDownTestPlugin\",\"Enabled\":true}",
                "click btnsave", "close", "list demo_srcbill");
        // System.err is swapped for a buffer only around the push. It is restored in finally, and
        // the log property cleared, so a failed assertion leaves neither in place for later tests.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The ctbotp.log property makes the plug-ins and calls write their trace lines to
        // System.err.
        System.setProperty("ctbotp.log", "true");
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            assertTrue(push("0").contains("成功 1 张"));
        } finally {
            System.setErr(err);
            System.clearProperty("ctbotp.log");
        }
        String lines = log.toString(StandardCharsets.UTF_8);
        // The trace must show both plug-ins' events, the entry lookup call on the dev tenant, and
        // the link writing.
        assertTrue(lines.contains("CtLookUpDownTestPlugin: ctAfterConvert") && lines.contains("GETCTENTRYLKUP at tenant_devcore_dev")
                && lines.contains("addCtBillLinks qcc_purorder") && lines.contains("CtSavePlugin: beforeFieldMapping"));
    }

    @Test
    void aBackgroundPushShowsItsReportWhenAsked() {
        run("click btnsave", "close", "list demo_srcbill");
        // Background option 2 with the report turned off makes the push answer with a summary
        // line.
        assertTrue(push("0", "set backgroundoption 2", "set showreport false").contains("下推完成：选择了 1 张单据，成功 1 张。"));
        // When the report is left on, the background push opens the convert report form.
        assertTrue(push("1", "set backgroundoption 2").contains("opened ct_botp_convertreport"));
    }

    @Test
    void eachConvertTypeMergesRowsBySumAndWritesLinksAndLogsOnBothSides() {
        run("click btnsave", "close");
        // The rule is changed through the metadata API, bypassing the designer form; get(0) is R1,
        // the rule just saved for this bill pair.
        CtConvertRuleMetadata rule = CtConvertMetaServiceHelper.loadMetas("demo_srcbill", "demo_tgtbill").get(0);
        // Removing the run condition lets SO-3, status 'A', be pushed too.
        rule.getRuleElement().setCtCRCondition(null);
        // Grouping mode 2, by the material field, merges entry rows that share a material.
        rule.getRuleElement().getCtGroupByPolicy().setCtGroupByMode2(CtGroupByMode.GroupByField);
        rule.getRuleElement().getCtGroupByPolicy().setGroupByField2("material");
        // First condition item: for SO-3 only, a constant 'C'.
        CtCRValByCondition big = new CtCRValByCondition();
        big.setCtCRCondition(new CtCRCondition());
        big.getCtCRCondition().setExpression("billno == 'SO-3'");
        big.setFormula(new CRFormula());
        big.getFormula().setExpression("C");
        big.setIfconstant(1);
        // Default item, used when no other condition holds. Here it gives 'saved', since every
        // bill has a bizdate.
        CtCRValByCondition other = new CtCRValByCondition();
        other.setSelectType(CtCRValByConditionType.Default);
        other.setFormula(new CRFormula());
        other.getFormula().setExpression("IIF(bizdate == null, 'A', 'saved')");
        // billstatus becomes a value-by-condition field holding both items in order, and qty is
        // summed when rows merge.
        for (CtFieldMapItem item : rule.getRuleElement().getCtFieldMapPolicy().getCtFieldMapItems()) {
            if ("billstatus".equals(item.getTargetFieldKey())) {
                item.setCtFieldConvertType(CtFieldConvertType.ByCondition);
                item.setValByConditions(new CtCRValByConditions());
                item.getValByConditions().getItems().addAll(List.of(big, other));
            } else if ("qty".equals(item.getTargetFieldKey())) {
                item.setCtFieldSumType(CtFieldSumType.Sum);
            }
        }
        CtConvertMetaServiceHelper.save(rule);
        CtPushArgs args = new CtPushArgs();
        args.setSourceEntityNumber("demo_srcbill");
        args.setTargetEntityNumber("demo_tgtbill");
        args.settTenantCode("t2");
        args.settAccountId("200");
        // All three source bills are pushed by id, with no entry ids given.
        args.setSelectedRows(List.of(new ListSelectedRow(101L, null), new ListSelectedRow(102L, null), new ListSelectedRow(103L, null)));
        CtConvertOperationResult result = CtConvertServiceHelper.ctPush(args);
        assertEquals(List.of(101L, 102L, 103L), result.getReporter().getSuccessIds());
        // Source-side sync log in t1, one row per source bill, each with status S.
        assertTrue(run("sql select FSbillid, FStatus from T_CTBOTP_SSyncLog order by FSbillid").contains("FSBILLID=103, FSTATUS=S"));
        run("tenant t2 200");
        // SO-1 and SO-2 still merge by bizdate into SO-1 with 'saved', and SO-3 gets 'C' from the
        // first item.
        assertTrue(run(TARGETS).contains("FBILLNO=SO-1, FBILLSTATUS=saved, FBIZDATE=2026-01-05 00:00:00\n  FBILLNO=SO-3, FBILLSTATUS=C,"));
        // Sums of doubled qtys: bolt is 10*2 + 3*2 = 26, nut 5*2 = 10 and washer 7*2 = 14, listed
        // by ascending qty.
        assertTrue(run("sql select FMaterial, FQty from T_DEMO_TGTBILLENTRY order by FQty").contains("FMATERIAL=nut, FQTY=10.0000000000\n"
                + "  FMATERIAL=washer, FQTY=14.0000000000\n  FMATERIAL=bolt, FQTY=26.0000000000"));
        assertTrue(run("sql select FSbillid, FStatus from T_CTBOTP_BillLk order by FSbillid").contains("FSBILLID=103, FSTATUS=A"));
        // The target's tracker table holds 7 rows after this push.
        assertTrue(run("sql select count(*) c from T_DEMO_TGTBILL_cttc").contains("C=7"));
        // Target-side sync log in t2, with status S for bill 101.
        assertTrue(run("sql select FSbillid, FStatus from T_CTBOTP_TSyncLog order by FSbillid").contains("FSBILLID=101, FSTATUS=S"));
    }
}
