/*
 * Opens each small dialog through run and checks the form on top: the export path, the tenant path
 * choice, the file import, the rule XML editor, the check report, the sync log detail and the bill
 * tracker. Assertions look at return data, whether the dialog closed, model values and control
 * states.
 */
package stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class DialogFormsTest extends RunnerTest {
    @Test
    void exportPathIsReturnedAndABlankPathKeepsTheDialogOpen() {
        run("open botp_exportpath");
        FormView dialog = top();
        // A blank path gives a tip and the dialog stays open; only a filled path closes it and
        // returns the text.
        assertTrue(run("click btnok").contains("[message] tip:"));
        assertFalse(dialog.isClosed());
        run("set exportpath /tmp/rules", "click btnok");
        assertTrue(dialog.isClosed());
        assertEquals("/tmp/rules", dialog.getReturnData());
    }

    @Test
    void tenantModifyReturnsThePickedTenantPath() {
        // The path row has only an id and a number, which is all the dialog needs to look up P1.
        run("sql insert into T_CTBOTP_TenantPath (FID, FNumber) values (7, 'P1')", "open ct_botp_tenant_modify");
        FormView dialog = top();
        assertTrue(run("click btnok").contains("[message] error:"));
        run("set ftanantpath P1", "click btnok");
        // The returned map holds the picked path under TenantPath, and its key is the Long 7.
        assertEquals(7L, ((kd.bos.dataentity.entity.DynamicObject) ((java.util.Map<?, ?>) dialog.getReturnData()).get("TenantPath")).getPkValue());
    }

    @Test
    void importFilesKeepsTheUploadsLeftAfterARemove() throws Exception {
        run("open ctbotp_importfile");
        FormView dialog = top();
        // Confirming with nothing uploaded only gives a tip.
        assertTrue(run("click btnok").contains("[message] tip:"));
        String[] urls = new String[3];
        for (int i = 0; i < 3; i++) {
            Path file = Files.writeString(dir.resolve("rule" + i + ".zip"), "r" + i);
            String printed = run("upload filepanel " + file);
            // The upload echo is "[upload] <url>", and the +9 skips that nine-character marker.
            urls[i] = printed.substring(printed.indexOf("[upload] ") + 9).trim();
        }
        run("remove filepanel " + urls[1], "click btnok");
        // The URLs come back joined by ";"; comparing them as sets ignores their order.
        Set<String> returned = new HashSet<>(Arrays.asList(((String) dialog.getReturnData()).split(";")));
        assertEquals(Set.of(urls[0], urls[2]), returned);
    }

    @Test
    void ruleXmlIsEditedAndReturnedUnlessLocked() {
        // The editor shows the xml it was opened with, and btnsave returns the edited text.
        run("open botp_exportpath", "open botp_convertrulexml {\"xml\":\"<rule/>\"}");
        FormView editor = top();
        assertEquals("<rule/>", editor.getModel().getValue("fxml"));
        run("set fxml <rule id=\"1\"/>", "click btnsave");
        assertEquals("<rule id=\"1\"/>", editor.getReturnData());

        // With lock "true" the field refuses edits, save is disabled, and the dialog keeps the
        // original text and stays open.
        run("open botp_convertrulexml {\"xml\":\"<rule/>\",\"lock\":\"true\"}");
        FormView locked = top();
        assertTrue(run("set fxml <x/>").contains("locked"));
        assertTrue(run("click btnsave").contains("disabled"));
        assertFalse(locked.isClosed());
        assertEquals("<rule/>", locked.getModel().getValue("fxml"));
    }

    @Test
    void checkReportShowsOneRowPerMessage() {
        // The second message's check point has a parent, so its row shows the path "rule / field
        // map"; msgType Error is shown as "error".
        run("open botp_exportpath", "open botp_rulecheckreport {\"checkresult\":{\"messages\":["
                + "{\"checkPoint\":{\"name\":\"rule\"},\"msgType\":\"Error\",\"message\":\"no target\"},"
                + "{\"checkPoint\":{\"parent\":{\"name\":\"rule\"},\"name\":\"field map\"},\"msgType\":\"Warning\",\"message\":\"qty\"}]}}");
        FormView report = top();
        assertEquals(2, report.getModel().getEntryRowCount("report"));
        assertEquals("rule / field map", report.getModel().getValue("checkpoint", 1));
        assertEquals("error", report.getModel().getValue("messagetype", 0));
        assertEquals("qty", report.getModel().getValue("message", 1));
        run("click btnok");
        assertTrue(report.isClosed());
    }

    @Test
    void syncLogDetailCutsTheTextOrHidesTheErrorPanel() {
        run("sql insert into T_CTBOTP_SYNCLOG (FID, FDESC_TAG) values (1, REPEAT('e', 6000))",
                "sql insert into T_CTBOTP_SYNCLOG (FID) values (2)", "open ct_botp_synclog {\"pkId\":1}");
        // A 6000-character description is cut to 5000 characters, and the error panel state is not
        // touched.
        assertEquals(5000, ((String) top().getModel().getValue("log")).length());
        assertNull(top().getStates().get("errorflex.visible"));
        // A log with no description leaves the field null and hides the error panel.
        run("close", "open ct_botp_synclog {\"pkId\":2}");
        assertNull(top().getModel().getValue("log"));
        assertEquals("false", top().getStates().get("errorflex.visible"));
    }

    @Test
    void trackerOpensTheBillForViewOrEditWithCustomPlugins() {
        // Bill 5 opens for viewing: its caption is the bill name with a view suffix and billno is
        // read-only.
        run("sql insert into T_DEMO_SRCBILL (FID, FBillno) values (5, 'PO-005')",
                "open bos_ctbotp_lookuptracker {\"billFormId\":\"demo_srcbill\",\"billId\":\"5\"}");
        FormView bill = top();
        assertEquals("PO-005", bill.getModel().getValue("billno"));
        assertEquals("sample order - 查看", bill.getFormShowParameter().getCaption());
        assertFalse(bill.isEditable("billno", -1));
        // Closes the bill and the tracker, then reopens with edit status true and a comma-ended
        // plugin list, which makes the bill editable with exactly one plugin.
        run("close", "close", "open bos_ctbotp_lookuptracker {\"billFormId\":\"demo_srcbill\",\"billId\":\"5\","
                + "\"botp_track_edit_status\":\"true\",\"botp_track_cust_plugin\":\"kd.bos.form.plugin.ctbotp.CtSyncLogDetailPlugin,\"}");
        assertTrue(top().isEditable("billno", -1));
        assertEquals(1, top().getPlugins().size());
    }
}
