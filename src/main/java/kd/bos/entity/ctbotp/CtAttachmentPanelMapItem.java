/*
 * Carries one row of an attachment-panel mapping as plain properties: a row id, a position, the
 * source and target panel keys and a merge type, with no checks on any of them.
 */
package kd.bos.entity.ctbotp;

/**
 * One attachment-panel mapping: the source panel whose attachments go to the target panel.
 */
public class CtAttachmentPanelMapItem {
    /**
     * Row id, kept as given; nothing here checks that it is set or unique.
     */
    private String id;
    private int seq;
    private String sourceAttachmentPanel;
    private String targetAttachmentPanel;
    /**
     * Held as free text; this class neither validates nor interprets the merge type.
     */
    private String attachmentPanelMergeType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getSourceAttachmentPanel() {
        return sourceAttachmentPanel;
    }

    public void setSourceAttachmentPanel(String sourceAttachmentPanel) {
        this.sourceAttachmentPanel = sourceAttachmentPanel;
    }

    public String getTargetAttachmentPanel() {
        return targetAttachmentPanel;
    }

    public void setTargetAttachmentPanel(String targetAttachmentPanel) {
        this.targetAttachmentPanel = targetAttachmentPanel;
    }

    public String getAttachmentPanelMergeType() {
        return attachmentPanelMergeType;
    }

    public void setAttachmentPanelMergeType(String attachmentPanelMergeType) {
        this.attachmentPanelMergeType = attachmentPanelMergeType;
    }
}
