/*
 * Upload dialog that keeps a ';'-separated list of uploaded file URLs in the filename field and
 * hands that list to the parent on OK. registerListener wires the OK click and the attachment
 * panel's upload events to this plugin. afterUpload merges newly uploaded URLs into the stored
 * list, and afterRemove subtracts removed ones. Both go through a HashSet, so duplicates collapse
 * and the stored order is not preserved. doOK will not close the dialog while the list is blank.
 */
package kd.bos.devportal.plugin.ctbotp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.attach.IAttachmentPanel;

/**
 * 合同转换上传文件插件
 */
public class CtImportFilePlugin extends AbstractFormPlugin implements UploadListener {
    private static final Log logger = LogFactory.getLog(CtImportFilePlugin.class);
    public static final String FormId_ImportFile = "ctbotp_importfile";
    private static final String KEY_FN = "filename";
    private static final String KEY_FP = "filepanel";
    private static final String KEY_BTNOK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        this.addClickListeners(new String[]{KEY_BTNOK});

        final IAttachmentPanel filePanel = this.getControl(KEY_FP);
        filePanel.addUploadListener(this);
    }

    /**
     * Left empty: the field is updated only in afterUpload, once the upload has finished.
     */
    @Override
    public void upload(final UploadEvent evt) {

    }

    @Override
    public void afterUpload(final UploadEvent evt) {
        final List<String> uploadFileUrls = this.getUploadFileUrls(evt);
        String fieldValue = (String) this.getModel().getValue(KEY_FN);
        // Starts as an empty array, so a blank field contributes no entries rather than one empty
        // string.
        String[] fieldValues = new String[0];
        if (StringUtils.isNotBlank(fieldValue)) {
            fieldValues = StringUtils.split(fieldValue, ";");
        }
        // Example: a field holding "a;b" and an upload of b and c give the set {a, b, c}, which is
        // stored as those three joined by ';' in hash order.
        final Set<String> fileUrls = new HashSet<>(uploadFileUrls.size());
        for (final String fileUrl : uploadFileUrls) {
            fileUrls.add(fileUrl);
        }
        for (final String fileUrl : fieldValues) {
            fileUrls.add(fileUrl);
        }
        fieldValue = StringUtils.join(fileUrls.toArray(), ";");
        this.getModel().setValue(KEY_FN, fieldValue);
    }

    @Override
    public void remove(final UploadEvent evt) {

    }

    @Override
    public void afterRemove(final UploadEvent evt) {
        String fieldValue = (String) this.getModel().getValue(KEY_FN);
        String[] fieldValues = new String[0];
        if (StringUtils.isNotBlank(fieldValue)) {
            fieldValues = StringUtils.split(fieldValue, ";");
        }
        final Set<String> fileUrls = new HashSet<>(fieldValues.length);
        for (final String fileUrl : fieldValues) {
            fileUrls.add(fileUrl);
        }
        List<String> removeFileUrls = this.getUploadFileUrls(evt);
        for (final String fileUrl : removeFileUrls) {
            // remove returns false for a URL that is not in the field, so only URLs actually
            // present are logged as deleted.
            final boolean removeFlag = fileUrls.remove(fileUrl);
            if (removeFlag) {
                logger.info(fileUrl + "delete");
            }
        }
        fieldValue = StringUtils.join(fileUrls.toArray(), ";");
        this.getModel().setValue(KEY_FN, fieldValue);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        final Control srcCtrl = (Control) evt.getSource();

        if (srcCtrl.getKey().equalsIgnoreCase(KEY_BTNOK)) {
            doOK();
        }
    }

    private void doOK() {
        String fileNames = (String) this.getModel().getValue(KEY_FN);
        if (StringUtils.isBlank(fileNames)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先上传需要导入的规则文件(*.zip)。", "ImportFilePlugin_0", "bos-botp-formplugin", new Object[0]));
            return;
        }
        // The parent receives the whole ';'-joined URL list as a single string and must split it
        // itself.
        this.getView().returnDataToParent(fileNames);
        this.getView().close();
    }

    /**
     * Each element of getUrls is expected to be a Map holding the file URL under "url"; any other
     * element type fails the cast with ClassCastException.
     */
    private List<String> getUploadFileUrls(final UploadEvent evt) {
        final List<String> fileUrls = new ArrayList<>(evt.getUrls().length);
        for (final Object url : evt.getUrls()) {
            fileUrls.add((String) ((Map) url).get("url"));
        }
        return fileUrls;
    }
}
