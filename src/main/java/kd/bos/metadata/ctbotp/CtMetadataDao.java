/*
 * Builds and reads the deploy file of one stored rule. getCtConvertRuleDeployFile loads the list
 * row holding the rule's stored XML and the rule's metadata through CtConvertMetaServiceHelper. It
 * writes the lineage, the dates as epoch milliseconds, the bill numbers and the stored XML under
 * Data, then appends field-map, run-condition and filter elements. deployCtConvertRule reads back
 * only the lineage, the dates and the Data XML, rebuilds the rule over its parent with
 * CtConvertRuleTemplate and stores it.
 */
package kd.bos.metadata.ctbotp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.CtCRCondition;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.CtFieldConvertType;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;

/**
 * The deploy files of the cross-tenant convert rules. A rule's file "&lt;id&gt;.ctcr" is a deploy XML
 * DeployMetadata/DesignMetas/DesignConvertRuleMeta with the rule's lineage, its bills and, in Data, its
 * stored XML; beside them, under the names the import's base-data check reads, its constant and
 * by-condition field maps (FieldMapItem), its run condition (RunCondition) and its data-range filters
 * (FilterPolicy).
 */
public class CtMetadataDao {
    private static final String META = "DesignConvertRuleMeta";
    /**
     * Paired by index with the values array in getCtConvertRuleDeployFile; both must keep the same
     * order and length.
     */
    private static final String[] LINEAGE = {"Id", "ParentId", "MasterId", "InheritPath", "DevType", "Isv", "BizappId",
            "ModifierId"};

    /** The deploy files of the stored rule with the id; none when there is no such rule. */
    public static List<DeployFile> getCtConvertRuleDeployFile(String ruleId) {
        List<DeployFile> files = new ArrayList<>();
        // When no row has this id, the method returns an empty list before loadMeta is called.
        DynamicObject[] rows = BusinessDataServiceHelper.load("ct_botp_crlist", "", new QFilter[]{new QFilter("id", "=", ruleId)});
        if (rows.length == 0) {
            return files;
        }
        CtConvertRuleMetadata rule = CtConvertMetaServiceHelper.loadMeta(ruleId, false);
        CtConvertRuleElement element = rule.getRuleElement();
        Document doc = DocumentHelper.createDocument();
        Element meta = doc.addElement("DeployMetadata").addElement("DesignMetas").addElement(META);
        String[] values = {rule.getId(), rule.getParentId(), rule.getMasterId(), rule.getInheritPath(), rule.getDevType(),
                rule.getIsv(), rule.getBizappId(), rule.getModifierId()};
        for (int i = 0; i < LINEAGE.length; i++) {
            // Null values become empty text so every lineage element is present. On deploy, an
            // empty ParentId reads as having no parent.
            meta.addElement(LINEAGE[i]).setText(values[i] == null ? "" : values[i]);
        }
        // A Date of 1000 ms writes "1000". A missing date writes empty text, which date() turns
        // back into null.
        meta.addElement("CreateDate").setText(millis(rule.getCreateDate()));
        meta.addElement("ModifyDate").setText(millis(rule.getModifyDate()));
        meta.addElement("SourceEntityNumber").setText(element.getSourceEntityNumber());
        meta.addElement("TargetEntityNumber").setText(element.getTargetEntityNumber());
        // The stored XML is parsed and its root detached first, because dom4j rejects adding a
        // node that still has a parent. Malformed stored XML raises KDBizException from parse.
        meta.addElement("Data").add(parse(rows[0].getString("data")).getRootElement().detach());
        for (CtFieldMapItem item : element.getCtFieldMapPolicy().getCtFieldMapItems()) {
            CtFieldConvertType type = item.getCtFieldConvertType();
            if (type != CtFieldConvertType.CONSTANT && type != CtFieldConvertType.ByCondition) {
                continue;
            }
            // The oid is the target field key, so two maps on the same target field give two
            // elements with the same oid.
            Element map = meta.addElement("FieldMapItem").addAttribute("oid", item.getTargetFieldKey());
            map.addElement("TargetFieldKey").setText(item.getTargetFieldKey());
            map.addElement("ConvertType").setText(type.name());
            // The formula is written only when there is a constant that carries an expression.
            if (item.getConstant() != null && item.getConstant().getExpression() != null) {
                map.addElement("CRFormula").addElement("Expression").setText(item.getConstant().getExpression());
            }
            if (item.getValByConditions() != null) {
                map.addElement("ValByCondiionsString").setText(SerializationUtils.toJsonString(item.getValByConditions()));
            }
        }
        // RunCondition is always added, and stays empty when the rule has no run condition or that
        // condition has no filter.
        addFilter(meta.addElement("RunCondition"), element.getCtCRCondition());
        Element filterPolicy = meta.addElement("FilterPolicy");
        // Each data-range condition with a filter adds its own FilterString under the one
        // FilterPolicy.
        element.getCtFilterPolicy().getConditionList().forEach(c -> addFilter(filterPolicy, c));
        // The returned list holds at most this one file.
        files.add(new DeployFile(ruleId + ".ctcr", doc.asXML()));
        return files;
    }

    /** Stores the rule of a deploy file of getCtConvertRuleDeployFile here, read over its parent stored here. */
    public static void deployCtConvertRule(String xml) {
        // Expects the element path written by getCtConvertRuleDeployFile; a file without
        // DesignMetas or the meta element throws NullPointerException here.
        Element meta = parse(xml).getRootElement().element("DesignMetas").element(META);
        String parentId = meta.elementText("ParentId");
        // A blank ParentId reads Data as a whole rule. Otherwise the parent must already be stored
        // here, since the diff is applied over it.
        CtConvertRuleMetadata parent = StringUtils.isBlank(parentId) ? null : CtConvertMetaServiceHelper.loadMeta(parentId, false);
        // The first child of Data is the rule's XML root, which is passed back to text for the
        // template.
        CtConvertRuleMetadata rule = new CtConvertRuleTemplate().getMetadata(meta.element("Data").elements().get(0).asXML(), parent);
        // Overrides any id carried inside the Data XML with the Id element.
        rule.setId(meta.elementText("Id"));
        rule.setParentId(parentId);
        rule.setMasterId(meta.elementText("MasterId"));
        rule.setInheritPath(meta.elementText("InheritPath"));
        rule.setDevType(meta.elementText("DevType"));
        rule.setIsv(meta.elementText("Isv"));
        rule.setBizappId(meta.elementText("BizappId"));
        rule.setModifierId(meta.elementText("ModifierId"));
        // A non-numeric date text throws NumberFormatException from date().
        rule.setCreateDate(date(meta.elementText("CreateDate")));
        rule.setModifyDate(date(meta.elementText("ModifyDate")));
        CtConvertMetaServiceHelper.store(rule);
    }

    private static void addFilter(Element parent, CtCRCondition condition) {
        if (condition != null && condition.getFilterCondition() != null) {
            parent.addElement("FilterString").setText(SerializationUtils.toJsonString(condition.getFilterCondition()));
        }
    }

    private static String millis(Date date) {
        // millis and date are inverses: null maps to "" and "" maps back to null.
        return date == null ? "" : String.valueOf(date.getTime());
    }

    private static Date date(String millis) {
        return StringUtils.isBlank(millis) ? null : new Date(Long.parseLong(millis));
    }

    private static Document parse(String xml) {
        try {
            return DocumentHelper.parseText(xml);
        } catch (DocumentException e) {
            // Reuses the template's message key, so malformed XML reports the same text in both
            // classes.
            throw new KDBizException(ResManager.loadKDString("转换规则XML格式错误：", "CtConvertRuleTemplate_1", "bos-ctbotp-metadata") + e.getMessage());
        }
    }
}
