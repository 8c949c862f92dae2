// Remote-tenant replacement: the rule editor's part of the tenants' open API, each answered from the named tenant's
// metadata and data.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.CtCRCondition;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

final class RuleEditorApi {
    private RuleEditorApi() {
    }

    /** The query parameters of a GET request, as its request object. */
    static JSONObject query(URI uri) {
        JSONObject req = new JSONObject();
        for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            req.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return req;
    }

    static Object answer(CtApiUrlEnum api, JSONObject req) {
        switch (api) {
            case GETAUTOMATCHFIELDS:
                JSONObject matched = new JSONObject(true);
                List<String> keys = req.getJSONArray("fieldKeys").toJavaList(String.class);
                for (Field f : fields(entity(req.getString("entityNumber")))) {
                    if (keys.contains(f.prop.getName())) {
                        JSONObject dto = new JSONObject(true);
                        dto.put("fieldName", f.prop.getName());
                        dto.put("displayName", f.caption());
                        dto.put("alias", f.prop.getAlias());
                        dto.put("className", f.className());
                        dto.put("parentName", f.entity);
                        dto.put("supportAutoBatch", true);
                        matched.put(f.prop.getName(), dto);
                    }
                }
                return matched;
            case BUILDENTITYKEYS:
                MainEntityType bill = entity(req.getString("entityNumber"));
                String entry = req.getString("entryEntity");
                return entry == null || entry.isEmpty() || entry.equals(bill.getName()) ? "billhead"
                        : bill.getAllEntities().containsKey(entry) ? "billhead|" + entry : "";
            case GETBILLTREENODE:
                String select = req.getString("selectEntitys");
                List<String> entities = select == null || select.isEmpty() ? null : JSON.parseArray(select, String.class);
                return tree(entity(req.getString("entityNumber")), f -> entities == null || entities.contains(f.entity));
            case GETSOURCETREENODE:
                String target = req.getString("targetProperty");
                JSONArray refs = req.getJSONArray("entityNumbers");
                return tree(entity(req.getString("sourceEntityNumber")), f -> target == null || target.equals(f.className())
                        && (refs == null || refs.isEmpty() || refs.contains(f.prop.getConfig().getString("entity"))));
            case FINDPROPERTY:
                Field found = field(entity(req.getString("targetNumber")), req.getString("targetField"));
                if (found == null) {
                    return null;
                }
                JSONObject info = new JSONObject(true);
                info.put("targetProperty", found.className());
                info.put("entityNumbers", found.prop instanceof BasedataProp ? List.of(found.prop.getConfig().getString("entity")) : List.of());
                return info;
            case GETFIELDCAPTION:
                Field captioned = field(entity(req.getString("sourceEntityNumber")), req.getString("fieldPropName"));
                return captioned == null ? null : captioned.caption();
            case GETATTACHMENTPANELAPLIST:
                JSONObject controls = entity(req.getString("entityNumber")).getConfig().getJSONObject("controls");
                JSONArray panels = new JSONArray();
                for (String key : controls == null ? new ArrayList<String>() : controls.keySet()) {
                    if ("attachmentpanel".equals(controls.getString(key))) {
                        panels.add(JSON.parseObject("{\"key\":\"" + key + "\",\"name\":\"" + key + "\"}"));
                    }
                }
                return panels;
            case BUILDFILTERCOLUMNS:
                MainEntityType filtered = entity(req.getString("entityNumber"));
                JSONArray columns = new JSONArray();
                for (Field f : fields(filtered)) {
                    if (!"true".equals(req.getString("onlyHeadField")) || f.entity.equals(filtered.getName())) {
                        JSONObject column = new JSONObject(true);
                        column.put("fieldName", f.prop.getName());
                        column.put("caption", f.caption());
                        column.put("type", f.prop.getType());
                        column.put("entityId", f.prop.getConfig().getString("entity"));
                        columns.add(column);
                    }
                }
                return columns;
            case BUILDF7PRAM:
                String ref = entity(req.getString("entityId")).getName();
                JSONObject f7 = new JSONObject(true);
                f7.put("qFilters", "[]");
                f7.put("multiSelect", String.valueOf(req.get("compareTypeId")).contains("in"));
                f7.put("orgFuncID", "");
                f7.put("filterValues", new JSONArray());
                f7.put("selectedId", true);
                f7.put("refPropKey", "id");
                f7.put("refEntityId", ref);
                return f7;
            case BUILDSIMPLEBASEDATA:
                String[] ids = String.valueOf(req.getJSONArray("actionIds").get(0)).split("\\$");
                MainEntityType refType = entity(ids[0]);
                JSONArray values = new JSONArray();
                for (Object row : JSON.parseArray(req.getString("selectedRows"))) {
                    DynamicObject record = Orm.loadById(refType.getName(), refType.getPrimaryKey().convert(((JSONObject) row).get("primaryKeyValue")));
                    if (record != null) {
                        values.add(new FilterValue(record.get(ids[3])));
                    }
                }
                JSONObject simple = new JSONObject();
                simple.put("values", values);
                return simple;
            case TRANFORMULA:
                MainEntityType tran = entity(req.getString("entityNumber"));
                CtCRCondition condition = JSON.parseObject(req.getString("conditionStr"), CtCRCondition.class);
                return condition.getFilterCondition() == null ? req.getString("tranExpr")
                        : condition.getFilterCondition().getFilterRow().stream().map(r -> rowText(tran, r)).collect(Collectors.joining(" AND "));
            default:
                throw new UnsupportedOperationException(api + " is not answered");
        }
    }

    /** An entity of this tenant (one of no app, every tenant has); an error where the tenant has none of that number. */
    private static MainEntityType entity(String number) {
        MainEntityType type = Meta.entityType(number);
        if (type == null || type.getBizAppNumber() != null && BizAppServiceHelp.getAllBizApps().stream().noneMatch(a -> a.getString("number").equals(type.getBizAppNumber()))) {
            throw new IllegalArgumentException("this tenant has no entity " + number);
        }
        return type;
    }

    /** A field of the entity: the property and the name of the entity (the bill's for a head field) that holds it. */
    private static final class Field {
        private final String entity;
        private final DynamicProperty prop;

        Field(String entity, DynamicProperty prop) {
            this.entity = entity;
            this.prop = prop;
        }

        String caption() {
            return prop.getConfig().getString("name") == null ? prop.getName() : prop.getConfig().getString("name");
        }

        String className() {
            return "kd.bos.entity.property." + Character.toUpperCase(prop.getType().charAt(0)) + prop.getType().substring(1) + "Prop";
        }
    }

    private static List<Field> fields(MainEntityType type) {
        List<Field> fields = new ArrayList<>();
        for (EntityType entity : type.getAllEntities().values()) {
            for (IDataEntityProperty p : entity.getProperties().values()) {
                if (p instanceof DynamicProperty && !(p instanceof EntryProp) && p != entity.getPrimaryKey()) {
                    fields.add(new Field(entity.getName(), (DynamicProperty) p));
                }
            }
        }
        return fields;
    }

    private static Field field(MainEntityType type, String key) {
        return fields(type).stream().filter(f -> f.prop.getName().equals(key)).findFirst().orElse(null);
    }

    /** The bill's fields that pass the test as a tree: the bill, its entries below it, each with its fields. */
    private static TreeNode tree(MainEntityType type, java.util.function.Predicate<Field> test) {
        TreeNode root = new TreeNode(null, type.getName(), type.getDisplayName().getLocaleValue());
        for (Field f : fields(type)) {
            if (!test.test(f)) {
                continue;
            }
            TreeNode parent = f.entity.equals(type.getName()) ? root : root.getTreeNode(f.entity, 1);
            if (parent == null) {
                parent = new TreeNode(root.getId(), f.entity, f.entity);
                root.addChild(parent);
            }
            parent.addChild(new TreeNode(parent.getId(), f.prop.getName(), f.caption()));
        }
        return root;
    }

    /** A filter row in words: the field's caption, the compare type and the values, base data by their names. */
    private static String rowText(MainEntityType type, SimpleFilterRow row) {
        Field f = field(type, row.getFieldName());
        List<FilterValue> values = row.getBaseDataIds().isEmpty() ? row.getValue() : row.getBaseDataIds();
        return (f == null ? row.getFieldName() : f.caption()) + " " + row.getCompareType() + " " + values.stream().map(v -> {
            if (f == null || !(f.prop instanceof BasedataProp)) {
                return String.valueOf(v.getValue());
            }
            MainEntityType refType = Meta.entityType(f.prop.getConfig().getString("entity"));
            DynamicObject record = Orm.loadById(refType.getName(), refType.getPrimaryKey().convert(v.getValue()));
            return record == null ? String.valueOf(v.getValue()) : record.getString("name");
        }).collect(Collectors.joining(", ", "(", ")"));
    }
}
