/*
 * Stand-in for the host platform: a record of named values with an entity type. An unset value
 * reads as null; getLong, getInt, getBoolean and getBigDecimal give 0, false and BigDecimal.ZERO
 * for it, as typed fields default in the host.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.DataEntityType;

public class DynamicObject {

    private final DataEntityType dataEntityType;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DataEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public DataEntityType getDataEntityType() {
        return dataEntityType;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        return (String)get(name);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number)value).longValue();
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : ((Number)value).intValue();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && (Boolean)value;
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : (BigDecimal)value;
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject)get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection)get(name);
    }
}
