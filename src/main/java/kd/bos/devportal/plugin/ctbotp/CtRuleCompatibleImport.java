/*
 * Runs the import-time basedata check for one conversion-rule XML document and reports the outcome
 * into a JSON object. doCompatible parses the text, calls checkXmlElementIsExist to resolve the
 * source and target entities, then checks field mappings, the first run condition and the first
 * filter policy. The collected warnings are put under checkBaseDataWarnMsg only when there are
 * any. XML that cannot be parsed is logged and leaves importResult unchanged.
 */
package kd.bos.devportal.plugin.ctbotp;

import com.alibaba.fastjson.JSONObject;

import java.io.StringReader;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.constants.CtRuleModuleEnum;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.collections.CollectionUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 合同转换规则导入兼容处理类
 */
public class CtRuleCompatibleImport extends CtRuleCompatibleAbstract {
    private static final Log logger = LogFactory.getLog(CtRuleCompatibleImport.class);

    /**
     * 构建方法赋值
     */
    public CtRuleCompatibleImport(int type) {
        super();
        // The type is only stored for getType; the checks in this class do not read it.
        this.setType(type);
    }

    /**
     * 执行兼容
     *
     * @param xmlContent 待转换规则内容
     */
    public void doCompatible(String xmlContent, JSONObject importResult) {
        try {
            Document document = parseXml(xmlContent);
            Element rootElement = document.getRootElement();

            // Runs first because it sets targetEntityType, sourceEntityType and devType, which the
            // checks below use; its boolean result is not consulted.
            checkXmlElementIsExist(rootElement);
            // 检查规则中引用的基础资料是否存在
            checkBaseDataElement(rootElement);

            //返回数据不存在信息
            String msg = this.warnMsg.toString();
            if (StringUtils.isNotEmpty(msg)) {
                importResult.put("checkBaseDataWarnMsg", msg);
            }
        } catch (DocumentException e) {
            logger.error(e.getMessage());
        }
    }

    private static Document parseXml(String xmlContent) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            // Turning off external entities and external DTD loading keeps the parser from
            // fetching or expanding anything outside the supplied string.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage(), e);
        }
        return reader.read(new StringReader(xmlContent));
    }

    private void checkBaseDataElement(Element element) {
        doFieleMappolicy(element);
        //获取规则启动条件
        List runConditionEleList = getNodesByName(element, CtRuleModuleEnum.RUNCONDITION);
        // Only the first match is checked; since getNodesByName searches the whole document, any
        // further RunCondition elements are not examined.
        if (CollectionUtils.isNotEmpty(runConditionEleList)) {
            Element runConditionEle = (Element) runConditionEleList.get(0);
            doFilterStringWitchCheck(runConditionEle);
        }
        //获取过滤策略
        List filterPolicyEleList = getNodesByName(element, CtRuleModuleEnum.FILTERPOLICY);
        // As with run conditions, only the first FilterPolicy in the document is checked.
        if (CollectionUtils.isNotEmpty(filterPolicyEleList)) {
            Element filterPolicyEle = (Element) filterPolicyEleList.get(0);
            doFilterStringWitchCheck(filterPolicyEle);
        }
    }
}
