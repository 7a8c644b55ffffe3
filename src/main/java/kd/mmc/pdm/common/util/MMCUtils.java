/*
 * Null-safe reads of a record's values: a null record, such as the missing material of a type-B
 * row or a warehouse that did not load, gives the empty value of each type.
 */
package kd.mmc.pdm.common.util;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class MMCUtils {

    public static Long getDynamicObjectPK(DynamicObject obj) {
        return obj == null ? 0L : obj.getLong("id");
    }

    public static String getDynamicObjectStringData(DynamicObject obj, String field) {
        String value = obj == null ? null : obj.getString(field);
        return value == null ? "" : value;
    }

    public static DynamicObject getDynamicObjectDynamicObjectData(DynamicObject obj, String field) {
        return obj == null ? null : obj.getDynamicObject(field);
    }

    public static boolean getDynamicObjectBooleanData(DynamicObject obj, String field) {
        return obj != null && obj.getBoolean(field);
    }

    public static BigDecimal getDynamicObjectBigDecimalData(DynamicObject obj, String field) {
        return obj == null ? BigDecimal.ZERO : obj.getBigDecimal(field);
    }

    public static Date getDynamicObjectDateData(DynamicObject obj, String field) {
        return obj == null ? null : (Date)obj.get(field);
    }
}
