/*
 * Example: how a caller uses CheckBOMUtils. It saves a little base data into the host stand-in,
 * checks the component entries of a BOM, then one replacement in a replacement group, and prints
 * what CheckBOMUtils answers.
 */
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.pdm.common.util.CheckBOMUtils;

public class CheckBOMExample {

    public static void main(String[] args) {
        // Base data: a material that enables versions, a second material, a warehouse with one location.
        DynamicObject location = record("bd_location", "name", "A-01");
        DynamicObject otherLocation = record("bd_location", "name", "B-07");
        DynamicObjectCollection locationRows = new DynamicObjectCollection();
        locationRows.add(record("bd_warehouse_entry", "location", location));
        DynamicObject warehouse =
            record("bd_warehouse", "name", "Main store", "isopenlocation", true, "entryentity", locationRows);
        DynamicObject bolt = record("bd_material", "number", "M-100", "isenablematerialversion", true);
        DynamicObject nut = record("bd_material", "number", "M-200");
        DynamicObject bom = record("pdm_mftbom", "number", "BOM-1", "type", record("pdm_bomtype", "purpose", "B"));

        // Three component entries; the last one names a location that the warehouse lacks.
        DynamicObject[] entries = {component(bolt, "2", location), component(nut, "0", null),
            component(nut, "1", otherLocation)};
        for (DynamicObject entry : entries) {
            entry.set("entrywarehouse", warehouse);
        }
        for (int row = 1; row <= entries.length; row++) {
            String msg = CheckBOMUtils.checkEntry(bom, entries[row - 1], false, row, null);
            System.out.println("Row " + row + ": " + (msg.isEmpty() ? "OK" : msg));
        }
        System.out.println("Version created for row 1: "
            + entries[0].getDynamicObject("entryversion").getString("number"));

        // A replacement group: M-100 at priority 1, M-200 at priority 2. Replacing M-200 by M-100
        // repeats the component of priority 1.
        DynamicObjectCollection bomEntries = new DynamicObjectCollection();
        bomEntries.add(record("pdm_mftbom_entry", "entrymaterialid", bolt, "entryreplacegroup", "G1", "reppriority", 1));
        bomEntries.add(record("pdm_mftbom_entry", "entrymaterialid", nut, "entryreplacegroup", "G1", "reppriority", 2));
        DynamicObject replacement = record("pdm_ecn_entry", "entrymaterialid", nut, "new_entrymaterialid", bolt);
        Map<Long, String> failedMap = new HashMap<>();
        int result = new CheckBOMUtils().checkBomReplaceEntryNewEntry(bom, bomEntries, replacement, "G1", failedMap);
        System.out.println("Replacement check: " + result + " " + failedMap.get(bom.getLong("id")));
    }

    private static DynamicObject component(DynamicObject material, String numerator, DynamicObject location) {
        return record("pdm_mftbom_entry", "entrytype", "A", "entrymaterialid", material,
            "entryvaliddate", Date.valueOf("2026-01-01"), "entryinvaliddate", Date.valueOf("2099-12-31"),
            "entryqtynumerator", new BigDecimal(numerator), "entrylocation", location);
    }

    /** Saves a record of the entity with the given names and values. */
    private static DynamicObject record(String entity, Object... namesAndValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String)namesAndValues[i], namesAndValues[i + 1]);
        }
        return SaveServiceHelper.save(new DynamicObject[] {record})[0];
    }
}
