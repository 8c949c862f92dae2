// Stand-in for the host platform's attachment panel: the runner's upload and remove fire its listeners.
package kd.bos.form.control;

import kd.bos.form.control.events.UploadListener;
import kd.bos.mservice.svc.attach.IAttachmentPanel;

public class AttachmentPanel extends Control implements IAttachmentPanel {
    @Override
    public void addUploadListener(UploadListener listener) {
        addListener(listener);
    }
}
