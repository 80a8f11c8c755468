// Stands in for the platform: SQL on the data file's t_ tables, run by H2 in memory.
package kd.bos.db;

import java.sql.ResultSet;
import java.sql.Statement;

import kd.bos.stub.Store;

public class DB {
    private static long nextId = 900000000L;

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        try (Statement st = Store.connection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized long[] genLongIds(String table, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = nextId++;
        }
        return ids;
    }
}
