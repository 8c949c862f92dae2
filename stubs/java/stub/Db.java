// Stand-in for the host platform's databases: one H2 database per tenant and account, under the setting ctbotp.datadir.
package stub;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;

public final class Db {
    /** One open connection per database keeps it alive; each use opens its own. */
    private static final Map<String, Connection> KEEP = new ConcurrentHashMap<>();
    private static final Set<String> READY = ConcurrentHashMap.newKeySet();

    private Db() {
    }

    public static String dataDir() {
        return System.getProperty("ctbotp.datadir", "target/data");
    }

    /** A new connection to the database of the current tenant and account, with the tables of all metadata files. */
    public static Connection connect() throws SQLException {
        RequestContext ctx = RequestContext.get();
        String url = "jdbc:h2:file:" + new File(dataDir()).getAbsolutePath() + File.separator
                + safe(ctx.getTenantId()) + "_" + safe(ctx.getAccountId());
        if (!KEEP.containsKey(url)) {
            synchronized (Db.class) {
                if (!KEEP.containsKey(url)) {
                    Connection keep = DriverManager.getConnection(url, "sa", "");
                    createTables(keep);
                    KEEP.put(url, keep);
                }
            }
        }
        return DriverManager.getConnection(url, "sa", "");
    }

    private static String safe(String s) {
        return s == null ? "none" : s.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    /** Closes every database (tests switch data folders). */
    public static synchronized void closeAll() {
        for (Connection c : KEEP.values()) {
            try {
                c.close();
            } catch (SQLException e) {
                // already closed
            }
        }
        KEEP.clear();
    }

    private static void createTables(Connection conn) throws SQLException {
        try (Statement st = conn.createStatement()) {
            for (String number : Meta.numbers()) {
                MainEntityType type = Meta.entityType(number);
                if (type == null || type.getAlias() == null) {
                    continue;
                }
                for (EntityType entity : type.getAllEntities().values()) {
                    if (entity.getAlias() != null) {
                        createTable(st, entity);
                    }
                }
            }
            // the host's list of entities (bos_billmainentity): one row for each stored entity of the metadata
            for (String number : Meta.numbers()) {
                MainEntityType type = Meta.entityType(number);
                if (type != null && type.getAlias() != null) {
                    try (PreparedStatement ps = Orm.prepare(conn, "MERGE INTO T_META_MAINENTITYINFO (FID, FNumber, FName) KEY (FID) VALUES (?, ?, ?)",
                            List.of(number, number, type.getDisplayName().getLocaleValue()))) {
                        ps.executeUpdate();
                    }
                }
            }
        }
    }

    private static void createTable(Statement st, DynamicObjectType type) throws SQLException {
        DynamicProperty pk = type.getPrimaryKey();
        st.execute("CREATE TABLE IF NOT EXISTS " + type.getAlias() + " (" + pk.getAlias() + " " + pk.getSqlType() + " PRIMARY KEY)");
        if (type.getParent() != null) {
            st.execute("ALTER TABLE " + type.getAlias() + " ADD COLUMN IF NOT EXISTS FID " + type.getParent().getPrimaryKey().getSqlType());
        }
        for (IDataEntityProperty prop : type.getProperties().values()) {
            if (prop != pk && !(prop instanceof EntryProp)) {
                DynamicProperty p = (DynamicProperty) prop;
                st.execute("ALTER TABLE " + type.getAlias() + " ADD COLUMN IF NOT EXISTS " + p.getAlias() + " " + p.getSqlType());
            }
        }
    }
}
