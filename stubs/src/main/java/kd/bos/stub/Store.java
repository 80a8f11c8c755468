// Stands in for the platform's database: records per entity in memory, and t_ tables in H2, loaded from a JSON data file.
package kd.bos.stub;

import java.io.FileReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;

public class Store {
    private static final Map<String, List<DynamicObject>> ENTITIES = new HashMap<>();
    private static Connection connection;
    private static int loads;

    public static void load(String file) throws Exception {
        ENTITIES.clear();
        connection = DriverManager.getConnection("jdbc:h2:mem:store" + (++loads));
        JsonObject root;
        try (Reader reader = new FileReader(file, java.nio.charset.StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            String key = e.getKey();
            if ("context".equals(key)) {
                JsonObject c = e.getValue().getAsJsonObject();
                RequestContext.get().set(c.get("userId").getAsLong(), c.get("orgId").getAsLong());
            } else if (key.startsWith("t_")) {
                createTable(key, e.getValue().getAsJsonArray());
            } else {
                List<DynamicObject> list = records(key);
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    list.add(record(EntityMetadataCache.getDataEntityType(key), row.getAsJsonObject()));
                }
            }
        }
    }

    public static List<DynamicObject> records(String entity) {
        return ENTITIES.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /** Stores a record under its entity: a loaded record replaces itself, a new one is inserted (and gets an id if it has none). */
    public static void save(DynamicObject obj) {
        if (obj.getPkValue() == null) {
            obj.set("id", DB.genLongIds("", 1)[0]);
        }
        List<DynamicObject> list = records(obj.getDynamicObjectType().getName());
        if (list.stream().anyMatch(o -> o != obj && String.valueOf(o.getPkValue()).equals(String.valueOf(obj.getPkValue())))) {
            throw new IllegalStateException("duplicate primary key " + obj.getPkValue() + " inserting into " + obj.getDynamicObjectType().getName());
        }
        list.remove(obj);
        list.add(obj);
        Screen.show("saved " + obj.getDynamicObjectType().getName() + " " + obj);
    }

    public static Connection connection() {
        return connection;
    }

    private static DynamicObject record(DynamicObjectType type, JsonObject json) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            obj.set(e.getKey(), value(e.getKey(), e.getValue()));
        }
        return obj;
    }

    private static Object value(String name, JsonElement json) {
        if (json.isJsonObject()) {
            return record(EntityMetadataCache.getDataEntityType(name), json.getAsJsonObject());
        }
        if (json.isJsonArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            json.getAsJsonArray().forEach(r -> rows.add(record(EntityMetadataCache.getDataEntityType(name), r.getAsJsonObject())));
            return rows;
        }
        return json.isJsonNull() ? null : scalar(json.getAsJsonPrimitive());
    }

    private static Object scalar(JsonPrimitive p) {
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        String s = p.getAsString();
        if (p.isNumber()) {
            return s.contains(".") || s.contains("e") || s.contains("E") ? new BigDecimal(s) : Long.valueOf(s);
        }
        if (s.matches("\\d{4}-\\d{2}-\\d{2}")) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse(s);
            } catch (ParseException e) {
                throw new IllegalArgumentException(s, e);
            }
        }
        return s;
    }

    private static void createTable(String table, JsonArray rows) throws SQLException {
        Map<String, String> columns = new LinkedHashMap<>();
        for (JsonElement row : rows) {
            for (Map.Entry<String, JsonElement> e : row.getAsJsonObject().entrySet()) {
                Object v = value(e.getKey(), e.getValue());
                columns.putIfAbsent(e.getKey(), v instanceof Long ? "BIGINT" : v instanceof BigDecimal ? "DECIMAL(23,10)"
                        : v instanceof Boolean ? "BOOLEAN" : v instanceof java.util.Date ? "DATE" : "VARCHAR(255)");
            }
        }
        StringBuilder ddl = new StringBuilder();
        columns.forEach((c, t) -> ddl.append(ddl.length() == 0 ? "" : ", ").append(c).append(' ').append(t));
        connection.createStatement().execute("CREATE TABLE " + table + " (" + ddl + ")");
        String marks = String.join(",", java.util.Collections.nCopies(columns.size(), "?"));
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO " + table + " (" + String.join(",", columns.keySet()) + ") VALUES (" + marks + ")")) {
            for (JsonElement row : rows) {
                int i = 1;
                for (String c : columns.keySet()) {
                    JsonElement v = row.getAsJsonObject().get(c);
                    Object o = v == null ? null : value(c, v);
                    ps.setObject(i++, o instanceof java.util.Date ? new java.sql.Date(((java.util.Date) o).getTime()) : o);
                }
                ps.executeUpdate();
            }
        }
    }
}
