/*
 * Dialog plugin that collects an export directory. Clicking OK reads the exportpath field. A blank
 * value shows a tip and keeps the dialog open; any other value is returned to the parent view and
 * the dialog closes.
 */
package kd.bos.devportal.plugin.ctbotp;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class CtExportPathPlugin extends AbstractFormPlugin {

    public static final String FormId_ExportPath = "botp_exportpath";
    private static final String KEY_EP = "exportpath";
    private static final String KEY_BTNOK = "btnok";

    @Override
    public void initialize() {
        super.initialize();
        this.addClickListeners(new String[]{KEY_BTNOK});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        final Control srcCtrl = (Control) evt.getSource();

        // The key is compared ignoring case, so a control keyed BTNOK or btnOK also triggers the
        // OK handling.
        if (srcCtrl.getKey().equalsIgnoreCase(KEY_BTNOK)) {
            doOK();
        }
    }

    private void doOK() {
        String exportpath = (String) this.getModel().getValue(KEY_EP);
        // isBlank treats null, empty and whitespace-only paths alike, so all three keep the dialog
        // open.
        if (StringUtils.isBlank(exportpath)) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写导出目录。", "CtExportPathPlugin_0", "bos-ctbotp-formplugin", new Object[0]));
            return;
        }
        this.getView().returnDataToParent(exportpath);
        this.getView().close();
    }
}
