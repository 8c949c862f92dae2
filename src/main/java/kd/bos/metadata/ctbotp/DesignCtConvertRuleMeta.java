/*
 * Holds a rule's lineage fields and its XML as plain getter and setter pairs.
 * CtRuleTreeNode.buildRuleNode fills one through the package-private constructor and writes it out
 * with SerializationUtils.toJsonString. CtRuleTreeNode.deserialize reads it back with
 * SerializationUtils.fromJsonString and passes dataXml, with the parent rule rebuilt from the
 * tree, to CtConvertRuleTemplate.getMetadata. It then hands the whole object to
 * convertFromDesignMeta.
 */
package kd.bos.metadata.ctbotp;

import java.util.Date;

/**
 * What a rule node keeps in its design JSON: the rule's lineage and, in dataXml, the rule's XML as
 * the difference from its parent rule (the whole rule when it has none).
 */
public class DesignCtConvertRuleMeta {
    private String id;
    private String parentId;
    private String masterId;
    private String inheritPath;
    private String devType;
    private String isv;
    private String bizappId;
    private Date createDate;
    private String modifierId;
    private Date modifyDate;
    /**
     * Only meaningful together with the parent rule it was diffed against, because
     * CtRuleTreeNode.buildRuleNode fills it from buildDiffXml(rule, parent, false).
     */
    private String dataXml;

    /**
     * Leaves every field null; CtRuleTreeNode.deserialize builds the object through
     * SerializationUtils.fromJsonString with only the class, and the setters then fill it.
     */
    public DesignCtConvertRuleMeta() {
    }

    /**
     * Package-private, so only classes of kd.bos.metadata.ctbotp can build one from a rule. Every
     * lineage field is taken from the rule as it is, and the XML comes from the caller.
     */
    DesignCtConvertRuleMeta(CtConvertRuleMetadata rule, String dataXml) {
        this.id = rule.getId();
        this.parentId = rule.getParentId();
        this.masterId = rule.getMasterId();
        this.inheritPath = rule.getInheritPath();
        this.devType = rule.getDevType();
        this.isv = rule.getIsv();
        this.bizappId = rule.getBizappId();
        this.createDate = rule.getCreateDate();
        this.modifierId = rule.getModifierId();
        this.modifyDate = rule.getModifyDate();
        this.dataXml = dataXml;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getDataXml() {
        return dataXml;
    }

    public void setDataXml(String dataXml) {
        this.dataXml = dataXml;
    }
}
