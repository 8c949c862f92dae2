/*
 * Plain holder of six strings that name the linked source and target entries. The two sides mirror
 * each other field for field: an entry key, a chain of entity keys and a sub-entry key. All six
 * start null and are stored and returned as given. Nothing checks that both sides are filled or
 * that they match in depth.
 */
package kd.bos.entity.ctbotp;

/**
 * The link entities of a rule: the source and target entry (and sub-entry) whose rows are linked, with their entity-key chains.
 */
public class CtLinkEntityPolicy {
    private String sourceEntryKey;
    /**
     * The whole chain of entity keys is one string rather than a list. Its separator and order are
     * whatever the code that builds it uses, and nothing here parses or validates it.
     */
    private String sourceEntityKeys;
    private String sourceSubEntryKey;
    private String targetEntryKey;
    /**
     * Target-side counterpart of sourceEntityKeys. It is also a single unparsed string.
     */
    private String targetEntityKeys;
    private String targetSubEntryKey;

    public String getSourceEntryKey() {
        return sourceEntryKey;
    }

    public void setSourceEntryKey(String sourceEntryKey) {
        this.sourceEntryKey = sourceEntryKey;
    }

    public String getSourceEntityKeys() {
        return sourceEntityKeys;
    }

    public void setSourceEntityKeys(String sourceEntityKeys) {
        this.sourceEntityKeys = sourceEntityKeys;
    }

    public String getSourceSubEntryKey() {
        return sourceSubEntryKey;
    }

    public void setSourceSubEntryKey(String sourceSubEntryKey) {
        this.sourceSubEntryKey = sourceSubEntryKey;
    }

    public String getTargetEntryKey() {
        return targetEntryKey;
    }

    public void setTargetEntryKey(String targetEntryKey) {
        this.targetEntryKey = targetEntryKey;
    }

    public String getTargetEntityKeys() {
        return targetEntityKeys;
    }

    public void setTargetEntityKeys(String targetEntityKeys) {
        this.targetEntityKeys = targetEntityKeys;
    }

    public String getTargetSubEntryKey() {
        return targetSubEntryKey;
    }

    public void setTargetSubEntryKey(String targetSubEntryKey) {
        this.targetSubEntryKey = targetSubEntryKey;
    }
}
