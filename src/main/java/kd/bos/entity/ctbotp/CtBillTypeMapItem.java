/*
 * Holds one row of a bill-type mapping and renders it as text for display. The ids and names are
 * stored side by side; toString reads only the source type and the two names, never the ids.
 */
package kd.bos.entity.ctbotp;

import kd.bos.dataentity.resource.ResManager;

/**
 * One bill-type mapping: the source type ("All", "Others" or "Spec" with a bill-type id) and the target bill type it pushes to (0 = none).
 */
public class CtBillTypeMapItem {
    private String id;
    private int seq;
    private String sourceType;
    /**
     * Primitive, so it reads 0 until set rather than null.
     */
    private long sourceBillTypeId;
    private String sourceBillTypeName;
    private String pushType;
    /**
     * Primitive long, so an unset target reads 0, the value the class comment gives for no target
     * bill type.
     */
    private long targetBillTypeId;
    private String targetBillTypeName;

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

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public long getSourceBillTypeId() {
        return sourceBillTypeId;
    }

    public void setSourceBillTypeId(long sourceBillTypeId) {
        this.sourceBillTypeId = sourceBillTypeId;
    }

    public String getSourceBillTypeName() {
        return sourceBillTypeName;
    }

    public void setSourceBillTypeName(String sourceBillTypeName) {
        this.sourceBillTypeName = sourceBillTypeName;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public long getTargetBillTypeId() {
        return targetBillTypeId;
    }

    public void setTargetBillTypeId(long targetBillTypeId) {
        this.targetBillTypeId = targetBillTypeId;
    }

    public String getTargetBillTypeName() {
        return targetBillTypeName;
    }

    public void setTargetBillTypeName(String targetBillTypeName) {
        this.targetBillTypeName = targetBillTypeName;
    }

    /** The row description, e.g. "全部类型 -> 标准订单". */
    @Override
    public String toString() {
        // The source label falls back to the stored type name, so a Spec row, or any type other
        // than All and Others, shows its bill-type name.
        String source = sourceBillTypeName;
        // Matched case-insensitively and null-safe: a null sourceType fails both tests and keeps
        // the name.
        if ("All".equalsIgnoreCase(sourceType)) {
            source = ResManager.loadKDString("全部类型", "CtBillTypeMapItem_0", "bos-ctbotp-metadata");
        } else if ("Others".equalsIgnoreCase(sourceType)) {
            source = ResManager.loadKDString("上述类型之外", "CtBillTypeMapItem_1", "bos-ctbotp-metadata");
        }
        // Nulls print as empty text: sourceType "spec", source name "A" and a null target name
        // give "A -> ".
        return (source == null ? "" : source) + " -> " + (targetBillTypeName == null ? "" : targetBillTypeName);
    }
}
