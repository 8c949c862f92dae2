// Stand-in for the host platform's database access: runs the given SQL on the current tenant's database (stub.Db).
package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.SqlParameter;

public class DB {
    private static long lastId;

    /** A new id, unique across runs: it grows with the clock. */
    public static synchronized long genGlobalLongId() {
        lastId = Math.max(lastId + 1, System.currentTimeMillis() * 1000);
        return lastId;
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genGlobalLongId();
        }
        return ids;
    }

    /**
     * The route is not used in this stub: every statement goes to one database, whereas the
     * platform's DB picks the database by route.
     */
    public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
        try (Connection c = stub.Db.connect(); PreparedStatement ps = stub.Orm.prepare(c, sql, values(params)); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The rows of a query, each with its columns in the selected order. */
    public static kd.bos.algo.DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return query(route, sql, null, rs -> {
            List<kd.bos.algo.Row> rows = new ArrayList<>();
            while (rs.next()) {
                java.util.Map<String, Object> values = new java.util.LinkedHashMap<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    values.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                }
                rows.add(new kd.bos.algo.Row(values));
            }
            return kd.bos.algo.DataSet.of(rows);
        });
    }

    /** Runs an insert, update or delete; returns the number of rows it changed. */
    public static int execute(DBRoute route, String sql, SqlParameter[] params) {
        try (Connection c = stub.Db.connect(); PreparedStatement ps = stub.Orm.prepare(c, sql, values(params))) {
            return ps.executeUpdate();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static List<Object> values(SqlParameter[] params) {
        List<Object> values = new ArrayList<>();
        for (SqlParameter p : params == null ? new SqlParameter[0] : params) {
            values.add(p.getValue());
        }
        return values;
    }
}
