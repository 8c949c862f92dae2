/*
 * Checks an imported conversion-rule XML document against the current metadata.
 * checkXmlElementIsExist must run first: it reads the target and source entity numbers and DevType
 * from DesignMetas/DesignConvertRuleMeta and stores the resolved entity types in fields the later
 * checks read. The do* methods then walk field mappings, conditional values and filter strings,
 * passing each basedata id they find to getBaseDataId. getBaseDataId looks the id up and appends a
 * deduplicated warning to warnMsg when the basedata type or record is missing. Warnings and
 * resolved types build up across calls on one instance.
 */
package kd.bos.devportal.plugin.ctbotp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.ctbotp.CtCRValByCondition;
import kd.bos.entity.ctbotp.CtCRValByConditions;
import kd.bos.entity.ctbotp.CtFieldConvertType;
import kd.bos.entity.ctbotp.CtRuleBaseDataItem;
import kd.bos.entity.ctbotp.constants.CtRuleModuleEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.dom4j.Element;
import org.dom4j.Node;

public class CtRuleCompatibleAbstract {
    private static final Log logger = LogFactory.getLog(CtRuleCompatibleAbstract.class);

    /**
     * Set by checkXmlElementIsExist and read by the filter checks; it must be non-null before
     * those checks run, because property lookups are made on it directly.
     */
    public MainEntityType sourceEntityType;
    /**
     * Set by checkXmlElementIsExist; doConstant and the constant branch of doValByCondiionsString
     * resolve target field keys against it.
     */
    public MainEntityType targetEntityType;
    /**
     * Copied from the rule's DevType only after both entities resolve. If checkXmlElementIsExist
     * stops earlier, devType stays null, and getTargetFieldKey then takes the oid branch.
     */
    public String devType;
    public String xmlContent;
    public Map<String, CtRuleBaseDataItem> ruleBaseDataItemMap = new HashMap<>(10);
    /**
     * Keyed by the first '_' field of a ByCondition condition; the value replaces that condition's
     * constant value in doConvertType2.
     */
    public Map<String, String> baseDataInfoMap = new HashMap<>(10);
    public List<CtRuleBaseDataItem> ruleBaseDataItemList = new ArrayList<>(10);
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    //存储不存在的信息，用于提示给用户
    public StringBuilder warnMsg = new StringBuilder();

    //form模块名称
    public static final String BOS_BOTP_PLUGIN = "bos-botp-formplugin";

    /**
     * 获取规则中目标字段标识
     */
    public String getTargetFieldKey(Element element) {
        // A null element yields null, which callers treat the same as a missing key.
        if (element == null) {
            return null;
        }
        String targetFieldKey = null;
        // DevType "0" stores the target field in a TargetFieldKey child element; any other value,
        // including null, reads the oid attribute of the element itself.
        if ("0".equals(this.devType)) {
            Element ele = element.element("TargetFieldKey");
            if (ele == null) {
                return null;
            }
            targetFieldKey = ele.getStringValue();
        } else {
            targetFieldKey = element.attributeValue("oid");
        }
        return targetFieldKey;
    }

    /**
     * 判断转化规则上下文xml元素是否存在并获取单据、源单据
     */
    public boolean checkXmlElementIsExist(Element rootElement) {

        boolean checkRes = true;
        // Without DesignMetas or DesignConvertRuleMeta, the method returns false and adds no
        // warning.
        if (rootElement.element("DesignMetas") == null || rootElement.element("DesignMetas").element("DesignConvertRuleMeta") == null) {
            return false;
        }
        // Precondition: the TargetEntityNumber, DevType and SourceEntityNumber elements exist;
        // only empty text in them is reported as a warning.
        String target = rootElement.element("DesignMetas").element("DesignConvertRuleMeta").element("TargetEntityNumber").getText();
        String devType = rootElement.element("DesignMetas").element("DesignConvertRuleMeta").element("DevType").getText();
        if (StringUtils.isEmpty(target)) {
            this.warnMsg.append(ResManager.loadKDString("转换规则未绑定目标单据；", "BOTPFileUtil_13", BOS_BOTP_PLUGIN, new Object[0]));
            return false;
        }
        if (StringUtils.isEmpty(devType)) {
            this.warnMsg.append(ResManager.loadKDString("转换规则未绑定目标单据；", "BOTPFileUtil_13", BOS_BOTP_PLUGIN, new Object[0]));
            return false;
        }
        String source = rootElement.element("DesignMetas").element("DesignConvertRuleMeta").element("SourceEntityNumber").getText();
        if (StringUtils.isEmpty(source)) {
            this.warnMsg.append(ResManager.loadKDString("转换规则未绑定源单据；", "BOTPFileUtil_14", BOS_BOTP_PLUGIN, new Object[0]));
            return false;
        }

        //检查目标实体是否存在
        MainEntityType targetMainEntityType = getFormMainEntityType(target);
        // The target is resolved and stored before the source is looked up. So when the source is
        // missing, targetEntityType is already set, while sourceEntityType and devType keep their
        // earlier values.
        if (targetMainEntityType == null) {
            this.warnMsg.append(String.format(ResManager.loadKDString("编码为%s目标单据不存在；", "BOTPFileUtil_15", BOS_BOTP_PLUGIN, new Object[0]), target));
            return false;
        }
        this.targetEntityType = targetMainEntityType;

        //检查源单实体是否存在
        MainEntityType sourceMainEntityType = getFormMainEntityType(source);
        if (sourceMainEntityType == null) {
            this.warnMsg.append(String.format(ResManager.loadKDString("编码为%s源单据不存在；", "BOTPFileUtil_16", BOS_BOTP_PLUGIN, new Object[0]), source));
            return false;
        }
        this.sourceEntityType = sourceMainEntityType;
        this.devType = devType;

        return checkRes;
    }

    /**
     * 获取单个规则组下的多个单一条件
     */
    public List getNodesByName(Element elem, CtRuleModuleEnum ruleModuleEnum) {
        // Each XPath starts with //, which in dom4j searches the whole document elem belongs to,
        // not just elem's subtree. Every matching element in the document is therefore returned.
        switch (ruleModuleEnum) {
            case RUNCONDITION:
                return elem.selectNodes("//RunCondition");
            case FILTERPOLICY:
                return elem.selectNodes("//FilterPolicy");
            case BIZRULEPOLICY:
                return elem.selectNodes("//CRBizRuleElement");
            case FIELDMAPPOLICY:
                return elem.selectNodes("//FieldMapItem");
            // Any other enum constant yields null; doFieleMappolicy iterates the result directly,
            // so it relies on FIELDMAPPOLICY being handled here.
            default:
                break;
        }
        return null;
    }

    /**
     * 获取实体的元数据，获取失败时返回null
     */
    public MainEntityType getFormMainEntityType(String entityNumber) {
        // Any exception thrown by the metadata cache becomes null, so checkXmlElementIsExist can
        // report the entity as missing instead of failing.
        try {
            return EntityMetadataCache.getDataEntityType(entityNumber);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 按条件取值
     */
    public void doValByCondiionsString(Element elem) {
        // Handles the ByCondition mapping. Constant values are checked against the target field's
        // basedata, resolved on targetEntityType, and filter rows referencing basedata are checked
        // too. Nothing is written back, because getBaseDataId always returns null.
        Element byCondiionElement = elem.element("ValByCondiionsString");
        if (byCondiionElement == null) {
            return;
        }
        String targetFieldKey = getTargetFieldKey(elem);
        // Without a target field key the constant values cannot be resolved, so the whole element
        // is skipped, including its filter rows.
        if (StringUtils.isEmpty(targetFieldKey)) {
            return;
        }
        String valByCondiions = byCondiionElement.getStringValue();
        if (StringUtils.isNotEmpty(valByCondiions)) {
            // The element text is JSON for CtCRValByConditions; a null result or an empty item
            // list ends the check.
            CtCRValByConditions crValByConditions = SerializationUtils.fromJsonString(valByCondiions, CtCRValByConditions.class);
            if (crValByConditions == null || CollectionUtils.isEmpty(crValByConditions.getItems())) {
                return;
            }
            for (CtCRValByCondition crValByCondition : crValByConditions.getItems()) {
                if (crValByCondition == null) {
                    continue;
                }
                // Only items flagged constant (ifconstant 1) carry a basedata id, held in the
                // formula expression, and that id is checked against the target field's basedata.
                if (crValByCondition.getIfconstant() == 1) {
                    CRFormula crFormula = crValByCondition.getFormula();
                    if (crFormula == null) {
                        continue;
                    }
                    String baseDataId = crFormula.getExpression();
                    if (StringUtils.isEmpty(baseDataId)) {
                        continue;
                    }
                    String labelId = crValByCondition.getId();
                    if (StringUtils.isEmpty(labelId)) {
                        continue;
                    }
                    String baseId = getBaseDataId(targetFieldKey, targetEntityType, baseDataId);
                    if (StringUtils.isNotEmpty(baseId)) {
                        crFormula.setExpression(baseId);
                    }
                }
                // Filter rows are checked whether or not the item is constant, and they are
                // resolved against the source entity, not the target.
                if (crValByCondition.getCtCRCondition() != null && crValByCondition.getCtCRCondition().getFilterCondition() != null && !CollectionUtils.isEmpty(crValByCondition.getCtCRCondition().getFilterCondition().getFilterRow())) {
                    List<SimpleFilterRow> simpleFilterRows = crValByCondition.getCtCRCondition().getFilterCondition().getFilterRow();
                    for (SimpleFilterRow simpleFilterRow : simpleFilterRows) {
                        if (CollectionUtils.isNotEmpty(simpleFilterRow.getBaseDataIds()) && !StringUtils.isEmpty(simpleFilterRow.getFieldName())) {
                            // Only the segment before the first dot is used. For example,
                            // "org.number" resolves property "org" on the source entity, and that
                            // property must be a BasedataProp, otherwise the row is skipped.
                            String fieldName = simpleFilterRow.getFieldName().split("\\.")[0];
                            DynamicProperty property = sourceEntityType.getProperty(fieldName);
                            if (property != null && property instanceof BasedataProp) {
                                for (FilterValue filterValue : simpleFilterRow.getBaseDataIds()) {
                                    if (filterValue == null || filterValue.getValue() == null) {
                                        continue;
                                    }
                                    getBaseDataId(fieldName, sourceEntityType, String.valueOf(filterValue.getValue()));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 按条件取值时，用兼容映射中的主键替换常量取值
     */

    public void doConvertType2(Element elem) {
        // Text format is "type,content,...". For ByCondition, the content is ";"-separated
        // conditions whose "_" fields are [0] key, [3] ifconstant flag and [4] value. Constant
        // conditions get [4] replaced from baseDataInfoMap when a mapping exists. A condition with
        // fewer fields is left as it is.
        Element convertType2Element = elem.element("ConvertType2");
        // For ByCondition, the text must contain at least two ','-separated parts, because strs[1]
        // is read without a length check.
        if (convertType2Element != null && StringUtils.isNotBlank(convertType2Element.getText())) {
            String text = convertType2Element.getText();
            //固定,CR_CONST_57232e1500000aab③null;0h;undefined_0_0_1_1;undefined;组织大币别主键_66_0_1_113-04-03 00:00:00_1;组织大币别编码_DataItemProvider_0_2_null_; ;否;;null
            String[] strs = StringUtils.split(text, ",");
            String fldConvType = strs[0];
            // The convert type is compared ignoring case against CtFieldConvertType.ByCondition;
            // other types leave the element unchanged.
            if (StringUtils.equalsIgnoreCase(fldConvType, CtFieldConvertType.ByCondition.toString())) {//按条件取值
                String content = strs[1];
                if (StringUtils.isNotBlank(content)) {
                    String[] condiions = content.split(";");
                    for (int i = 0; i < condiions.length; i++) {
                        String[] items = condiions[i].split("_");
                        // Example: "k_a_b_1_v" splits into five fields with [3] equal to "1", so
                        // [4] "v" becomes baseDataInfoMap.get("k") when that value is non-blank.
                        // "k_a_b_1" has only four fields, so ifconstant is null and the condition
                        // stays as it is.
                        String ifconstant = items.length > 4 ? items[3] : null;
                        if ("1".equals(ifconstant)) {
                            String realId = baseDataInfoMap.get(items[0]);
                            if (StringUtils.isNotBlank(realId)) {
                                items[4] = realId;
                            }
                            condiions[i] = StringUtils.join(items, "_");
                        }
                    }
                    // String.split drops trailing empty entries, so a trailing ';' in the content,
                    // or a trailing '_' in a rewritten constant condition, is lost when the text
                    // is rejoined.
                    content = StringUtils.join(condiions, ";");
                    strs[1] = content;
                    String byCondition = StringUtils.join(strs, ",");
                    // The rewritten text replaces the element's text in place, so the change lives
                    // in the parsed document.
                    convertType2Element.setText(byCondition);
                }
            }
        }
    }

    /**
     * 字段节点解析
     */
    public void doFieleMappolicy(Element element) {
        // Because the XPath searches the whole document, every FieldMapItem is visited, whichever
        // element is passed in.
        List fieldMapPolicyNodeLists = getNodesByName(element, CtRuleModuleEnum.FIELDMAPPOLICY);
        for (Iterator iterator = fieldMapPolicyNodeLists.iterator(); iterator.hasNext(); ) {
            Element elem = (Element) iterator.next();
            Element convertTypeElement = elem.element("ConvertType");
            if (convertTypeElement == null) {
                continue;
            }
            String convertType = convertTypeElement.getText();
            // Only CONSTANT and ByCondition mappings are checked; mappings with any other convert
            // type are not checked.
            if ("CONSTANT".equals(convertType)) {
                //取值方式是常量
                doConstant(elem);
                continue;
            } else if ("ByCondition".equals(convertType)) {
                //按条件取值 包含条件、值
                doValByCondiionsString(elem);
                continue;
            }
        }
    }

    /**
     * 处理常量取值兼容
     */
    public void doConstant(Element elem) {
        // targetFieldKey may be null here; getBaseDataId then returns at once, without a warning.
        String targetFieldKey = getTargetFieldKey(elem);
        // The .// prefix limits the search to this mapping item's subtree, unlike the
        // document-wide paths in getNodesByName.
        Node formulaNode = elem.selectSingleNode(".//CRFormula");
        if (formulaNode == null) {
            return;
        }
        Element formulaEle = (Element) formulaNode;
        Element element = formulaEle.element("Expression");
        if (element == null) {
            return;
        }
        getBaseDataId(targetFieldKey, this.targetEntityType, String.valueOf(element.getText()));
    }

    /**
     * 检查基础数据是否存在，不存在时记录提示信息
     *
     * @param fieldKey    目标字段标识
     * @param entityType  元数据实体
     * @param baseDataId  源数据主键
     */
    public String getBaseDataId(String fieldKey, MainEntityType entityType, String baseDataId) {
        if (StringUtils.isEmpty(fieldKey)) {
            return null;
        }
        // A null type means the field key does not lead to basedata on entityType, which is
        // reported as a missing basedata identifier.
        BasedataEntityType bdType = getBasedataEntityType(fieldKey, entityType);
        if (bdType != null) {
            String bdName = bdType.getName();
            bdType.getNumberProperty();
            // Falls back to the entity name when there is no display name, so the warning always
            // names the basedata.
            String displayName = (bdType.getDisplayName() == null) ? bdName : bdType.getDisplayName().getLocaleValue();
            String id = String.valueOf(baseDataId);
            QFilter[] filter = new QFilter[2];
            // The id string is converted to match the primary key type, e.g. "1001" becomes 1001L
            // for a LongProp key. A non-numeric id with a LongProp key throws
            // NumberFormatException, which is not caught here.
            if (bdType.getPrimaryKey() instanceof LongProp) {
                filter[0] = new QFilter("id", "=", Long.parseLong(id));
            } else {
                filter[0] = new QFilter("id", "=", id);
            }
            // A null result means no record of bdName has that id, and a warning naming the
            // basedata and the id is added.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(bdName, filter);
            if (dynamicObject == null) {
                collectWarnMsg(String.format(ResManager.loadKDString("基础资料【%1$s】不存在id为%2$s数据；", "BOTPFileUtil_20", BOS_BOTP_PLUGIN, new Object[0]), displayName, id));
            }
        } else {
            collectWarnMsg(String.format(ResManager.loadKDString("标识为%s基础资料不存在；", "BOTPFileUtil_17", BOS_BOTP_PLUGIN, new Object[0]), fieldKey));

        }
        return null;
    }

    /**
     * Resolves the basedata type behind a field key. A plain key must be a BasedataProp on
     * entityType. A dotted key walks every segment except the last: the first on entityType, later
     * ones on the basedata type reached so far. Example: "org.currency.number" resolves org on the
     * entity, then currency on org's basedata type, and returns currency's type. Any step that is
     * not basedata yields null.
     */
    private BasedataEntityType getBasedataEntityType(String fieldKey, MainEntityType entityType) {
        String[] fieldNames = fieldKey.split("\\.");
        BasedataEntityType bdType = null;
        if (fieldNames.length == 1) {
            IDataEntityProperty property = entityType.findProperty(fieldKey);
            if (property instanceof BasedataProp) {
                BasedataProp bdProp = (BasedataProp) property;
                bdType = (BasedataEntityType) bdProp.getComplexType();
            } else {
                return null;
            }
            return bdType;
        }

        for (int i = 0; i < fieldNames.length; i++) {
            if (i == fieldNames.length - 1) {
                break;
            }
            IDataEntityProperty property = null;
            // 获取单据头上字段
            if (i == 0) {
                property = entityType.findProperty(fieldNames[0]);
            } else {
                if (bdType == null) {
                    return bdType;
                }
                property = bdType.findProperty(fieldNames[i]);
            }

            if (property instanceof BasedataProp) {
                BasedataProp bdProp = (BasedataProp) property;
                bdType = (BasedataEntityType) bdProp.getComplexType();
            } else {
                bdType = null;
            }
        }

        return bdType;
    }

    /**
     * Appends only when the exact text is not already in warnMsg, so the same missing id or field
     * found in several mappings is reported once.
     */
    private void collectWarnMsg(String msg) {
        if (!this.warnMsg.toString().contains(msg)) {
            this.warnMsg.append(msg);
        }
    }

    /**
     * 检查过滤条件
     */
    public void doFilterStringWitchCheck(Element element) {
        // The .// prefix searches only inside the passed run-condition or filter-policy element.
        Node filterPolicyStringNode = element.selectSingleNode(".//FilterString");

        if (filterPolicyStringNode == null) {
            return;
        }
        // Precondition: the FilterString text is FilterCondition JSON with a filter row list,
        // because both are used on the next lines without null checks.
        FilterCondition filterCondition = SerializationUtils.fromJsonString(filterPolicyStringNode.getText(), FilterCondition.class);
        List<SimpleFilterRow> fpSimpleFilterRows = filterCondition.getFilterRow();
        for (SimpleFilterRow simpleFilterRow : fpSimpleFilterRows) {
            if (CollectionUtils.isNotEmpty(simpleFilterRow.getBaseDataIds())) {
                // The full field name, including any dotted path, is passed on, so getBaseDataId
                // walks the path; the by-condition check uses only the first segment.
                String fieldName = simpleFilterRow.getFieldName();
                for (FilterValue filterValue : simpleFilterRow.getBaseDataIds()) {
                    // Filter field names are resolved against the source entity. A row without a
                    // value is skipped, as in the by-condition check.
                    if (filterValue == null || filterValue.getValue() == null) {
                        continue;
                    }
                    getBaseDataId(fieldName, this.sourceEntityType, String.valueOf(filterValue.getValue()));
                }
            }
        }
        return;
    }
}
