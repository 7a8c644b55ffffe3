/*
 * Stand-in for the host platform: new records, and saved ones loaded by filter with the fields
 * asked for alone; a field such as "entryentity.location" loads the whole "entryentity" rows.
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
     * The first saved record of the entity that meets every filter, with the fields asked for, else
     * null.
     */
    public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> found = SaveServiceHelper.find(entity, filters);
        if (found.isEmpty()) {
            return null;
        }
        DynamicObject loaded = new DynamicObject(found.get(0).getDataEntityType());
        for (String field : fields.split(",")) {
            String name = field.trim().split("\\.")[0];
            loaded.set(name, found.get(0).get(name));
        }
        return loaded;
    }
}
