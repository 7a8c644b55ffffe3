/*
 * Tests CheckBOMUtils by building small record graphs and asserting the exact message, flag, count
 * or side effect each check gives. Records come from saved(), which saves through
 * SaveServiceHelper so that loads and queries can find them, or from entry(), which builds an
 * unsaved component row with passing defaults that a test then breaks one value at a time. JUnit
 * Jupiter makes a new instance for each test, so the fields below are rebuilt and resaved every
 * time. Most message checks go through check(), which fixes the BOM, row 2 and a non-insert call.
 */
package kd.mmc.pdm.common.util;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.pdm.common.enums.MaterialAttrEnum;

/**
 * Messages are compared as literal text, which works because ResManager.loadKDString hands back
 * its first argument unchanged.
 */
class CheckBOMUtilsTest {

    private final CheckBOMUtils utils = new CheckBOMUtils();
    /**
     * The BOM's type has purpose "B". manufacturingBomRefusesAFeaturePart relies on this value to
     * show that a feature part is accepted.
     */
    private final DynamicObject bom = saved("pdm_mftbom", "type", saved("pdm_bomtype", "purpose", "B"));
    private final DynamicObject material = saved("bd_material", "number", "M-1");
    private final DynamicObject location = saved("bd_location", "name", "L-1");
    private final DynamicObject otherLocation = saved("bd_location", "name", "L-2");
    /**
     * Lists only location, so any entry naming otherLocation under this warehouse fails the
     * location membership check.
     */
    private final DynamicObject openWarehouse = saved("bd_warehouse", "name", "W-open", "isopenlocation", true,
        "entryentity", rows(saved("bd_warehouse_entry", "location", location)));
    /**
     * Never sets isopenlocation, so getBoolean reads it as false, which stands for a warehouse
     * with locations disabled.
     */
    private final DynamicObject closedWarehouse = saved("bd_warehouse", "name", "W-closed");

    @Test
    void orgRangesFollowTheStrategyInTheEntitysControlView() {
        saved("bos_ctrlview", "id", 501L, "entity", "bd_supplier");
        saved("bos_org_structure", "view", 501L, "org", 1L);
        saved("bos_org_structure", "view", 501L, "org", 2L, "parent", 1L);
        saved("bos_org_structure", "view", 501L, "org", 3L, "parent", 2L);
        saved("bos_org_structure", "view", 501L, "org", 4L, "parent", 1L);
        assertEquals(asList(1L, 2L, 3L, 4L), CheckBOMUtils.getOrgRanges("bd_supplier", "5", 3L));
        assertEquals(asList(2L, 3L), CheckBOMUtils.getOrgRanges("bd_supplier", "6", 2L));
        assertEquals(asList(), CheckBOMUtils.getOrgRanges("bd_supplier", "1", 2L));
        // bd_without_ctrlview has no bos_ctrlview record. The expected [90] is the one org saved
        // under view 16.
        saved("bos_org_structure", "view", 16L, "org", 90L);
        assertEquals(asList(90L), CheckBOMUtils.getOrgRanges("bd_without_ctrlview", "5", 0L));
    }

    @Test
    void checkEntryPassesAGoodEntryAndWritesItsNewVersion() {
        material.set("isenablematerialversion", true);
        DynamicObject entry = entry("entrywarehouse", openWarehouse, "entrylocation", location,
            "entryoutwarehouse", openWarehouse, "entryoutlocation", location);
        // Passing means every check in the chain accepted the entry, and because the material
        // enables versions the call also writes entryversion into the entry.
        assertEquals("", CheckBOMUtils.checkEntry(bom, entry, false, 1, null));
        DynamicObject version = entry.getDynamicObject("entryversion");
        assertSame(material, version.get("material"));
        // A Long key shows the version was saved, not only built.
        assertTrue(version.getPkValue() instanceof Long);
    }

    @Test
    void checkEntryReportsTheFirstFailingCheckInChainOrder() {
        assertEquals("请填写组件信息。", CheckBOMUtils.checkEntry(bom, null, false, 2, null));
        DynamicObject auxMaterial = saved("bd_material", "number", "M-aux", "isuseauxpty", true);
        DynamicObject entry = entry("entrytype", "B", "entrymaterialid", null);
        assertEquals("组件分录第“2”行，请按要求填写“特征类”。", check(entry));
        entry.set("entrytype", "A");
        assertEquals("组件分录第“2”行，请按要求填写“组件编码”。", check(entry));

        entry.set("entrymaterialid", auxMaterial);
        entry.set("entrymaterialattr", MaterialAttrEnum.PHANTOMPART.getValue());
        entry.set("entryqtytype", "C");
        assertEquals("组件分录第“2”行，“物料属性”等于“虚拟”时，“用量类型”不能等于“阶梯”。", check(entry));
        assertTrue(entry.getBoolean("entryisjumplevel"));

        entry.set("entrymaterialattr", MaterialAttrEnum.PURCHASEDPART.getValue());
        entry.set("entryvaliddate", null);
        assertEquals("组件分录第2行“生效日期”不能为空。", check(entry));
        assertFalse(entry.getBoolean("entryisjumplevel"));

        entry.set("entryvaliddate", Date.valueOf("2026-01-01"));
        entry.set("entryqtynumerator", BigDecimal.ZERO);
        assertEquals("组件分录第“2”行，用量分子必须大于0。", check(entry));
        entry.set("entryqtynumerator", BigDecimal.ONE);
        // The quoted label before 辅助属性 is empty because this is not a change-type C entry. The
        // same check on a C entry gives "新-" there.
        assertEquals("组件分录第“2”行，组件编码“M-aux”启用了辅助属性，请填写“”辅助属性。", check(entry));

        entry.set("entryauxproperty", saved("bd_auxproperty"));
        // An empty attribute keeps the phantom rule out of the way, so a jump flag set by hand
        // reaches the step-quantity rule.
        entry.set("entrymaterialattr", "");
        entry.set("entryisjumplevel", true);
        assertEquals("组件分录第2行“用量类型”为“阶梯”，不能设置为跳层。", check(entry));
        entry.set("entryisjumplevel", false);
        assertEquals("组件分录第2行，用量类型为阶梯用量，请填写阶梯用量。", check(entry));

        entry.set("entryqtytype", "A");
        entry.set("workstationentry", rows(saved("pdm_workstation_entry")));
        assertEquals("组件分录第2行，请填写工作中心。", check(entry));
        entry.set("workstationentry", null);

        entry.set("entrylocation", location);
        assertEquals("组件分录第“2”行，未填写默认发料仓库，不能填写仓位。", check(entry));
        entry.set("entrylocation", null);
        entry.set("entryoutlocation", location);
        assertEquals("组件分录第“2”行，未填写调出仓库，不能填写仓位。", check(entry));
        entry.set("entryoutlocation", null);
        // An entry with no warehouses and no locations passes the whole chain.
        assertEquals("", check(entry));
    }

    @Test
    void workCentreTotalsMayNotExceedTheComponentQuantity() {
        DynamicObject centre = saved("bd_workcentre", "number", "WC-1");
        DynamicObject entry = entry("entryqty", new BigDecimal("5"), "entryqtydenominator", BigDecimal.ONE);
        entry.set("workstationentry", rows(saved("pdm_workstation_entry", "workcenter", centre, "workentryqty",
            new BigDecimal("6"))));
        assertEquals("组件分录第2行，工作中心“WC-1”数量总和应小于组件数量。", check(entry));
        entry.set("workstationentry", rows(
            saved("pdm_workstation_entry", "workcenter", centre, "workentryqty", new BigDecimal("3")),
            saved("pdm_workstation_entry", "workcenter", centre, "workentryqty", new BigDecimal("3"))));
        assertEquals("组件分录第2行，工作中心“WC-1”数量总和应小于组件数量。", check(entry));
        entry.getDynamicObjectCollection("workstationentry").get(1).set("workentryqty", new BigDecimal("2"));
        assertEquals("", check(entry));
    }

    @Test
    void versionIsCreatedInTheFieldItIsReadFromAndStillMissingForATypeBRow() {
        DynamicObject change = entry("changetype", "C", "new_entrymaterialid", material);
        assertEquals("", CheckBOMUtils.checkEntry(bom, change, true, 2, null));
        assertSame(material, change.getDynamicObject("new_entryversion").get("material"));
        assertNull(change.get("entryversion"));

        // With no material there is nothing to make a version for, since autoCreateBomEntryVersion
        // returns null for a null material. The row therefore fails on the missing version.
        DynamicObject feature = entry("entrytype", "B", "entrymaterialid", null, "featuretype", saved("bd_feature"));
        assertEquals("组件分录第“2”行，“物料属性”为“自制”、“委外”、“虚拟”，请填写“”版本号。",
            CheckBOMUtils.checkEntry(bom, feature, true, 2, null));
    }

    @Test
    void issueAndOutLocationsMustBelongToTheirSavedWarehouse() {
        // reference() holds only the id, so the warehouse name in the expected message must come
        // from the saved warehouse that the check loads.
        DynamicObject entry = entry("entrywarehouse", reference(openWarehouse), "entrylocation", otherLocation);
        assertEquals("组件分录第“2”行，默认发料仓库“W-open”，不存在仓位“L-2”。", check(entry));
        entry.set("entrywarehouse", reference(closedWarehouse));
        assertEquals("组件分录第“2”行，默认发料仓库未启用仓位，不能填写仓位。", check(entry));
        entry.set("entrywarehouse", reference(openWarehouse));
        entry.set("entrylocation", null);

        entry.set("entryoutwarehouse", reference(openWarehouse));
        entry.set("entryoutlocation", otherLocation);
        assertEquals("组件分录第“2”行，调出仓库“W-open”，不存在仓位“L-2”。", check(entry));
        entry.set("entryoutwarehouse", reference(closedWarehouse));
        assertEquals("组件分录第“2”行，调出仓库未启用仓位，不能填写仓位。", check(entry));
        entry.set("entryoutlocation", null);
        assertEquals("", check(entry));
    }

    @Test
    void manufacturingBomRefusesAFeaturePart() {
        DynamicObject featurePart = saved("bd_material", "number", "M-F", "configproperties", "3");
        StringBuilder msg = new StringBuilder();
        assertFalse(CheckBOMUtils.checkBomTypeMatchMaterial(featurePart, saved("pdm_bomtype", "purpose", "A"), 1, msg));
        assertEquals("制造BOM不能新增特征件M-F。", msg.toString());
        assertTrue(CheckBOMUtils.checkBomTypeMatchMaterial(featurePart, bom.getDynamicObject("type"), 1, msg));
    }

    @Test
    void validDateChecks() {
        DynamicObject entry = entry("entryvaliddate", null, "entryinvaliddate", null);
        assertEquals("组件分录第3行“生效日期”不能为空。", CheckBOMUtils.checkValidDate(entry, 3));
        entry.set("entryvaliddate", Date.valueOf("2026-05-01"));
        assertEquals("组件分录第3行“失效日期”不能为空。", CheckBOMUtils.checkValidDate(entry, 3));
        entry.set("entryinvaliddate", Date.valueOf("2026-04-30"));
        assertEquals("组件分录第3行“失效日期”必须大于等于“生效日期”。", CheckBOMUtils.checkValidDate(entry, 3));
        entry.set("entryinvaliddate", Date.valueOf("2026-05-01"));
        assertEquals("", CheckBOMUtils.checkValidDate(entry, 3));
    }

    @Test
    void onlyAChangeTypeCEntryUsesTheNewFields() {
        assertTrue(CheckBOMUtils.checkUseNewField(entry("changetype", "C")));
        assertFalse(CheckBOMUtils.checkUseNewField(entry("changetype", "B")));
        // A record from newDynamicObject has a type with no property names. Although "changetype"
        // holds "C", the entity type has no such property, so the new fields are not used.
        assertFalse(CheckBOMUtils.checkUseNewField(saved("pdm_bom_entry_without_changetype", "changetype", "C")));
    }

    @Test
    void stepRowsNeedAPositiveNumeratorAndDenominator() {
        DynamicObject step = saved("pdm_qtyentry", "qtyentryqtynumerator", BigDecimal.ONE);
        DynamicObject entry = entry("entryqtytype", "C", "qtyentry", rows(step));
        assertEquals("组件分录第1行，对应阶梯用量第1行，“用量：分母”必须大于0。", CheckBOMUtils.qtyEntryValidate(entry, 0));
        step.set("qtyentryqtydenominator", BigDecimal.ONE);
        // Success here is null, not the empty string that checkEntry and checkValidDate return.
        assertNull(CheckBOMUtils.qtyEntryValidate(entry, 0));
        step.set("qtyentryqtynumerator", BigDecimal.ZERO);
        assertEquals("组件分录第1行，“用量：分子”必须大于0。", CheckBOMUtils.qtyEntryValidate(entry, 0));

        // For a usage type other than step, the check clears the step rows instead of validating
        // them.
        entry.set("entryqtytype", "A");
        assertNull(CheckBOMUtils.qtyEntryValidate(entry, 0));
        assertTrue(entry.getDynamicObjectCollection("qtyentry").isEmpty());
    }

    @Test
    void auxiliaryPropertyIsNeededWhenTheMaterialRequiresOne() {
        DynamicObject auxMaterial = saved("bd_material", "number", "M-aux", "isuseauxpty", true);
        DynamicObject change = entry("changetype", "C", "new_entrymaterialid", auxMaterial);
        assertEquals("组件分录第“4”行，组件编码“M-aux”启用了辅助属性，请填写“新-”辅助属性。",
            CheckBOMUtils.checkEntryAuxproperty(change, 4, null));
        change.set("new_entryauxproperty", saved("bd_auxproperty"));
        assertEquals("", CheckBOMUtils.checkEntryAuxproperty(change, 4, null));
        // M-1 never sets isuseauxpty, so MFTBomValidateBusiness answers false.
        assertFalse(CheckBOMUtils.isAuxpMustInput(material, null, null));
    }

    @Test
    void entryMaterialFeatureClassAndNewMaterialMustBeFilled() {
        // Order of the cases: no material, type B without featuretype, change type C without a new
        // material, then the passing defaults.
        assertEquals("组件分录第1行，组件编码不能为空。",
            CheckBOMUtils.checkEntryMaterial(entry("entrymaterialid", null), 1));
        assertEquals("组件分录第1行，特征类不能为空。",
            CheckBOMUtils.checkEntryMaterial(entry("entrytype", "B"), 1));
        assertEquals("组件分录第1行，新组件不能为空。",
            CheckBOMUtils.checkEntryMaterial(entry("changetype", "C"), 1));
        assertNull(CheckBOMUtils.checkEntryMaterial(entry(), 1));
    }

    @Test
    void materialIsUnusableWithoutAnEnabledAuditedRecordOfTheOrg() {
        saved("bd_material", "id", 601L, "enable", "1", "status", "C", "createorg", 7L);
        saved("bd_materialmftinfo", "id", 602L, "enable", "1", "status", "A", "createorg", 7L);
        DynamicObject entry = entry("entrymaterialid", reference(601L), "entrymaterial", reference(602L));
        assertFalse(CheckBOMUtils.checkMaterialIsAudit(entry, 7L, "B"));
        assertTrue(CheckBOMUtils.checkMaterialIsAudit(entry, 8L, "B"));
        assertTrue(CheckBOMUtils.checkMaterialIsAudit(entry, 7L, "A"));
    }

    @Test
    void configurationCodeCheckAlwaysPasses() {
        assertEquals("", CheckBOMUtils.checkConfCodeMust(entry(), 0));
    }

    @Test
    void replacementRepeatingAComponentAtAnotherPriorityGives2() {
        DynamicObject other = saved("bd_material", "number", "M-2");
        DynamicObjectCollection group = rows(groupRow("G1", 1, material), groupRow("G1", 2, other));
        DynamicObject replacement = entry("entrymaterialid", other, "new_entrymaterialid", material);
        Map<Long, String> failedMap = new HashMap<>();
        assertEquals(2, utils.checkBomReplaceEntryNewEntry(bom, group, replacement, "G1", failedMap));
        assertEquals("替换组件失败，保留替代方案时替换后的组件“M-1”导致同一替代组内，不同优先级下出现了完全相同的物料、版本号、辅助属性组合。",
            failedMap.get(bom.getLong("id")));
    }

    @Test
    void priorityGroupChecksOnlyLiveRowsOfTheGroup() {
        DynamicObject other = saved("bd_material", "number", "M-2");
        DynamicObject replacement = entry("new_entrymaterialid", material);
        DynamicObjectCollection group = rows(groupRow("G1", 1, material), groupRow("G1", 1, other),
            groupRow("G2", 1, other), groupRow("G1", 1, other));
        group.get(3).set("entryinvaliddate", Date.valueOf("2020-01-01"));
        assertEquals(0, utils.checkPriorityGroupConsistent("B", replacement, group, "G1"));

        // Now two live G1 rows at priority 1 both hold M-1, which gives result 1 and the
        // same-priority duplicate message.
        group.get(1).set("entrymaterialid", material);
        Map<Long, String> failedMap = new HashMap<>();
        assertEquals(1, utils.checkBomReplaceEntryNewEntry(bom, group, replacement, "G1", failedMap));
        assertEquals("替换组件失败，保留替代方案时替换后的组件“M-1”导致同替代组同优先级下物料、版本号、辅助属性重复。",
            failedMap.get(bom.getLong("id")));

        // An empty group name yields 0 even with the duplicate rows present.
        assertEquals(0, utils.checkBomReplaceEntryNewEntry(bom, group, replacement, "", failedMap));
        replacement.set("entryinvaliddate", Date.valueOf("2020-01-01"));
        assertEquals(0, utils.checkPriorityGroupConsistent("B", replacement, group, "G1"));
    }

    @Test
    void existingReplacementRowIsFoundWithinTheGroup() {
        DynamicObject info = saved("bd_materialmftinfo", "masterid", material);
        DynamicObject row = groupRow("G1", 1, null);
        row.set("entrymaterial", info);
        row.set("entryisreplace", true);
        DynamicObject newEntry = entry("entrymaterial", saved("bd_materialmftinfo", "masterid", material));
        // A G1 search or an empty search name finds the row, and a G2 search does not. The row
        // also stops matching when entryisreplace is false or its own group is empty.
        assertTrue(utils.checkExistEntry("A", newEntry, rows(row), "G1"));
        assertTrue(utils.checkExistEntry("A", newEntry, rows(row), ""));
        assertFalse(utils.checkExistEntry("A", newEntry, rows(row), "G2"));
        row.set("entryisreplace", false);
        assertFalse(utils.checkExistEntry("A", newEntry, rows(row), "G1"));
        row.set("entryisreplace", true);
        row.set("entryreplacegroup", "");
        assertFalse(utils.checkExistEntry("A", newEntry, rows(row), ""));
    }

    @Test
    void operationLabels() {
        assertEquals("替换组件", utils.getOpTypeMsg("C"));
        // An unknown operation code gives the empty string.
        assertEquals("", utils.getOpTypeMsg("Z"));
    }

    @Test
    void autoCreatedVersionIsSavedForTheMaterialAndBom() {
        DynamicObject version = CheckBOMUtils.autoCreateBomEntryVersion(bom, material);
        // Loads the saved version by its id, with only id and bom, so the assertion reads what was
        // actually stored.
        DynamicObject saved = BusinessDataServiceHelper.loadSingleFromCache("pdm_bomentryversion", "id,bom",
            new QFilter[] {new QFilter("id", "=", version.getPkValue())});
        assertEquals(bom.getPkValue(), saved.get("bom"));
        assertNull(CheckBOMUtils.autoCreateBomEntryVersion(bom, null));
    }

    private String check(DynamicObject entry) {
        return CheckBOMUtils.checkEntry(bom, entry, false, 2, null);
    }

    /** A type-A entry of the material, valid in 2026, with a numerator of 1, then the given values. */
    private DynamicObject entry(Object... namesAndValues) {
        // The type declares only the changetype property, which is what checkUseNewField looks up.
        // This entry is never saved, so it has no id.
        DynamicObject entry = new DynamicObject(new DataEntityType("pdm_mftbom_entry", "changetype"));
        set(entry, "entrytype", "A", "entrymaterialid", material, "entryvaliddate", Date.valueOf("2026-01-01"),
            "entryinvaliddate", Date.valueOf("2099-12-31"), "entryqtynumerator", BigDecimal.ONE);
        // Given pairs are applied after the defaults, so a test's value for the same name replaces
        // the default.
        return set(entry, namesAndValues);
    }

    private static DynamicObject groupRow(String group, int priority, DynamicObject material) {
        // Saved group rows carry no validity dates.
        return saved("pdm_mftbom_entry", "entryreplacegroup", group, "reppriority", priority,
            "entrymaterialid", material);
    }

    /** A bare reference to a saved record, as an entry holds it before the record is loaded. */
    private static DynamicObject reference(Object recordOrId) {
        // Accepts either a record or a bare id, as used with the material ids 601 and 602.
        Object id = recordOrId instanceof DynamicObject ? ((DynamicObject)recordOrId).getPkValue() : recordOrId;
        return set(BusinessDataServiceHelper.newDynamicObject("reference"), "id", id);
    }

    private static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(asList(rows));
        return collection;
    }

    private static DynamicObject saved(String entity, Object... namesAndValues) {
        DynamicObject record = set(BusinessDataServiceHelper.newDynamicObject(entity), namesAndValues);
        return SaveServiceHelper.save(new DynamicObject[] {record})[0];
    }

    private static DynamicObject set(DynamicObject record, Object... namesAndValues) {
        // Takes alternating name and value arguments, and each name must be a String. An odd count
        // throws when the last name has no value after it.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String)namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }
}
