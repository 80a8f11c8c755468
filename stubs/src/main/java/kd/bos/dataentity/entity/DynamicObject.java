// Stands in for the platform: a record, its values by property name.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        set("id", pk);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The value of a property; a dotted path goes through references. */
    public Object get(String prop) {
        if (values.containsKey(prop) || !prop.contains(".")) {
            return values.get(prop);
        }
        int dot = prop.indexOf('.');
        Object ref = values.get(prop.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(prop.substring(dot + 1)) : null;
    }

    public void set(String prop, Object value) {
        values.put(prop, value);
        // Setting an undeclared property adds it to the type here, whereas the platform's
        // DynamicObject only accepts properties its type defines.
        type.addProperty(prop);
    }

    public Object getPkValue() {
        return get("id");
    }

    public DynamicObject getDynamicObject(String prop) {
        return (DynamicObject) get(prop);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String prop) {
        return (DynamicObjectCollection) get(prop);
    }

    public String getString(String prop) {
        Object v = get(prop);
        return v == null ? null : v.toString();
    }

    public long getLong(String prop) {
        Object v = get(prop);
        return v == null ? 0L : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public BigDecimal getBigDecimal(String prop) {
        Object v = get(prop);
        return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public Date getDate(String prop) {
        return (Date) get(prop);
    }

    /** Shown on the screen: references by their name (else id), entries as lists. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        values.forEach((k, v) -> {
            if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                v = ref.get("name") != null ? ref.get("name") : ref.getPkValue();
            } else if (v instanceof Date) {
                v = String.format("%tF", v);
            }
            sb.append(sb.length() > 1 ? ", " : "").append(k).append('=').append(v);
        });
        return sb.append('}').toString();
    }
}
