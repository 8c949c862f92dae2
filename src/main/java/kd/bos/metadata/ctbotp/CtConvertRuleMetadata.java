/*
 * Wraps a rule element together with the lineage and audit fields stored beside it. The id is not
 * a field of its own: getId, setId and getName all go through the element. Replacing the element
 * with setRuleElement therefore also changes the id and name. convertFromDesignMeta copies the id
 * and lineage from a design meta and leaves the element's other content untouched.
 */
package kd.bos.metadata.ctbotp;

import java.util.Date;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ctbotp.CtConvertRuleElement;

/**
 * A cross-tenant convert rule: its content (the rule element) and its lineage. Dev type "0" is a
 * rule of its own, "1" inherits its parent, "2" extends it; the inherit path lists the ancestor ids,
 * root first.
 */
public class CtConvertRuleMetadata {
    /**
     * Starts as a fresh empty element, so getId and getName work on a new instance; a null set
     * here makes them throw NullPointerException.
     */
    private CtConvertRuleElement ruleElement = new CtConvertRuleElement();
    /**
     * Parent, master and path default to empty strings rather than null, so a new rule reads as
     * having none of them.
     */
    private String parentId = "";
    private String masterId = "";
    private String inheritPath = "";
    /**
     * Stays "0" until a caller or convertFromDesignMeta sets another value.
     */
    private String devType = "0";
    private String isv;
    private String bizappId;
    private Date createDate;
    private String modifierId;
    private Date modifyDate;

    public CtConvertRuleElement getRuleElement() {
        return ruleElement;
    }

    public void setRuleElement(CtConvertRuleElement ruleElement) {
        this.ruleElement = ruleElement;
    }

    /** The id of the rule, which is its element's id. */
    public String getId() {
        // Reads from whatever element is held now, so it changes whenever setRuleElement does.
        return ruleElement.getId();
    }

    public void setId(String id) {
        ruleElement.setId(id);
    }

    public LocaleString getName() {
        return ruleElement.getName();
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getModifierId() {
        return modifierId;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * Takes the id and the lineage of the design meta; the rule's content stays.
     */
    public void convertFromDesignMeta(DesignCtConvertRuleMeta designMeta) {
        // setId writes into the element held at the time of the call; an element set afterwards
        // does not carry this id.
        setId(designMeta.getId());
        // Values are copied as given, so a null from the design meta replaces the empty-string
        // defaults.
        this.parentId = designMeta.getParentId();
        this.masterId = designMeta.getMasterId();
        this.inheritPath = designMeta.getInheritPath();
        this.devType = designMeta.getDevType();
        this.isv = designMeta.getIsv();
        this.bizappId = designMeta.getBizappId();
        this.createDate = designMeta.getCreateDate();
        this.modifierId = designMeta.getModifierId();
        this.modifyDate = designMeta.getModifyDate();
    }
}
