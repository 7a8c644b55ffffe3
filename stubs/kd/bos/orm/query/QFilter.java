/*
 * Stand-in for the host platform: a query condition on one property. Only "=" is used by the
 * project: a record meets the filter when its value equals the filter's, a record value being
 * compared by its id.
 */
package kd.bos.orm.query;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.value = value;
    }

    public boolean test(DynamicObject record) {
        return Objects.equals(idOf(record.get(property)), idOf(value));
    }

    private static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject)value).getPkValue() : value;
    }
}
