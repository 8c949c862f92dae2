/*
 * Holds the description of a bill's main entity as plain mutable fields with getters and setters
 * and no logic of its own. Every collection field starts as an empty, non-null container, so a
 * reader of a partly filled object still gets empty collections for the rest. A setter replaces
 * the container outright, so a getter can return null only after null was passed to its setter.
 * Each getter returns the live container, not a copy, so changes made through it change this
 * object.
 */
package kd.bos.entity.ctbotp.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.field.ComboItem;

/**
 * The main entity of a bill on a tenant, as the GETMAINENTITYINFO API answers it. Bill types are id to name, source
 * field names key to caption; a combo item is an entry (value = entry key, id = its entity-key chain such as
 * "billhead|entry"), the sub-combo items are the sub-entries of each entry key.
 */
public class MainEntityTypeDto {
    private String displayName;
    private String bizAppNumber;
    /**
     * Plain boolean, so it reads false until setExistBillTypeField is called.
     */
    private boolean existBillTypeField;
    /**
     * LinkedHashMap, so iteration follows the order the ids were put in; a list built from it
     * shows the bill types in that order.
     */
    private Map<String, String> billTypes = new LinkedHashMap<>();
    private List<CtAttachmentPanelApDto> attachmentPanelApDtos = new ArrayList<>();
    /**
     * HashMap, so the field names come back in no set order.
     */
    private Map<String, String> sourceFieldNames = new HashMap<>();
    private List<TargetFieldInfo> targetConvertFields = new ArrayList<>();
    private List<ComboItem> comboItems = new ArrayList<>();
    /**
     * Keyed by entry key. An entry key with no sub-entries has no mapping at all, so get returns
     * null for it rather than an empty list.
     */
    private Map<String, List<ComboItem>> subComboItems = new HashMap<>();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getBizAppNumber() {
        return bizAppNumber;
    }

    public void setBizAppNumber(String bizAppNumber) {
        this.bizAppNumber = bizAppNumber;
    }

    public boolean isExistBillTypeField() {
        return existBillTypeField;
    }

    public void setExistBillTypeField(boolean existBillTypeField) {
        this.existBillTypeField = existBillTypeField;
    }

    public Map<String, String> getBillTypes() {
        return billTypes;
    }

    public void setBillTypes(Map<String, String> billTypes) {
        this.billTypes = billTypes;
    }

    public List<CtAttachmentPanelApDto> getAttachmentPanelApDtos() {
        return attachmentPanelApDtos;
    }

    public void setAttachmentPanelApDtos(List<CtAttachmentPanelApDto> attachmentPanelApDtos) {
        this.attachmentPanelApDtos = attachmentPanelApDtos;
    }

    public Map<String, String> getSourceFieldNames() {
        return sourceFieldNames;
    }

    public void setSourceFieldNames(Map<String, String> sourceFieldNames) {
        this.sourceFieldNames = sourceFieldNames;
    }

    public List<TargetFieldInfo> getTargetConvertFields() {
        return targetConvertFields;
    }

    public void setTargetConvertFields(List<TargetFieldInfo> targetConvertFields) {
        this.targetConvertFields = targetConvertFields;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public Map<String, List<ComboItem>> getSubComboItems() {
        return subComboItems;
    }

    public void setSubComboItems(Map<String, List<ComboItem>> subComboItems) {
        this.subComboItems = subComboItems;
    }
}
