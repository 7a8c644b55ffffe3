/*
 * Stand-in for the host platform: new records, and saved ones loaded by filter. Every field of a
 * saved record is loaded, whatever fields are asked for.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(new DataEntityType(entity));
    }

    /**
     * The first saved record of the entity that meets every filter, else null.
     */
    public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> found = SaveServiceHelper.find(entity, filters);
        return found.isEmpty() ? null : found.get(0);
    }
}
