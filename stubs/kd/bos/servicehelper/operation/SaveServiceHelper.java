/*
 * Stand-in for the host platform: its save service, and the saved records, kept in memory by
 * entity name and id. A record saved without an id gets a new Long one.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class SaveServiceHelper {

    private static final Map<String, Map<Object, DynamicObject>> SAVED = new HashMap<>();
    private static long lastId;

    public static synchronized DynamicObject[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            if (record.getPkValue() == null) {
                record.set("id", ++lastId);
            }
            SAVED.computeIfAbsent(record.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                .put(record.getPkValue(), record);
        }
        return records;
    }

    /**
     * The saved records of the entity that meet every filter, in the order they were first saved.
     */
    public static synchronized List<DynamicObject> find(String entity, QFilter... filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : SAVED.getOrDefault(entity, new HashMap<>()).values()) {
            boolean met = true;
            for (QFilter filter : filters) {
                met = met && filter.test(record);
            }
            if (met) {
                found.add(record);
            }
        }
        return found;
    }
}
