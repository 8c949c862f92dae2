package kd.bos.entity.ctbotp.dto;

/**
 * An attachment panel of a bill: its key and caption.
 */
public class CtAttachmentPanelApDto {
    /**
     * Both fields are null until set, and nothing here checks them.
     */
    private String key;
    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
