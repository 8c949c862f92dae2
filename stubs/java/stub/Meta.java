// Stand-in for the host platform's metadata store: each form or entity is metadata/<number>.json on the class path.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.PictureProp;

public final class Meta {
    private static final Map<String, Optional<JSONObject>> FILES = new ConcurrentHashMap<>();
    private static final Map<String, Optional<MainEntityType>> TYPES = new ConcurrentHashMap<>();

    private Meta() {
    }

    /** The metadata file of a form or entity, or null where there is none. */
    public static JSONObject file(String number) {
        if (number == null) {
            return null;
        }
        return FILES.computeIfAbsent(number, n -> {
            try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("metadata/" + n + ".json")) {
                return in == null ? Optional.empty()
                        : Optional.of(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField));
            } catch (Exception e) {
                throw new IllegalStateException("bad metadata file " + n, e);
            }
        }).orElse(null);
    }

    /** The entity type of a metadata file, or null where there is none. */
    public static MainEntityType entityType(String number) {
        if (number == null) {
            return null;
        }
        Optional<MainEntityType> type = TYPES.get(number);
        if (type == null) {
            JSONObject json = file(number);
            type = Optional.ofNullable(json == null ? null : build(number, json));
            TYPES.put(number, type);
        }
        return type.orElse(null);
    }

    private static MainEntityType build(String number, JSONObject json) {
        MainEntityType type = json.getBooleanValue("basedata") ? new BasedataEntityType(number)
                : json.getString("table") != null ? new BillEntityType(number) : new MainEntityType(number);
        type.setConfig(json);
        type.setAlias(json.getString("table"));
        type.setDisplayName(new LocaleString(json.getString("name") == null ? number : json.getString("name")));
        addFields(type, json.getJSONObject("fields"), "FID");
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            for (String name : entries.keySet()) {
                JSONObject entry = entries.getJSONObject(name);
                EntryType entryType = new EntryType(name);
                entryType.setAlias(entry.getString("table"));
                entryType.setParent(type);
                addFields(entryType, entry.getJSONObject("fields"), "FEntryID");
                if (entryType.findProperty("seq") == null) {
                    entryType.addProperty(new DynamicProperty("seq", JSON.parseObject("{\"type\":\"integer\",\"column\":\"FSeq\"}")));
                }
                type.addProperty(new EntryProp(name, entryType));
                type.getAllEntities().put(name, entryType);
            }
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields, String pkColumn) {
        JSONObject pk = fields == null ? null : fields.getJSONObject("id");
        type.setPrimaryKey(new DynamicProperty("id", pk != null ? pk : JSON.parseObject("{\"type\":\"long\",\"column\":\"" + pkColumn + "\"}")));
        if (fields == null) {
            return;
        }
        for (String name : fields.keySet()) {
            if (!"id".equals(name)) {
                type.addProperty(property(name, fields.getJSONObject(name)));
            }
        }
    }

    /** The property of a field, by its type. */
    private static DynamicProperty property(String name, JSONObject field) {
        switch (String.valueOf(field.getString("type"))) {
            case "basedata": return new BasedataProp(name, field);
            case "itemclass": return new ItemClassProp(name, field);
            case "combo": return new ComboProp(name, field);
            case "attachment": return new AttachmentProp(name, field);
            case "picture": return new PictureProp(name, field);
            case "localestring": return new LocaleProperty(name, field);
            default: return new DynamicProperty(name, field);
        }
    }

    /** A multi-language field: its value is held as an OrmLocaleValue. */
    private static final class LocaleProperty extends DynamicProperty {
        LocaleProperty(String name, JSONObject config) {
            super(name, config);
        }

        @Override
        public Object convert(Object value) {
            if (value == null || value instanceof OrmLocaleValue) {
                return value;
            }
            OrmLocaleValue locale = new OrmLocaleValue();
            if (value instanceof LocaleString) {
                locale.putAll((LocaleString) value);
            } else {
                locale.setLocaleValue(value.toString());
            }
            return locale;
        }
    }

    /** The numbers of all metadata files on the class path. */
    public static TreeSet<String> numbers() {
        TreeSet<String> numbers = new TreeSet<>();
        try {
            Enumeration<URL> dirs = Meta.class.getClassLoader().getResources("metadata");
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith("metadata/") && name.endsWith(".json")) {
                            numbers.add(name.substring(9, name.length() - 5));
                        }
                    }
                } else {
                    String[] names = new File(url.toURI()).list();
                    for (String name : names == null ? new String[0] : names) {
                        if (name.endsWith(".json")) {
                            numbers.add(name.substring(0, name.length() - 5));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return numbers;
    }
}
