/*
 * Converts a rule element to XML and back, using fastjson as an intermediate tree. toJson turns
 * the element into a JSONObject, and write or writeDiff render that tree. On the way back, merge
 * and read rebuild a JSONObject that fastjson maps onto the element. Keys are written in sorted
 * order. A diff must be read against the same parent it was built from, because merge applies the
 * XML on top of that parent's JSON.
 */
package kd.bos.metadata.ctbotp;

import java.util.Date;
import java.util.Objects;
import java.util.TreeSet;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * Blank rules, and a rule's XML: one element for each property of the rule element, a list's items
 * as "item" elements (attribute list), an empty object with attribute map. The XML against a parent
 * rule holds only what differs from the parent; a property the rule clears has attribute nil.
 */
public class CtConvertRuleTemplate {
    private static final String ROOT = "CtConvertRule";
    private static final String ITEM = "item";
    private static final String LIST = "list";
    private static final String MAP = "map";
    private static final String NIL = "nil";

    /** A new rule with a fresh id, a default name and empty policies, disabled. */
    public CtConvertRuleMetadata CreateBlankRule() {
        CtConvertRuleMetadata rule = new CtConvertRuleMetadata();
        // The element's id is the rule's id, so this is where the blank rule gets its identity.
        rule.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
        rule.getRuleElement().setName(new LocaleString(ResManager.loadKDString("新建转换规则", "CtConvertRuleTemplate_0", "bos-ctbotp-metadata")));
        rule.getRuleElement().setEnabled(false);
        // Only the create date is set; the modify date and lineage keep their defaults.
        rule.setCreateDate(new Date());
        return rule;
    }

    /**
     * The rule's XML: the whole rule when there is no parent or full is true, else what it adds over
     * the parent.
     */
    public String buildDiffXml(CtConvertRuleMetadata rule, CtConvertRuleMetadata parent, boolean full) {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement(ROOT);
        JSONObject curr = toJson(rule);
        if (parent == null || full) {
            write(root, curr);
        } else {
            writeDiff(root, curr, toJson(parent));
        }
        // Both branches write under the single CtConvertRule root.
        return doc.asXML();
    }

    /** The rule of the XML, read over a copy of the parent when there is one. */
    public CtConvertRuleMetadata getMetadata(String xml, CtConvertRuleMetadata parent) {
        Element root;
        try {
            root = DocumentHelper.parseText(xml).getRootElement();
        } catch (DocumentException e) {
            throw new KDBizException(ResManager.loadKDString("转换规则XML格式错误：", "CtConvertRuleTemplate_1", "bos-ctbotp-metadata") + e.getMessage());
        }
        // Starting from the parent's JSON means any key absent from the XML keeps the parent's
        // value. With no parent, absent keys stay unset on the element.
        JSONObject json = parent == null ? new JSONObject() : toJson(parent);
        merge(json, root);
        CtConvertRuleMetadata rule = new CtConvertRuleMetadata();
        // Leaf values come back from read as text, so typed properties depend on fastjson
        // converting strings such as "true" or "12".
        rule.setRuleElement(json.toJavaObject(CtConvertRuleElement.class));
        // Only the element is filled; id aside, the lineage fields keep their defaults for the
        // caller to set.
        return rule;
    }

    private static JSONObject toJson(CtConvertRuleMetadata rule) {
        // Round-trips through a JSON string to get a plain JSONObject of the element's properties.
        // fastjson's default toJSONString leaves out properties whose value is null.
        return JSON.parseObject(JSON.toJSONString(rule.getRuleElement()));
    }

    private static void write(Element parent, JSONObject json) {
        // Sorting the keys makes one rule always produce the same element order.
        for (String key : new TreeSet<>(json.keySet())) {
            if (json.get(key) != null) {
                write(parent.addElement(key), json.get(key));
            }
        }
    }

    private static void write(Element element, Object value) {
        if (value instanceof JSONObject) {
            // The map mark lets read tell an empty object from empty text; without it, an empty
            // map would come back as "".
            if (((JSONObject) value).isEmpty()) {
                element.addAttribute(MAP, "true");
            }
            write(element, (JSONObject) value);
        } else if (value instanceof JSONArray) {
            // Every array is marked, even an empty one, so read returns a JSONArray. For example,
            // [1,2] becomes two item children with texts "1" and "2".
            element.addAttribute(LIST, "true");
            for (Object item : (JSONArray) value) {
                write(element.addElement(ITEM), item);
            }
        } else if (value != null) {
            // Numbers and booleans become plain text; their type is restored only by fastjson when
            // the element is mapped.
            element.setText(value.toString());
        }
    }

    private static void writeDiff(Element parent, JSONObject curr, JSONObject base) {
        // Uses the union of both key sets, so a key the parent has and the rule lacks is visited
        // and then written as nil.
        TreeSet<String> keys = new TreeSet<>(curr.keySet());
        keys.addAll(base.keySet());
        for (String key : keys) {
            Object value = curr.get(key);
            Object baseValue = base.get(key);
            // JSONObject and JSONArray compare by content, so unchanged nested maps and lists are
            // skipped whole.
            if (Objects.equals(value, baseValue)) {
                continue;
            }
            Element element = parent.addElement(key);
            // Present in the parent but gone from the rule; merge removes the key when it sees
            // nil.
            if (value == null) {
                element.addAttribute(NIL, "true");
            } else if (value instanceof JSONObject && baseValue instanceof JSONObject && !((JSONObject) value).isEmpty()) {
                writeDiff(element, (JSONObject) value, (JSONObject) baseValue);
            } else {
                // Lists, leaves and changes of type are written in full, so a changed list
                // replaces the parent's list entirely rather than item by item.
                write(element, value);
            }
        }
    }

    private static void merge(JSONObject json, Element parent) {
        for (Element element : parent.elements()) {
            String key = element.getName();
            Object old = json.get(key);
            if (element.attribute(NIL) != null) {
                json.remove(key);
            } else if (old instanceof JSONObject && element.attribute(LIST) == null && !element.elements().isEmpty()) {
                merge((JSONObject) old, element);
            } else {
                // Replaces any parent value outright, including an object that the XML now holds
                // as a list or as text.
                json.put(key, read(element));
            }
        }
    }

    private static Object read(Element element) {
        if (element.attribute(LIST) != null) {
            JSONArray list = new JSONArray();
            for (Element item : element.elements()) {
                list.add(read(item));
            }
            return list;
        }
        // An element is an object when it is marked as a map or has children; a childless,
        // unmarked element is read as text.
        if (element.attribute(MAP) != null || !element.elements().isEmpty()) {
            JSONObject map = new JSONObject();
            merge(map, element);
            return map;
        }
        return element.getText();
    }
}
