// Stand-in for the host platform's ORM: loads, saves and deletes data entities in the tables their metadata names.
package stub;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public final class Orm {
    private Orm() {
    }

    public static MainEntityType type(String entity) {
        MainEntityType type = Meta.entityType(entity);
        if (type == null || type.getAlias() == null) {
            throw new IllegalArgumentException("no stored entity " + entity);
        }
        return type;
    }

    /** The records that match all filters, ordered by the given "field [desc], ..." (may be blank), at most top (0: all). */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        return load(type(entity), filters, orderBy, top);
    }

    /** The same, for a given type (e.g. a sub-type with only some fields). */
    public static List<DynamicObject> load(MainEntityType type, QFilter[] filters, String orderBy, int top) {
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(type.getAlias()).append(" WHERE ").append(where(type, filters, params));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            List<String> parts = new ArrayList<>();
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                parts.add(column(type, words[0]) + (words.length > 1 ? " " + words[1] : ""));
            }
            sql.append(" ORDER BY ").append(String.join(",", parts));
        }
        if (top > 0) {
            sql.append(" LIMIT ").append(top);
        }
        try (Connection c = Db.connect(); PreparedStatement ps = prepare(c, sql.toString(), params); ResultSet rs = ps.executeQuery()) {
            List<DynamicObject> result = new ArrayList<>();
            Map<String, DynamicObject> refs = new HashMap<>();
            while (rs.next()) {
                result.add(read(c, type, rs, refs, 0));
            }
            return result;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    public static DynamicObject loadById(String entity, Object id) {
        List<DynamicObject> rows = load(entity, new QFilter[] {new QFilter("id", "=", id)}, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static String column(DynamicObjectType type, String name) {
        DynamicProperty prop = type.getProperty(name);
        if (prop == null) {
            throw new IllegalArgumentException("no property " + name + " on " + type.getName());
        }
        return prop.getAlias();
    }

    private static DynamicObject read(Connection c, DynamicObjectType type, ResultSet rs, Map<String, DynamicObject> refs, int depth)
            throws SQLException {
        DynamicObject obj = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties().values()) {
            DynamicProperty prop = (DynamicProperty) p;
            if (prop instanceof EntryProp) {
                EntryType entryType = ((EntryProp) prop).getItemType();
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(prop.getName());
                try (PreparedStatement ps = prepare(c, "SELECT * FROM " + entryType.getAlias() + " WHERE FID = ? ORDER BY FSeq",
                        List.of(rs.getObject(type.getPrimaryKey().getAlias()))); ResultSet ers = ps.executeQuery()) {
                    while (ers.next()) {
                        rows.add(read(c, entryType, ers, refs, depth));
                    }
                }
                continue;
            }
            Object raw = rs.getObject(prop.getAlias());
            if (prop instanceof BasedataProp) {
                obj.set(prop.getName(), raw == null || depth > 2 ? raw : reference(c, (BasedataProp) prop, raw, refs, depth));
            } else {
                obj.set(prop.getName(), raw);
            }
        }
        return obj;
    }

    private static Object reference(Connection c, BasedataProp prop, Object id, Map<String, DynamicObject> refs, int depth)
            throws SQLException {
        MainEntityType ref = Meta.entityType(prop.getBaseEntityId());
        if (ref == null || ref.getAlias() == null) {
            return id;
        }
        String key = ref.getName() + "#" + id;
        if (!refs.containsKey(key)) {
            DynamicObject found = null;
            try (PreparedStatement ps = prepare(c, "SELECT * FROM " + ref.getAlias() + " WHERE " + ref.getPrimaryKey().getAlias() + " = ?",
                    List.of(id)); ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    found = read(c, ref, rs, refs, depth + 1);
                }
            }
            refs.put(key, found);
        }
        return refs.get(key);
    }

    /** Stores the records (insert or replace), giving new ones an id, and their entry rows. */
    public static void save(DynamicObject... objects) {
        try (Connection c = Db.connect()) {
            for (DynamicObject obj : objects) {
                write(c, obj.getDataEntityType(), obj, null);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static void write(Connection c, DynamicObjectType type, DynamicObject obj, Object parentId) throws SQLException {
        DynamicProperty pk = type.getPrimaryKey();
        Object id = obj.getPkValue();
        if (id == null || "0".equals(id.toString()) || id.toString().trim().isEmpty()) {
            obj.set(pk.getName(), pk.convert(DB.genGlobalLongId()));
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        List<EntryProp> entries = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties().values()) {
            if (p instanceof EntryProp) {
                entries.add((EntryProp) p);
                continue;
            }
            columns.add(((DynamicProperty) p).getAlias());
            values.add(obj.get(p.getName()));
        }
        if (parentId != null) {
            columns.add("FID");
            values.add(parentId);
        }
        String marks = String.join(",", java.util.Collections.nCopies(columns.size(), "?"));
        try (PreparedStatement ps = prepare(c, "MERGE INTO " + type.getAlias() + " (" + String.join(",", columns) + ") KEY ("
                + pk.getAlias() + ") VALUES (" + marks + ")", values)) {
            ps.executeUpdate();
        }
        for (EntryProp entry : entries) {
            EntryType entryType = entry.getItemType();
            try (PreparedStatement ps = prepare(c, "DELETE FROM " + entryType.getAlias() + " WHERE FID = ?", List.of(obj.getPkValue()))) {
                ps.executeUpdate();
            }
            int seq = 1;
            for (DynamicObject row : obj.getDynamicObjectCollection(entry.getName())) {
                row.set("seq", seq++);
                write(c, entryType, row, obj.getPkValue());
            }
        }
    }

    /** Deletes the records that match the filters, with their entry rows; returns how many. */
    public static int delete(String entity, QFilter[] filters) {
        MainEntityType type = type(entity);
        List<DynamicObject> rows = load(entity, filters, null, 0);
        try (Connection c = Db.connect()) {
            for (DynamicObject row : rows) {
                for (IDataEntityProperty p : type.getProperties().values()) {
                    if (p instanceof EntryProp) {
                        try (PreparedStatement ps = prepare(c, "DELETE FROM " + ((EntryProp) p).getItemType().getAlias() + " WHERE FID = ?",
                                List.of(row.getPkValue()))) {
                            ps.executeUpdate();
                        }
                    }
                }
                try (PreparedStatement ps = prepare(c, "DELETE FROM " + type.getAlias() + " WHERE " + type.getPrimaryKey().getAlias() + " = ?",
                        List.of(row.getPkValue()))) {
                    ps.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return rows.size();
    }

    public static PreparedStatement prepare(Connection c, String sql, List<?> params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, sqlValue(params.get(i)));
        }
        return ps;
    }

    private static Object sqlValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Date && !(value instanceof java.sql.Timestamp)) {
            return new java.sql.Timestamp(((Date) value).getTime());
        }
        if (value instanceof kd.bos.dataentity.entity.LocaleString) {
            return value.toString();
        }
        return value;
    }

    /** The SQL condition of the filters (joined with AND), its values added to params. */
    public static String where(DynamicObjectType type, QFilter[] filters, List<Object> params) {
        List<String> parts = new ArrayList<>();
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (f != null) {
                parts.add(condition(type, f, params));
            }
        }
        return parts.isEmpty() ? "1=1" : String.join(" AND ", parts);
    }

    private static String condition(DynamicObjectType type, QFilter f, List<Object> params) {
        String sql = simple(type, f.getProperty(), f.getCP(), f.getValue(), params);
        for (Object[] nest : f.getNests()) {
            sql = "(" + sql + " " + nest[0] + " " + condition(type, (QFilter) nest[1], params) + ")";
        }
        return "(" + sql + ")";
    }

    private static String simple(DynamicObjectType type, String path, String cp, Object value, List<Object> params) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        IDataEntityProperty prop = type.findProperty(head);
        if (prop == null) {
            throw new IllegalArgumentException("no property " + path + " on " + type.getName());
        }
        if (dot > 0) {
            String rest = path.substring(dot + 1);
            if (prop instanceof EntryProp) {
                EntryType entry = ((EntryProp) prop).getItemType();
                return type.getPrimaryKey().getAlias() + " IN (SELECT FID FROM " + entry.getAlias() + " WHERE "
                        + simple(entry, rest, cp, value, params) + ")";
            }
            MainEntityType ref = prop instanceof BasedataProp ? Meta.entityType(((BasedataProp) prop).getBaseEntityId()) : null;
            if (ref != null && !"id".equals(rest)) {
                return ((DynamicProperty) prop).getAlias() + " IN (SELECT " + ref.getPrimaryKey().getAlias() + " FROM " + ref.getAlias()
                        + " WHERE " + simple(ref, rest, cp, value, params) + ")";
            }
        }
        String column = ((DynamicProperty) prop).getAlias();
        String op = cp.trim().toLowerCase();
        switch (op) {
            case "is null":
            case "is not null":
                return column + " " + op.toUpperCase();
            case "in":
            case "not in":
                List<Object> values = values(value);
                if (values.isEmpty()) {
                    return "in".equals(op) ? "1=0" : "1=1";
                }
                params.addAll(values);
                return column + " " + op.toUpperCase() + " (" + String.join(",", java.util.Collections.nCopies(values.size(), "?")) + ")";
            case "like":
            case "ftlike":
                params.add(value);
                return column + " LIKE ?";
            case "=": case "!=": case "<>": case ">": case "<": case ">=": case "<=":
                params.add(value);
                return column + " " + ("!=".equals(op) ? "<>" : op) + " ?";
            default:
                throw new IllegalArgumentException("unknown operator " + cp);
        }
    }

    private static List<Object> values(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return value == null ? new ArrayList<>() : new ArrayList<>(List.of(value));
    }
}
