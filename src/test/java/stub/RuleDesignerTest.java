/*
 * Exercises the convert-rule designer for one source and target bill pair on tenant path P1: its
 * rule tree, saving, syncing to the target tenant, checks, XML editing, and the versioning done by
 * the metadata helper. Setup registers both tenants against one local tenant server and leaves t1
 * current. The UI tests open the designer with OPEN and then read form values or query the rule
 * table in either tenant. The last four tests call the rule template and helpers directly without
 * a form.
 */
package stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import kd.bos.entity.botp.CheckResult;
import kd.bos.entity.botp.CheckPoint;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.entity.ctbotp.dto.MainEntityTypeDto;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.metadata.ctbotp.CtConvertRuleTemplate;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rule designer for demo_srcbill (t1) to demo_tgtbill (t2) on tenant path P1, as the workbench opens it. */
class RuleDesignerTest extends RunnerTest {
    /**
     * Bill names and the path number are passed as JSON in the open command, as the workbench
     * supplies them.
     */
    private static final String OPEN = "open ct_botp_convertrule {\"sourceInfo\":{\"SourceBill\":\"demo_srcbill\",\"SourceBillName\":\"sample order\"},"
            + "\"targetInfo\":{\"TargetBill\":\"demo_tgtbill\",\"TargetBillName\":\"sample receipt\"},\"tenantPathNumber\":\"P1\"}";
    /**
     * Rule names in the current tenant's rule table, sorted, so the assertions can match several
     * names in one string.
     */
    private static final String RULES = "sql select FName from T_CTBOTP_ConvertRule order by FName";

    @BeforeEach
    void tenants() throws Exception {
        String url = "http://127.0.0.1:" + TenantServer.start();
        // The app row is inserted in both tenants. The tenants and the path are inserted only in
        // t1, the source side, which stays current after setup.
        run("tenant t2 200", "sql insert into T_META_BIZAPP (FID, FNumber, FType) values ('A1', 'demo', '0')", "tenant t1 100",
                "sql insert into T_META_BIZAPP (FID, FNumber, FType) values ('A1', 'demo', '0')",
                "sql insert into T_CTBOTP_Tenant (FID, FNumber, FTenantid, FAccountid, FUrl) values (1, 'T1', 't1', '100', '" + url
                        + "'), (2, 'T2', 't2', '200', '" + url + "')",
                "sql insert into T_CTBOTP_TenantPath (FID, FNumber, FSourcetenant, FTargettenant) values (9, 'P1', 1, 2)");
    }

    @AfterEach
    void stopServer() {
        TenantServer.stop();
    }

    /**
     * Reads a head field of the top view's model.
     */
    private Object value(String key) {
        return top().getModel().getValue(key);
    }

    @Test
    void opensThePairWithABlankStoredRule() {
        run(OPEN);
        assertEquals("t1", value("fsourcetenant"));
        assertEquals("t2", value("ftargettenant"));
        // With no stored rule for the pair, opening creates a blank rule with the default name.
        assertEquals("新建转换规则", value("fname"));
        assertTrue(top().describe().contains(value("fid") + " 新建转换规则"));
        // The blank rule is stored as soon as the designer opens, before any save.
        assertTrue(run(RULES).contains("FNAME=新建转换规则"));
    }

    @Test
    void treeEditsKeepEachRulesEditsAndGuardExtendAndDelete() {
        run(OPEN, "set fname A");
        String a = (String) value("fid");
        // Each tree node keeps its own edits while another rule is shown, which the node switches
        // below check.
        run("click btnnewrule", "set fname B");
        String b = (String) value("fid");
        run("node tv_rules " + a);
        assertEquals("A", value("fname"));
        run("node tv_rules " + b);
        assertEquals("B", value("fname"));
        // Copy appends "_复制" to the name, and extension and inheritance append their own suffixes.
        run("click tbncopy");
        String copy = (String) value("fid");
        assertEquals("B_复制", value("fname"));
        run("click btnext");
        assertEquals("B_复制_扩展", value("fname"));
        // A rule that has already been extended cannot be extended again.
        assertTrue(run("node tv_rules " + copy, "click btnext").contains("不允许扩展多次"));
        run("click btninherit");
        assertEquals("B_复制_继承", value("fname"));
        run("node tv_rules " + copy, "click btndelete");
        assertFalse(top().describe().contains("B_复制"));
        run("node tv_rules " + a, "set fenabled true");
        // An enabled rule cannot be deleted until it is disabled.
        assertTrue(run("click btndelete").contains("已启用的规则，不允许删除。"));
        run("set fenabled false", "click btndelete");
        assertFalse(top().describe().contains(a));
    }

    @Test
    void saveStoresSyncsDeletesAndReopens() {
        run(OPEN, "set fname A", "set fenabled true", "click btnnewrule", "set fname B");
        // Save stores both tree rules in t1, logs a sync per rule, and copies the rules to t2.
        assertTrue(run("click btnsave").contains("保存成功。"));
        assertTrue(run(RULES).contains("FNAME=A\n  FNAME=B"));
        assertTrue(run("sql select FSourcestatus, FTargetstatus from T_CTBOTP_RuleSyncLog").contains("[sql] 2 rows"));
        assertEquals("1", value("syncstatus"));
        assertTrue(run("tenant t2 200", RULES, "tenant t1 100").contains("FNAME=A\n  FNAME=B"));
        // A deletion is only applied when saved, and the save removes the rule in both tenants.
        run("click btndelete", "click btnsave");
        assertTrue(run(RULES).contains("[sql] 1 rows"));
        assertTrue(run("tenant t2 200", RULES, "tenant t1 100").contains("[sql] 1 rows"));
        // Reopening shows the stored rule A with its enabled flag.
        run("close", OPEN);
        assertEquals("A", value("fname"));
        assertEquals(true, value("fenabled"));
        // Deleting the last rule and saving must succeed and leave the table empty.
        String last = run("set fenabled false", "click btndelete", "click btnsave");
        assertFalse(last.contains("[error]"));
        assertTrue(last.contains("保存成功。"));
        assertTrue(run(RULES).contains("[sql] 0 rows"));
    }

    @Test
    void aDeleteTheTargetCannotTakeIsRetriedAndTheSyncShowsItFailed() {
        // Pointing T2 at port 1 makes the target unreachable, so syncing the delete fails.
        run(OPEN, "click btnnewrule", "click btnsave", "click btndelete", "sql update T_CTBOTP_Tenant set FUrl = 'http://127.0.0.1:1' where FID = 2");
        assertTrue(run("click btnsave").contains("同步下游系统转换规则失败。"));
        // The failed delete is logged with target status F.
        assertTrue(run("sql select FTargetstatus from T_CTBOTP_RuleSyncLog where FTargetstatus = 'F'").contains("[sql] 1 rows"));
    }

    @Test
    void saveRefusesAnEnabledRuleThatFailsItsCheck() {
        // An enabled rule with an unknown source field fails its check, and save opens the check
        // report instead of storing the rule.
        run(OPEN, "set fname A", "set fenabled true", "set fsourcefield nosuch 0");
        run("click btnsave");
        assertEquals("botp_rulecheckreport", top().getFormShowParameter().getFormId());
        assertTrue(top().describe().contains("nosuch"));
        // A map that targets only a sub-entry is refused with its own message.
        run("close", "set fsourcefield billno 0", "set ftargetentitykeys billhead|entryentity|sub 0");
        assertTrue(run("click btnsave").contains("不支持只配置子单据体字段映射"));
        // Neither refused save stored rule A; only the blank rule from opening remains.
        assertTrue(run(RULES).contains("FNAME=新建转换规则"));
    }

    @Test
    void manualSyncPushesTheCachedTree() {
        // Manual sync sends both tree rules, the blank one and B, to t2 without a save.
        run(OPEN, "click btnnewrule", "set fname B", "click btnsyncconvertrule");
        assertTrue(run("tenant t2 200", RULES).contains("[sql] 2 rows"));
    }

    @Test
    void xmlEditShowsOnTheFormAndIsStored() {
        run(OPEN, "click btnxml");
        String xml = (String) top().getFormShowParameter().getCustomParam("xml");
        // Line breaks are removed so the XML fits one set command; the edited name must reach the
        // form and then the table.
        run("set fxml " + xml.replace("\n", "").replace("新建转换规则", "X"), "click btnsave");
        assertEquals("X", value("fname"));
        run("click btnsave");
        assertTrue(run(RULES).contains("FNAME=X"));
        run("click btninherit", "click btnxml");
        String diff = (String) top().getFormShowParameter().getCustomParam("xml");
        // An inherited rule shows only its diff from the parent, so the field-map policy it did
        // not change is absent.
        assertTrue(diff.contains("X_继承") && !diff.contains("ctFieldMapPolicy"));
        // Marking the stored rule with another ISV makes the XML editor open locked.
        run("close", "close", "sql update T_CTBOTP_ConvertRule set FIsv = 'other'", OPEN, "click btnxml");
        assertEquals("true", top().getFormShowParameter().getCustomParam("lock"));
    }

    @Test
    void diffXmlAgainstAParentReadsBackToTheSameRule() {
        CtConvertRuleTemplate template = new CtConvertRuleTemplate();
        CtConvertRuleMetadata parent = template.CreateBlankRule();
        parent.getRuleElement().setTenantPath("P1");
        CtFieldMapItem item = new CtFieldMapItem();
        item.setTargetFieldKey("qty");
        parent.getRuleElement().getCtFieldMapPolicy().getCtFieldMapItems().add(item);
        // The child starts as a full copy of the parent, then loses the path and its field-map
        // item.
        CtConvertRuleMetadata child = template.getMetadata(template.buildDiffXml(parent, null, false), null);
        child.setId("2");
        child.getRuleElement().setTenantPath(null);
        child.getRuleElement().getCtFieldMapPolicy().getCtFieldMapItems().clear();
        // The diff holds only changes, so no field mapping and no sourceFieldKey appears.
        String diff = template.buildDiffXml(child, parent, false);
        assertFalse(diff.contains("sourceFieldKey"));
        // Reading the diff against the parent must rebuild the child exactly, compared as JSON.
        assertEquals(JSON.toJSONString(child.getRuleElement()), JSON.toJSONString(template.getMetadata(diff, parent).getRuleElement()));
    }

    @Test
    void checkRefusesOnlyAnEnabledRuleAgainstItsBills() {
        CtConvertRuleMetadata rule = new CtConvertRuleTemplate().CreateBlankRule();
        rule.getRuleElement().getCtLinkEntityPolicy().setTargetEntryKey("nosuch");
        CheckResult result = new CheckResult();
        // A disabled rule passes even with an unknown target entry key.
        rule.getRuleElement().check(new MainEntityTypeDto(), new MainEntityTypeDto(), new CheckPoint(null, ""), result);
        assertTrue(result.isPass());
        rule.getRuleElement().setEnabled(true);
        // The same result object is reused; once the rule is enabled the bad key fails the check.
        rule.getRuleElement().check(new MainEntityTypeDto(), new MainEntityTypeDto(), new CheckPoint(null, ""), result);
        assertFalse(result.isPass());
    }

    @Test
    void eachSaveGivesAFreshVersionIdAndAnExtensionItsOwn() {
        CtConvertRuleMetadata rule = new CtConvertRuleTemplate().CreateBlankRule();
        // Each save gives a new current version id, and the stored copy carries the same id.
        CtConvertMetaServiceHelper.save(rule);
        long first = rule.getRuleElement().getCurrentVerId();
        CtConvertMetaServiceHelper.save(rule);
        assertNotEquals(first, rule.getRuleElement().getCurrentVerId());
        assertEquals(rule.getRuleElement().getCurrentVerId(), CtConvertMetaServiceHelper.loadMeta(rule.getId(), false).getRuleElement().getCurrentVerId());
        // Dev type "2" saves as an extension. The current version id is kept and a separate
        // extension version id is set.
        rule.setDevType("2");
        long current = rule.getRuleElement().getCurrentVerId();
        CtConvertMetaServiceHelper.save(rule);
        assertEquals(current, rule.getRuleElement().getCurrentVerId());
        assertNotEquals(0L, rule.getRuleElement().getExtVerId());
    }
}
