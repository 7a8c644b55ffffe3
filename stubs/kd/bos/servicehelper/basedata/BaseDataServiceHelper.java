/*
 * Stand-in for the host platform: base-data control. A control view is a saved "bos_ctrlview"
 * record whose "entity" names the entity it controls; its id is the org view's id. A base-data
 * record is visible to the org that created it ("createorg").
 */
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {

    public static DynamicObject getCtrlview(String entity) {
        return BusinessDataServiceHelper.loadSingleFromCache("bos_ctrlview", "id",
            new QFilter[] {new QFilter("entity", "=", entity)});
    }

    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }
}
