/*
 * Runs the scheduled tasks with the runner's task command and checks the rows they change. Setup
 * writes the same two tenant rows, pointing at the local tenant server, into both t1's and t2's
 * databases. It then adds target bills 901 and 902 in t2 and ends on tenant t2. Bill ids 903 to
 * 905 are never inserted, so they act as target bills that are gone. The task helper turns on
 * ctbotp.log and captures System.err while the task runs, so tests can assert on its log lines.
 */
package stub;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The scheduled tasks, run with the runner's "task" command in the tenant t2 (target) or t1 (source). */
class ScheduleTaskTest extends RunnerTest {
    /**
     * Tests finish this column list with the time and status columns they need before appending
     * values.
     */
    private static final String LINKS = "sql insert into T_CTBOTP_BillLk (FID, FTtenantcode, FTaccountid, FTentitykey, FTbillid, ";

    @BeforeEach
    void tenants() throws Exception {
        String tenants = "sql insert into T_CTBOTP_Tenant (FID, FNumber, FName, FTenantid, FAccountid, FUrl) values (1, 'T1', 'one', 't1', "
                + "'100', 'http://127.0.0.1:#'), (2, 'T2', 'two', 't2', '200', 'http://127.0.0.1:#')";
        // The "#" placeholder becomes the started server's port, so both tenant rows share one
        // URL.
        tenants = tenants.replace("#", String.valueOf(TenantServer.start()));
        run("tenant t1 100", tenants, "tenant t2 200", tenants,
                "sql insert into T_DEMO_TGTBILL (FID, FBillno) values (901, 'SO-1'), (902, 'SO-2')");
    }

    @AfterEach
    void stopServer() {
        TenantServer.stop();
    }

    /** Runs the task with the log on and returns the log. */
    private String task(String line) {
        // Kept so that the finally block can put the console stream back.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setProperty("ctbotp.log", "true");
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            // The runner echoes a "[task]" line with the class name; requiring it makes a task
            // that did not run fail here.
            assertTrue(run("task kd.bos.schedule." + line).contains("[task] kd.bos.schedule."));
        } finally {
            // Both the stream and the property are reset even when the assertion fails, so later
            // tests don't log into this buffer.
            System.setErr(err);
            System.clearProperty("ctbotp.log");
        }
        return log.toString(StandardCharsets.UTF_8);
    }

    @Test
    void onlyFailedLogsDueAndUnderTheLimitAreUpdatedFromTheTarget() {
        String log = "(FID, FStenantcode, FSaccountid, FSentitykey, FSbillid, FTtenantcode, FTaccountid, FTentitykey, FTbillid, FStatus, "
                + "FCreatetime, FUpdatetime, FUpdatestatuscount) values ";
        // These target-side logs are written in t2; bill 902 exists there, so log 11 is the only
        // successful answer, and 904 and 905 never exist.
        run("sql insert into T_CTBOTP_TSyncLog " + log + "(11, 't1', '100', 'demo_srcbill', 102, 't2', '200', 'demo_tgtbill', 902, 'S', NOW(), "
                + "null, 0), (12, 't1', '100', 'demo_srcbill', 104, 't2', '200', 'demo_tgtbill', 904, 'S', NOW(), null, 0), (13, 't1', '100', "
                + "'demo_srcbill', 105, 't2', '200', 'demo_tgtbill', 905, 'S', NOW(), null, 0)", "tenant t1 100");
        // Values after FID: source bill id, status, update-time expression and update count; the
        // target bill id starts at 0.
        String row = "'t1', '100', 'demo_srcbill', %d, 't2', '200', 'demo_tgtbill', 0, '%s', NOW(), %s, %d)";
        run("sql insert into T_CTBOTP_SSyncLog " + log + String.join(", ", "(1, " + String.format(row, 101, "S", "null", 0),
                "(2, " + String.format(row, 102, "F", "DATEADD('HOUR', -4, NOW())", 1), "(3, " + String.format(row, 103, "F", "null", 0),
                "(4, " + String.format(row, 104, "F", "DATEADD('HOUR', -1, NOW())", 1),
                "(5, " + String.format(row, 105, "F", "DATEADD('HOUR', -4, NOW())", 3)));
        String lines = task("UpdateCtSSyncLogResultTask {\"BATCH_COUNT\":1}");
        // BATCH_COUNT 1 with a second batch but no third means exactly two logs were picked: log 2
        // (failed, updated four hours ago, count 1) and log 3 (failed, never updated).
        assertTrue(lines.contains("batchIndex： 2 ，curBatchSize： 1") && !lines.contains("batchIndex： 3"));
        String logs = run("sql select FID, FTbillid, FStatus, FUpdatestatuscount from T_CTBOTP_SSyncLog order by FID");
        // Log 2 takes the target's S and bill 902, and its count goes from 1 to 2. Log 3 finds no
        // target log, so it stays F with its count raised to 1. Log 4 was updated an hour ago and
        // log 5 already has count 3, so neither is touched.
        assertTrue(logs.contains("FID=1, FTBILLID=0, FSTATUS=S, FUPDATESTATUSCOUNT=0\n  FID=2, FTBILLID=902, FSTATUS=S, FUPDATESTATUSCOUNT=2\n"
                + "  FID=3, FTBILLID=0, FSTATUS=F, FUPDATESTATUSCOUNT=1\n  FID=4, FTBILLID=0, FSTATUS=F, FUPDATESTATUSCOUNT=1\n"
                + "  FID=5, FTBILLID=0, FSTATUS=F, FUPDATESTATUSCOUNT=3"), logs);
    }

    @Test
    void routesOfTheTrackedBillPairsAreRecordedHereAndOnEachSourceTenant() {
        String rule = "sql insert into T_CTBOTP_ConvertRule (FID, FSourcetenant, FSourcedatacenter, FSourceentitynumber, FTargettenant, "
                + "FTargetdatacenter, FTargetentitynumber) values ";
        String columns = " (FSTenantCode VARCHAR(20), FSAccountId VARCHAR(20), FSEntityKey VARCHAR(50), FSBillId BIGINT, FTTenantCode VARCHAR(20),"
                + " FTAccountId VARCHAR(20), FTEntityKey VARCHAR(50), FTBillId BIGINT)";
        // Rule r1 tracks demo_srcbill to demo_tgtbill and r2 the reverse; the tracking tables
        // carry a duplicate pair 101 to 901, a pair from the unknown tenant t3, and one row in the
        // demo_srcbill table.
        run(rule + "('r1', 't1', '100', 'demo_srcbill', 't2', '200', 'demo_tgtbill'), ('r2', 't2', '200', 'demo_tgtbill', 't1', '100', 'demo_srcbill')",
                "sql create table T_DEMO_TGTBILL_cttc" + columns, "sql create table T_DEMO_SRCBILL_cttc" + columns,
                "sql insert into T_DEMO_TGTBILL_cttc values ('t1', '100', 'demo_srcbill', 101, 't2', '200', 'demo_tgtbill', 901), ('t1', '100', "
                        + "'demo_srcbill', 101, 't2', '200', 'demo_tgtbill', 901), ('t1', '100', 'demo_srcbill', 102, 't2', '200', 'demo_tgtbill', 902),"
                        + " ('t3', '300', 'demo_srcbill', 103, 't2', '200', 'demo_tgtbill', 903)",
                "sql insert into T_DEMO_SRCBILL_cttc values ('t1', '100', 'demo_tgtbill', 801, 't2', '200', 'demo_srcbill', 701)");
        task("AddSyncRouteTask");
        String routes = "sql select FSTenantCode, FSBillId, FTTenantCode, FTEntityKey, FTBillId from T_CTBOTP_SyncRoute order by FSBillId";
        // In t2 the duplicate collapses into one route, and t3's pair is kept, giving three
        // routes; the demo_srcbill tracking row adds none.
        assertTrue(run(routes).contains("=t1, FSBILLID=101, FTTENANTCODE=t2, FTENTITYKEY=demo_tgtbill, FTBILLID=901\n  FSTENANTCODE=t1, FSBILLID=102, "
                + "FTTENANTCODE=t2, FTENTITYKEY=demo_tgtbill, FTBILLID=902\n  FSTENANTCODE=t3, FSBILLID=103, FTTENANTCODE=t2, FTENTITYKEY=demo_tgtbill, "
                + "FTBILLID=903\n[sql] 3 rows"));
        // On t1, only the two pairs whose source tenant is t1 (101 and 102) are recorded; t3's
        // pair is not.
        assertTrue(run("tenant t1 100", routes).contains("FSBILLID=102, FTTENANTCODE=t2, FTENTITYKEY=demo_tgtbill, FTBILLID=902\n[sql] 2 rows"));
    }

    @Test
    void linksCreatedInTheWindowWhoseTargetBillIsSavedAreConfirmed() {
        // Link 1 is in the window and its bill 901 exists. Link 2 is too recent and link 3 too
        // old. Link 4 points at the missing bill 903. Link 5 already has status C.
        run(LINKS + "FCreatetime, FStatus) values (1, 't2', '200', 'demo_tgtbill', 901, DATEADD('MINUTE', -30, NOW()), 'A'), (2, 't2', '200', "
                + "'demo_tgtbill', 902, DATEADD('MINUTE', -5, NOW()), 'A'), (3, 't2', '200', 'demo_tgtbill', 902, DATEADD('MINUTE', -120, NOW()), 'A'),"
                + " (4, 't2', '200', 'demo_tgtbill', 903, DATEADD('MINUTE', -30, NOW()), 'A'), (5, 't2', '200', 'demo_tgtbill', 902, "
                + "DATEADD('MINUTE', -30, NOW()), 'C')");
        task("BillLkDoStatusATask");
        // Only link 1 moves from A to B.
        assertTrue(run("sql select FID, FStatus from T_CTBOTP_BillLk order by FID").contains("FID=1, FSTATUS=B\n  FID=2, FSTATUS=A\n"
                + "  FID=3, FSTATUS=A\n  FID=4, FSTATUS=A\n  FID=5, FSTATUS=C"));
    }

    @Test
    void linksDeletedInTheWindowWhoseTargetBillIsGoneAreMarkedDeleted() {
        // Link 1's bill 903 is gone and its delete time is in the window. Links 2 and 3 fall
        // outside the window on either side. Link 4's bill 901 still exists.
        run(LINKS + "FDeletetime, FDelstatus) values (1, 't2', '200', 'demo_tgtbill', 903, DATEADD('MINUTE', -30, NOW()), 'B'), (2, 't2', '200', "
                + "'demo_tgtbill', 903, DATEADD('MINUTE', -5, NOW()), 'B'), (3, 't2', '200', 'demo_tgtbill', 903, DATEADD('MINUTE', -120, NOW()), 'B'),"
                + " (4, 't2', '200', 'demo_tgtbill', 901, DATEADD('MINUTE', -30, NOW()), 'B')");
        task("BillLkDoDelStatusBTask");
        assertTrue(run("sql select FID, FDelstatus from T_CTBOTP_BillLk order by FID").contains("FID=1, FDELSTATUS=C\n  FID=2, FDELSTATUS=B\n"
                + "  FID=3, FDELSTATUS=B\n  FID=4, FDELSTATUS=B"));
    }

    /**
     * All three links are in the window; link 1 points at the missing 903, so the first round
     * updates nothing.
     */
    @Test
    void theRoundLimitStopsTheTaskAndEachRoundGoesOnAfterTheLastLink() {
        String inWindow = "'demo_tgtbill', %d, DATEADD('MINUTE', -30, NOW()), 'A')";
        run(LINKS + "FCreatetime, FStatus) values " + String.join(", ", "(1, 't2', '200', " + String.format(inWindow, 903),
                "(2, 't2', '200', " + String.format(inWindow, 901), "(3, 't2', '200', " + String.format(inWindow, 902)));
        // With one link per round and two rounds, round 1 takes link 1 and round 2 takes link 2
        // (updated), and link 3 is never reached.
        String lines = task("BillLkDoStatusATask {\"batchCount\":1,\"circleNumber\":2}");
        assertTrue(lines.contains("round 2: 1 links, 1 updated") && !lines.contains("round 3"));
        assertTrue(run("sql select FID, FStatus from T_CTBOTP_BillLk order by FID").contains("FID=1, FSTATUS=A\n  FID=2, FSTATUS=B\n  FID=3, FSTATUS=A"));
        // On a rerun without a round limit, links 1 and 3 are the ones still at A, and the log
        // must show no third round.
        assertFalse(task("BillLkDoStatusATask {\"batchCount\":1}").contains("round 3"));
    }
}
