/*
 * BOM entry versions: version records of a component material, made for one BOM and saved.
 */
package kd.mmc.pdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BOMVersionUtil {

    /**
     * 创建BOM分录版本
     * 
     * Saves a new version record of the material for the BOM, with the given number, or with the
     * material number and the BOM id when that is empty. Returns null when there is no material.
     */
    public static DynamicObject createBomEntryVersion(DynamicObject bom, DynamicObject material, Long bomId,
        String number) {
        if (material == null) {
            return null;
        }
        DynamicObject version = BusinessDataServiceHelper.newDynamicObject("pdm_bomentryversion");
        version.set("material", material);
        version.set("bom", bomId);
        version.set("number", StringUtils.isEmpty(number)
            ? MMCUtils.getDynamicObjectStringData(material, "number") + "-V" + bomId : number);
        SaveServiceHelper.save(new DynamicObject[] {version});
        return version;
    }
}
