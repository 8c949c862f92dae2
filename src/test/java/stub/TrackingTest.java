/*
 * Pushes bills from t1 to t2 in setup, then tests the tracking lists, sync logs, remote bill form,
 * attachment retry, event config form and event handler. In t2, a check constraint refuses target
 * bills numbered SO-2 or SO-4. In t1, setup defines path P1 and rule R1, which copies billno,
 * material and qty and only runs on bills with status C. It then pushes SO-1 alone, and SO-2 and
 * SO-4 together as a second push. SO-1 therefore succeeds and the other two fail in one job. Setup
 * ends on t1, and config holds the event settings that name that rule.
 */
package stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The tracking lists, sync logs, remote bill view, attachment sync and business-event conversion after pushes from t1 to t2. */
class TrackingTest extends RunnerTest {
    /**
     * Opens the downstream tracking list of whichever tenant is current.
     */
    private static final String DOWN = "list bos_ctbotp_trackdown";
    /**
     * JSON of the target tenant, account, bill, rule id and sync type, used both as the event
     * form's stored config and as the handler's argument.
     */
    private String config;

    @BeforeEach
    void twoPushesOneRefused() throws Exception {
        String tenants = "sql insert into T_CTBOTP_Tenant (FID, FNumber, FName, FTenantid, FAccountid, FUrl) values (1, 'T1', 'one', 't1', '100', "
                + "'http://127.0.0.1:#'), (2, 'T2', 'two', 't2', '200', 'http://127.0.0.1:#')";
        tenants = tenants.replace("#", String.valueOf(TenantServer.start()));
        String app = "sql insert into T_META_BIZAPP (FID, FNumber, FType) values ('A1', 'demo', '0')";
        // The REFUSED constraint makes t2 reject saves of SO-2 and SO-4, which is where the failed
        // logs in later tests come from.
        run("tenant t2 200", app, tenants, "list demo_tgtbill", "close",
                "sql alter table T_DEMO_TGTBILL add constraint REFUSED check (FBillno not in ('SO-2', 'SO-4'))", "tenant t1 100", app, tenants,
                "sql insert into T_CTBOTP_TenantPath (FID, FNumber, FSourcetenant, FTargettenant) values (9, 'P1', 1, 2)",
                "sql insert into T_DEMO_SRCBILL (FID, FBillno, FBillstatus) values (101, 'SO-1', 'C'), (102, 'SO-2', 'C'), (103, 'SO-3', 'A'), (104, 'SO-4', 'C')",
                "sql insert into T_DEMO_SRCBILLENTRY (FEntryID, FID, FSeq, FMaterial, FQty) values (1011, 101, 1, 'bolt', 10), (1021, 102, 1, 'nut', 3)",
                "open ct_botp_convertrule {\"sourceInfo\":{\"SourceBill\":\"demo_srcbill\"},\"targetInfo\":{\"TargetBill\":\"demo_tgtbill\"},"
                        + "\"tenantPathNumber\":\"P1\"}",
                "set fname R1", "set fenabled true", "set ftargetentrykey entryentity", "set fsourceentrykey entryentity",
                "set fsourcefield billno 0", "set fsourcefield material 4", "set fsourcefield qty 5",
                "set fruncondition {\"expression\":\"billstatus == 'C'\",\"exprDesc\":\"audited\"}", "click btnsave", "close",
                "list demo_srcbill", "select 0", "op ctpush", "click btnok", "close", "close",
                "list demo_srcbill", "select 1,3", "op ctpush", "click btnok", "close", "close");
        // The rule id is read from the first rule saved for this source and target pair, the rule
        // made just above.
        config = "{\"targettenant\":\"t2\",\"targetdatacenter\":\"200\",\"targetbill\":\"demo_tgtbill\",\"convertrule\":\""
                + CtConvertMetaServiceHelper.loadMetas("demo_srcbill", "demo_tgtbill").get(0).getId() + "\",\"syntype\":\"0\"}";
    }

    @AfterEach
    void closeViewsAndStopServer() {
        // Clearing the property and closing every open form keeps one test's state out of the
        // next.
        System.clearProperty("KEY_CTBOTP_LOOK_USE_CUSFORM");
        while (top() != null) {
            run("close");
        }
        TenantServer.stop();
    }

    /** The row of the list (on top) whose field has the value. */
    private int row(String field, String value) {
        for (int i = 0; i < ((ListView) top()).getRows().size(); i++) {
            if (value.equals(((ListView) top()).getRows().get(i).getString(field))) {
                return i;
            }
        }
        throw new AssertionError("no row " + field + "=" + value);
    }

    private String targetId(String billno) {
        // Switches to t2 for the query and back to t1, so callers stay on the source tenant.
        String printed = run("tenant t2 200", "sql select FID from T_DEMO_TGTBILL where FBillno = '" + billno + "'", "tenant t1 100");
        // Takes the text between the first "FID=" and the following newline of the printed result.
        return printed.substring(printed.indexOf("FID=") + 4, printed.indexOf("\n", printed.indexOf("FID=")));
    }

    @Test
    void theTrackingListsOpenTheLinkedBillsHereOrOnTheirSite() {
        run(DOWN);
        // Without the custom-form property, the link prints a lookup URL on the target's site
        // carrying the target bill id and account 200.
        assertTrue(run("link tbillno " + row("sbillno", "SO-1")).contains("[url] http://127.0.0.1:" + TenantServer.port()
                + "?formId=bos_ctbotp_lookuptracker&billFormId=demo_tgtbill&billId=" + targetId("SO-1") + "&accountId=200"));
        System.setProperty("KEY_CTBOTP_LOOK_USE_CUSFORM", "true");
        // With the property set, the same link opens the remote bill form here instead.
        assertTrue(run("link tbillno " + row("sbillno", "SO-1")).contains("opened ct_botp_bill"));
        run("close", "close", "list demo_srcbill", "select 0,1", "op cttrackdown");
        run("select " + row("sbillno", "SO-2"));
        // SO-2's push failed, so viewing its row gives the no-target-bill tip and opens nothing.
        assertTrue(run("click bar_view").contains("tip: 同步转换失败，未生成目标单。"));
        run("select " + row("sbillno", "SO-1"));
        assertTrue(run("click bar_view").contains("opened ct_botp_bill"));
        run("close", "close", "close", "tenant t2 200", "list bos_ctbotp_trackup");
        // On t2's upstream list, the SO-1 link opens the source bill, whose billno field is SO-1.
        assertTrue(run("link sbillno " + row("sbillno", "SO-1")).contains("opened ct_botp_bill"));
        assertEquals("SO-1", top().getModel().getValue("billno"));
        System.clearProperty("KEY_CTBOTP_LOOK_USE_CUSFORM");
        run("close");
        // Once the property is cleared, the failed SO-2 row links to the source site's lookup with
        // bill 102 and account 100.
        assertTrue(run("link sbillno " + row("sbillno", "SO-2")).contains("lookuptracker&billFormId=demo_srcbill&billId=102&accountId=100"));
    }

    @Test
    void aTargetBillDeletedOnItsTenantIsNotOpened() {
        // Deleting SO-1's target bill in t2 makes the link from t1 report that the data no longer
        // exists.
        run("tenant t2 200", "list demo_tgtbill", "select 0", "op delete", "close", "tenant t1 100", DOWN);
        assertTrue(run("link tbillno " + row("sbillno", "SO-1")).contains("tip: 数据在系统中不存在，可能已经被删除。"));
    }

    @Test
    void updateStatusIsRefusedOnASucceededRowAndAsksTheTargetForAFailedOne() {
        run(DOWN);
        run("select " + row("sbillno", "SO-1") + "," + row("sbillno", "SO-2"));
        // A selection that includes a succeeded row is refused as a whole.
        assertTrue(run("click updatestatus").contains("tip: 状态为同步成功的记录不需要再更新状态。"));
        run("select " + row("sbillno", "SO-2"));
        assertTrue(run("click updatestatus").contains("success: 更新状态成功。"));
        // The target still refuses SO-2, so the log stays F with its count at 1 and the constraint
        // error as its message.
        assertTrue(run("sql select FStatus, FUpdatestatuscount, FMessage from T_CTBOTP_SSyncLog where FSbillno = 'SO-2'")
                .contains("FSTATUS=F, FUPDATESTATUSCOUNT=1, FMESSAGE=Check constraint violation: \"REFUSED"));
    }

    @Test
    void retryIsRefusedAcrossRootJobsOrOnSucceededRowsAndPushesTheFailedRowAgain() {
        run(DOWN);
        run("select " + row("sbillno", "SO-1") + "," + row("sbillno", "SO-2"));
        // SO-1 and SO-2 came from separate pushes, so they have different root jobs and the retry
        // is refused.
        assertTrue(run("click try").contains("tip: 请选择同一任务标识的记录进行重试。"));
        run("select " + row("sbillno", "SO-1"));
        assertTrue(run("click try").contains("tip: 只有同步失败的记录才能重试。"));
        run("tenant t2 200", "sql alter table T_DEMO_TGTBILL drop constraint REFUSED", "tenant t1 100");
        run("select " + row("sbillno", "SO-2"));
        // After the constraint is dropped, SO-2 goes through, and its new successful log records
        // source operation 2.
        assertTrue(run("click try").contains("选择了 1 张单据下推，成功 1 张"));
        assertTrue(run("sql select FSourceoperate from T_CTBOTP_SSyncLog where FSbillno = 'SO-2' and FStatus = 'S'").contains("FSOURCEOPERATE=2"));
    }

    @Test
    void theRemoteBillShowsTheTargetsBillReadOnly() {
        run("open ct_botp_bill {\"billId\":" + targetId("SO-1") + ",\"billNumber\":\"demo_tgtbill\",\"tenantCode\":\"t2\",\"accountId\":\"200\"}");
        String shown = top().describe();
        // The form shows the target's header fields, with one entry row copied from SO-1's bolt
        // line, as text.
        assertTrue(shown.contains("fields: billno=SO-1 billstatus=null bizdate=null customer=null\nentry entryentity0: 1 rows\n"
                + "  [0] {material=bolt, qty=10.0000000000, seq=1}"), shown);
        assertTrue(shown.contains("panel fs_baseinfo: [billno, billstatus, bizdate, customer]\ngrid entryentity0: [material, qty, seq]")
                && shown.contains("entryentity1.visible=false") && shown.contains("setFormStatus=2"));
    }

    @Test
    void retrySyncRunsTheAttachmentSyncOfTheSelectedLogsAgain() {
        // Log 11 targets the existing SO-1 bill on t2/200; log 12 targets account 999, which has
        // no tenant row.
        run("list bos_attachment", "close", "list bos_ctbotp_attsynclog", "close",
                "sql insert into T_BAS_Attachment (FID, FBilltype, FInterid, FAttachmentpanel, FName, FUrl) values "
                        + "(1, 'demo_srcbill', '101', 'attachmentpanel', 'drawing.pdf', 'http://127.0.0.1/files/drawing.pdf')",
                "sql insert into T_CTBOTP_AttSyncLog (FID, FSentitykey, FSbillid, FSattachmentpanel, FTtenantcode, FTaccountid, FTentitykey, "
                        + "FTbillid, FTattachmentpanel, FStatus) values (11, 'demo_srcbill', 101, 'attachmentpanel', 't2', '200', 'demo_tgtbill', "
                        + targetId("SO-1") + ", 'attachmentpanel', '2'), (12, 'demo_srcbill', 101, 'attachmentpanel', 't2', '999', 'demo_tgtbill', 1, "
                        + "'attachmentpanel', '2')", "list bos_ctbotp_attsynclog");
        assertTrue(run("click retrysync").contains("tip: 请选择数据。"));
        run("select 0,1");
        assertTrue(run("click retrysync").contains("success: 同步任务已提交，实际同步时间以“上次重试时间”为准。\n[list] bos_ctbotp_attsynclog: 2 rows"));
        // Log 11 ends with status 1 and no message; log 12 keeps status 2 with a message that
        // t2:999 has no address configured.
        assertTrue(run("sql select FID, FStatus, FMessage from T_CTBOTP_AttSyncLog order by FID")
                .contains("FID=11, FSTATUS=1, FMESSAGE=null\n  FID=12, FSTATUS=2, FMESSAGE=租户t2:999没有配置地址。"));
        String again = run("select 0,1", "click retrysync");
        // Log 11 has already succeeded, so it draws a tip, while log 12 is still submitted again.
        assertTrue(again.contains("tip: 同步成功的记录，无需重复同步。") && again.contains("success: 同步任务已提交"));
        // The attachment reached t2 under the target bill type, with its file name kept.
        assertTrue(run("tenant t2 200", "sql select FBilltype, FName from T_BAS_Attachment").contains("FBILLTYPE=demo_tgtbill, FNAME=drawing.pdf"));
    }

    @Test
    void theEventConfigShowsTheSavedConfigCascadesAndReturnsIt() {
        // The config is passed as a JSON string inside the JSON argument, hence the second
        // encoding.
        run("open ct_botp_evtconfig {\"entityNumber\":\"demo_srcbill\",\"config\":" + com.alibaba.fastjson.JSON.toJSONString(config) + "}");
        assertTrue(top().describe().contains("fields: syntype=0 targettenant=t2 targetdatacenter=200 targetbill=demo_tgtbill convertrule=1"));
        run("set syntype 1");
        // Switching sync type clears the chosen rule, and switching to unknown tenant t9 clears
        // the target bill.
        assertEquals("", top().getModel().getValue("convertrule"));
        run("set syntype 0", "set targettenant t9");
        assertEquals("", top().getModel().getValue("targetbill"));
        run("set targettenant t2");
        assertTrue(run("click btnok").contains("returned {targetdatacenter=200, targettenant=t2, syntype=0, convertrule=1"));
    }

    @Test
    void anEntityEventPushesItsBillsAndThrowsWhenNoBillIsMade() {
        String handler = "event kd.bos.form.plugin.ctbotp.evt.ExecuteDataConvertHandler demo_srcbill ";
        // The handler returns null once it has pushed 101 and 102 in one root job with source
        // operation 1; with SO-1 from setup, t2 then holds two target bills.
        assertTrue(run(handler + "101,102 " + config).contains("returned null"));
        assertTrue(run("sql select count(distinct FRootjobid) j, count(*) c from T_CTBOTP_SSyncLog where FSourceoperate = '1'").contains("J=1, C=2"));
        assertTrue(run("tenant t2 200", "sql select count(*) c from T_DEMO_TGTBILL").contains("C=2"));
        // Bill 103 has status A and fails the rule's condition, so no bill is made and the handler
        // throws the all-failed business exception.
        assertTrue(run("tenant t1 100", handler + "103 " + config).contains("[error] kd.bos.exception.KDBizException: 选择了 1 张单据下推，全部失败；"));
    }

    @Test
    void failedRowsOfOneRootJobAreRetriedTogether() {
        run("tenant t2 200", "sql alter table T_DEMO_TGTBILL drop constraint REFUSED", "tenant t1 100", DOWN);
        run("select " + row("sbillno", "SO-2") + "," + row("sbillno", "SO-4"));
        // SO-2 and SO-4 share the second push's root job, so they can be retried together, and
        // both succeed once the constraint is gone.
        assertTrue(run("click try").contains("选择了 2 张单据下推，成功 2 张"));
    }

    @Test
    void aFailedLogTakesTheStatusTheTargetAnswers() {
        // SO-1's log is forced to F even though its target bill exists in t2.
        run("sql update T_CTBOTP_SSyncLog set FStatus = 'F' where FSbillno = 'SO-1'", DOWN);
        run("select " + row("sbillno", "SO-1"), "click updatestatus");
        // The target answers with success, so the log takes S and the target bill number, and its
        // count goes to 1.
        assertTrue(run("sql select FStatus, FTbillno, FUpdatestatuscount from T_CTBOTP_SSyncLog where FSbillno = 'SO-1'")
                .contains("FSTATUS=S, FTBILLNO=SO-1, FUPDATESTATUSCOUNT=1"));
    }
}
