/*
 * Tests the developer actions of the rule list ct_botp_crlist: export to zip, import into another
 * tenant, SVN check-in, git commands and deploy files. rules() points user.home at the test
 * directory, starts the tenant server and seeds tenants t2, t3 and t1. It then creates rules A1,
 * A2 and B through the convert rule editor, moves B to app B1 and leaves the rule list on top.
 * restore() puts user.home back, stops the server and clears the switch properties that tests set,
 * so a switch set in one test does not carry into the next.
 */
package stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import kd.bos.context.RequestContext;
import kd.bos.devportal.plugin.ctbotp.CtBOTPFileUtil;
import kd.bos.metadata.ctbotp.CtMetadataDao;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rules A1 and A2 (app A1; A1 maps the customer to the constant 990001) and B (app B1) of t1, on the rule list ct_botp_crlist. */
class DevportalTest extends RunnerTest {
    /**
     * Lists rule names in name order, so a name restored by a revert shows up in the output.
     */
    private static final String RULES = "sql select FNAME from T_CTBOTP_ConvertRule order by FNAME";
    /**
     * A return command that answers the git login dialog with this JSON. String.format fills in
     * the git URL first and the operation key second. Each triple backslash puts an escaped quote
     * into the command text.
     */
    private static final String LOGIN = "return \"{\\\"username\\\":\\\"dev\\\",\\\"giturl\\\":\\\"%s\\\",\\\"bizappid\\\":\\\"A1\\\","
            + "\\\"gitoperatetype\\\":\\\"botp_cr\\\",\\\"ischecked\\\":false,\\\"gitoperatekey\\\":\\\"%s\\\"}\"";
    /**
     * Holds the real user.home between setup and restore.
     */
    private String home;

    @BeforeEach
    void rules() throws Exception {
        home = System.getProperty("user.home");
        // Export downloads and temporary folders resolve under user.home, so redirecting it keeps
        // them inside dir.
        System.setProperty("user.home", dir.toString());
        String url = "http://127.0.0.1:" + TenantServer.start();
        String app = "sql insert into T_META_BIZAPP (FID, FNumber, FType, FBizcloud) values ('A1', 'demo', '0', 'C1')";
        String cloud = "sql insert into T_META_BIZCLOUD (FID, FNumber) values ('C1', 'scm')";
        // t2 gets only app A1, while t3 and t1 also get cloud C1; t1 comes last, so everything
        // after it runs on t1. The editor saves A1 with its constant mapping when btnnewrule
        // starts A2, and again when A2's btnnewrule starts B, which btnsave stores. B is then
        // moved to app B1, giving the list rules from two apps.
        run("tenant t2 200", app, "tenant t3 300", app, cloud, "tenant t1 100", app, cloud,
                "sql insert into T_CTBOTP_Tenant (FID, FNumber, FTenantid, FAccountid, FUrl) values (1, 'T1', 't1', '100', '" + url
                        + "'), (2, 'T2', 't2', '200', '" + url + "')",
                "sql insert into T_CTBOTP_TenantPath (FID, FNumber, FSourcetenant, FTargettenant) values (9, 'P1', 1, 2)",
                "open ct_botp_convertrule {\"sourceInfo\":{\"SourceBill\":\"demo_srcbill\",\"SourceAppId\":\"A1\"},"
                        + "\"targetInfo\":{\"TargetBill\":\"demo_tgtbill\",\"TargetAppId\":\"A1\"},\"tenantPathNumber\":\"P1\"}",
                "set fname A1", "set fconverttype 3 3", "set ffieldformula {\"expression\":\"990001\"} 3",
                "click btnnewrule", "set fname A2", "click btnnewrule", "set fname B", "click btnsave", "close",
                "sql update T_CTBOTP_ConvertRule set FBizappid = 'B1' where FName = 'B'", "list ct_botp_crlist");
    }

    @AfterEach
    void restore() {
        TenantServer.stop();
        System.setProperty("user.home", home);
        // These are the switches the tests below set; clearing them returns each switch to off.
        List.of("ctbotp.develop", "ctbotp.gitmanage", "ctbotp.deniedrights").forEach(System::clearProperty);
    }

    /** Exports the rows and returns the downloaded zip. */
    private Path export(String rows) {
        // Rows are comma-separated 0-based indexes, for example "0,1".
        String out = run("select " + rows, "click btnexport");
        assertTrue(out.contains("导出成功。"));
        // Takes the text between "(downloaded to " (15 characters) and ".zip)", keeping ".zip"
        // through the +4. For example "(downloaded to /d/r.zip)" gives /d/r.zip.
        return Path.of(out.substring(out.indexOf("(downloaded to ") + 15, out.indexOf(".zip)") + 4));
    }

    private Object rowId(int row) {
        return ((ListView) top()).getRows().get(row).getPkValue();
    }

    @Test
    void exportZipsTheSelectedRulesAndDropsTheTempFolder() throws IOException {
        // Exporting with no row selected only prompts the user to choose rules.
        assertTrue(run("click btnexport").contains("请选择需要导出的规则。"));
        try (ZipFile zip = new ZipFile(export("0,1").toFile())) {
            // Each rule is stored as one entry, metadata/<rule id>.ctcr.
            assertEquals(List.of("metadata/" + rowId(0) + ".ctcr", "metadata/" + rowId(1) + ".ctcr"),
                    zip.stream().map(ZipEntry::getName).sorted().toList());
        }
        // The temporary export folder under the redirected home is left empty once the zip is
        // made.
        assertEquals(0, new File(dir.toFile(), "ACMEDOWNLOAD").list().length);
    }

    @Test
    void importStoresTwoZipsInAnotherTenantAndWarnsOfMissingBaseData() {
        // Rows 0 and 1 are A1 and A2, row 2 is B, so the two zips hold all three rules.
        Path a = export("0,1");
        Path b = export("2");
        run("close", "tenant t3 300", "list ct_botp_crlist", "click btnimport", "upload filepanel " + a, "upload filepanel " + b);
        String out = run("click btnok");
        // Tenant t3 has no customer with id 990001, so the import warns about it but still stores
        // all three rules.
        assertTrue(out.contains("tip: 基础资料【sample customer】不存在id为990001数据；"));
        assertTrue(out.contains("导入成功。") && out.contains("ct_botp_crlist: 3 rows"));
        // With this rights property set, clicking import no longer opens the ctbotp_importfile
        // dialog.
        System.setProperty("ctbotp.deniedrights", "4715a0df000000ac");
        assertFalse(run("click btnimport").contains("ctbotp_importfile"));
    }

    @Test
    void aConditionConstantIsCheckedOnTheTargetBill() {
        // Builds a rule with the bills reversed and a condition constant 9 in row 4, then deletes
        // every rule except the new default-named one so that it is row 0.
        run("close", "open ct_botp_convertrule {\"sourceInfo\":{\"SourceBill\":\"demo_tgtbill\",\"SourceAppId\":\"A1\"},"
                        + "\"targetInfo\":{\"TargetBill\":\"demo_srcbill\",\"TargetAppId\":\"A1\"},\"tenantPathNumber\":\"P1\"}",
                "set fconverttype 2 4", "set ffieldformula {\"items\":[{\"id\":\"c1\",\"ifconstant\":1,\"formula\":{\"expression\":\"9\"}}]} 4",
                "click btnsave", "close", "sql delete from T_CTBOTP_ConvertRule where FName <> '新建转换规则'", "list ct_botp_crlist");
        run("click btnimport", "upload filepanel " + export("0"));
        // The constant is looked up in the currency base data of the target bill, and no currency
        // with id 9 exists.
        assertTrue(run("click btnok").contains("基础资料【sample currency】不存在id为9数据；"));
    }

    @Test
    void svnCheckInCommitsTheRulesOfOneApp() {
        System.setProperty("ctbotp.develop", "true");
        run("close", "list ct_botp_crlist");
        // With only the develop switch on, the SVN check-in button is visible.
        assertEquals("true", top().getStates().get("btncheckin.visible"));
        // Rows 0 and 2 belong to apps A1 and B1, so the check-in is refused.
        assertTrue(run("select 0,2", "click btncheckin").contains("请分开提交，每次只能提交属于一个应用的规则。"));
        List<Object> ids = List.of(rowId(0), rowId(1));
        run("select 0,1", "click btncheckin");
        Map<String, Object> params = top().getFormShowParameter().getCustomParams();
        // The check-in dialog gets the type ctcr, the app A1 and the rule ids as a JSON array
        // string.
        assertEquals(List.of("ctcr", "A1", ids), List.of(params.get("type"), params.get("bizappid"),
                JSONArray.parseArray((String) params.get("ruleids"))));
        Path repo = dir.resolve("svnrepo");
        // The first commit into a fresh repository reports revision r1 and writes each rule to
        // metadata/<id>.ctcr.
        assertTrue(run("set svnurl " + repo, "click btnok").contains("签入成功，版本：r1"));
        assertTrue(Files.exists(repo.resolve("metadata/" + ids.get(1) + ".ctcr")));
        // Rule A1 is deleted after it was selected, so the check-in has no file to write and
        // fails.
        run("select 0", "click btncheckin", "sql delete from T_CTBOTP_ConvertRule where FName = 'A1'", "set svnurl " + repo);
        assertTrue(run("click btnok").contains("签入失败：签入文件为空"));
    }

    @Test
    void gitOperationsReachTheStandInWithTheIdsAndTheSession() {
        System.setProperty("ctbotp.develop", "true");
        System.setProperty("ctbotp.gitmanage", "true");
        run("close", "list ct_botp_crlist");
        // Turning on gitmanage as well hides the SVN button in favor of the git actions.
        assertEquals("false", top().getStates().get("btncheckin.visible"));
        assertTrue(run("select 0,2", "click commit").contains("请分开提交，每次只能提交属于一个应用的规则。"));
        String remote = dir.resolve("remote").toString();
        String ids = "[" + rowId(0) + ", " + rowId(1) + "]";
        // Each git action asks for confirmation and then for the login that LOGIN answers. The
        // output echoes the login with its session and the action with the rule ids.
        String out = run("select 0", "click commit", "confirm yes", String.format(LOGIN, remote, "commit"));
        assertTrue(out.contains("login for commit botp_cr app A1 session console-1"));
        assertTrue(out.contains("[git] commit botp_cr [" + rowId(0) + "]") && out.contains("提交成功。"));
        // Push runs as commitandpush, asks for a second confirmation and writes <id>.ctcr files
        // into the remote folder.
        out = run("select 0,1", "click push", "confirm yes", String.format(LOGIN, remote, "push"), "confirm yes");
        assertTrue(out.contains("[git] commitandpush botp_cr " + ids) && out.contains("推送成功。"));
        assertTrue(Files.exists(Path.of(remote, rowId(1) + ".ctcr")));
        run("sql update T_CTBOTP_ConvertRule set FName = 'changed' where FName = 'A2'");
        // A2 was renamed in the database, and revert restores the name A2 from the local
        // repository.
        out = run("select 0,1", "click revert", "confirm yes", String.format(LOGIN, remote, "revert"), RULES);
        assertTrue(out.contains("已将选择元数据从本地仓库还原至数据库。") && out.contains("FNAME=A2"));
        out = run("select 0,1", "click pull", "confirm yes", String.format(LOGIN, remote, "pull"));
        assertTrue(out.contains("[git] pull botp_cr " + ids) && out.contains("已从本地仓库更新元数据。"));
    }

    @Test
    void importTakesOnlyRuleFilesUnderMetadata() throws IOException {
        Path bad = dir.resolve("bad.zip");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(bad))) {
            // An entry under metadata that is not a .ctcr file makes the whole zip invalid for
            // import.
            zip.putNextEntry(new ZipEntry("metadata/x.txt"));
        }
        JSONObject result = new JSONObject();
        new CtBOTPFileUtil("ctcr").uploadRule(TempFiles.put("bad.zip", Files.readAllBytes(bad)), result);
        // uploadRule reports the format error under the key "ERROR".
        assertEquals("导入与导出的文件格式必须保持一致。", result.get("ERROR"));
    }

    @Test
    void aDeployFileIsTheSameRuleInAnotherAccount() {
        String id = (String) rowId(0);
        String file = CtMetadataDao.getCtConvertRuleDeployFile(id).get(0).getFileContent();
        // Compares name, app, creation date, type and data, so the deployed row must match on all
        // of them.
        String select = "sql select FName, FBizappid, FCreatedate, FType, FData from T_CTBOTP_ConvertRule where FID = '" + id + "'";
        String here = run(select);
        // Account 101 of the same tenant, so the deploy writes into another account's data.
        RequestContext.set("t1", "101");
        CtMetadataDao.deployCtConvertRule(file);
        assertEquals(here, run(select));
        // An unknown rule id gives an empty list of deploy files.
        assertTrue(CtMetadataDao.getCtConvertRuleDeployFile("none").isEmpty());
    }

    @Test
    void checkInTakesRulesOfExactlyOneApp() {
        JSONObject result = new JSONObject();
        CtBOTPFileUtil util = new CtBOTPFileUtil("ctcr");
        run("sql update T_CTBOTP_ConvertRule set FBizappid = null where FName = 'A1'");
        // A rule with no app has no SVN path, so no show parameter is built and the reason goes
        // under the key "error".
        assertEquals(null, util.buildCheckInShowParameter(new String[] {(String) rowId(0)}, result));
        assertEquals("无法提交，找不到需要提交的svn路径，原因是未明确规则所属的应用。", result.get("error"));
        // Rows 1 and 2 are A2 in app A1 and B in app B1, so this pair is refused.
        util.buildCheckInShowParameter(new String[] {(String) rowId(1), (String) rowId(2)}, result);
        assertEquals("请分开提交，每次只能提交属于一个应用的规则。", result.get("error"));
    }
}
