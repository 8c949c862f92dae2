/*
 * Plain holder for three grouping levels. Each level is a CtGroupByMode paired with a
 * comma-separated field string, and the unnumbered, 2 and 3 members pair up by suffix. No member
 * has a default, so every mode and field string is null until set. Nothing here checks that a mode
 * and its field string agree, for example a OneToOne mode with fields filled in.
 */
package kd.bos.entity.ctbotp;

/**
 * How a rule merges rows: a mode and a comma-separated list of group fields for the bill, the entry and the sub-entry.
 */
public class CtGroupByPolicy {
    private CtGroupByMode groupByMode;
    /**
     * Unlike the first level, the accessors for levels 2 and 3 carry the Ct prefix. The bean
     * property names are therefore ctGroupByMode2 and ctGroupByMode3, while the first level's is
     * groupByMode.
     */
    private CtGroupByMode ctGroupByMode2;
    private CtGroupByMode ctGroupByMode3;
    /**
     * Stored as one raw string. Splitting, trimming and removing duplicates are all left to
     * readers, which must also cope with null or empty text.
     */
    private String groupByField;
    private String groupByField2;
    private String groupByField3;

    public CtGroupByMode getGroupByMode() {
        return groupByMode;
    }

    public void setGroupByMode(CtGroupByMode groupByMode) {
        this.groupByMode = groupByMode;
    }

    public CtGroupByMode getCtGroupByMode2() {
        return ctGroupByMode2;
    }

    public void setCtGroupByMode2(CtGroupByMode ctGroupByMode2) {
        this.ctGroupByMode2 = ctGroupByMode2;
    }

    public CtGroupByMode getCtGroupByMode3() {
        return ctGroupByMode3;
    }

    public void setCtGroupByMode3(CtGroupByMode ctGroupByMode3) {
        this.ctGroupByMode3 = ctGroupByMode3;
    }

    public String getGroupByField() {
        return groupByField;
    }

    public void setGroupByField(String groupByField) {
        this.groupByField = groupByField;
    }

    public String getGroupByField2() {
        return groupByField2;
    }

    public void setGroupByField2(String groupByField2) {
        this.groupByField2 = groupByField2;
    }

    public String getGroupByField3() {
        return groupByField3;
    }

    public void setGroupByField3(String groupByField3) {
        this.groupByField3 = groupByField3;
    }
}
