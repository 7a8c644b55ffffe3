/*
 * Validates BOM component entries and checks replacement groups for duplicate components during
 * BOM changes. checkEntry runs a fixed chain of checks on one entry: required fields, material
 * attribute, dates, numerator, auxiliary property, jump level, step quantities, work centers,
 * version, and issue and out warehouses. It returns the first failure message, or an empty string
 * when every check passes. Along the way it writes back to the entry: it forces the jump-level
 * flag, creates a missing version, and clears stray step rows. The replacement checks
 * (checkBomReplaceEntryNewEntry, checkPriorityGroupConsistent, checkExistEntry) build string keys
 * from material, version, auxiliary property and configuration code, and compare them per
 * priority. Entries whose changetype is "C" are read through the new_ fields instead of the old
 * ones.
 */
package kd.mmc.pdm.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.sbd.business.pdm.service.MFTBomValidateBusiness;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.mmc.pdm.common.enums.MFTBOMEntryQtyTypeEnum;
import kd.mmc.pdm.common.enums.MaterialAttrEnum;

/**
 * BOM校验类
 */
@SuppressWarnings("AlibabaConstantFieldShouldBeUpperCase")
public class CheckBOMUtils {

    /**
     * Static, so this one buffer is shared by every instance and thread; getErrInfo returns its
     * current text.
     */
    private static StringBuffer errInfo = new StringBuffer();
    private static final String MASTERID = "masterid";
    private static final String NUMBER = "number";
    /**
     * Property whose value "C" makes checkUseNewField send validation to the new_ fields of an
     * entry.
     */
    private static final String CHANGETYPE = "changetype";
    /**
     * The new_ field names hold the replacement side of a change entry and are used instead of the
     * plain fields when checkUseNewField returns true.
     */
    private static final String NEW_ENTRYMATERIAL = "new_entrymaterial";
    private static final String NEW_ENTRYMATERIALID = "new_entrymaterialid";
    private static final String NEW_ENTRYVERSION = "new_entryversion";
    private static final String NEW_ENTRYAUXPROPERTY = "new_entryauxproperty";
    /* 配置编码 */
    private static final String CONFIG_CODE = "entryconfiguredcode";
    private static final String NEW_CONFIG_CODE = "new_entryconfiguredcode";

    /**
     * Instance method, but it reads the static errInfo buffer, so every instance sees the same
     * text.
     */
    public String getErrInfo() {
        return errInfo.toString();
    }

    /**
     * 获取权限组织
     * 
     * @param entityType
     * @param ctrlStrategy
     * @param parentId
     * @return List<Long>
     */
    public static List<Long> getOrgRanges(String entityType, String ctrlStrategy, Long parentId) {
        // The control view of the entity type decides which organisation view is searched; when
        // the platform returns none, a fixed view id is used instead.
        DynamicObject ctrlView = BaseDataServiceHelper.getCtrlview(entityType);
        Long viewId = 0L;
        if (ctrlView == null) {
            viewId = 16L;
        } else {
            viewId = MMCUtils.getDynamicObjectPK(ctrlView);
        }

        // 管理组织编辑状态(管理组织视图)
        if (StringUtils.equalsIgnoreCase(ctrlStrategy, "5")) {
            // Every organisation in the view is returned, with no filtering by the parent
            // organisation.
            return OrgUnitServiceHelper.getAllOrgByViewId(viewId, false);
        }

        // 下级组织查看状态(使用组织范围)
        if (StringUtils.equalsIgnoreCase(ctrlStrategy, "6")) {
            // The parent organisation is the only root passed in, so the result is that
            // organisation together with its subordinates in the chosen view.
            List<Long> useorgList = new ArrayList<>();
            useorgList.add(parentId);
            return OrgUnitServiceHelper.getAllSubordinateOrgs(viewId, useorgList, true);
        }

        return new ArrayList<>();// 基础资料不控制组织返回空list
    }

    /**
     * 校验组件分录信息
     * 
     * @param bom
     * @param entry
     * @param isVersion
     * @param row
     * @param changeOrg
     * @return String
     */
    public static String checkEntry(DynamicObject bom, DynamicObject entry, boolean isVersion, int row,
        DynamicObject changeOrg) {

        // Every check below appends at most one message and returns at once, so the result holds a
        // single message; an empty string means the entry passed all checks.
        StringBuilder entryErrMsg = new StringBuilder();
        // A missing entry is reported as a missing component rather than skipped.
        if (entry == null) {
            entryErrMsg.append(ResManager.loadKDString("请填写组件信息。", "CheckBOMUtils_1", "mmc-pdm-common", new Object[] {}));
            return entryErrMsg.toString();
        }

        // For change type "C" the material and version are read from the new_ fields, and messages
        // that mention the version get the localized new- label as a prefix.
        boolean useNewField = checkUseNewField(entry);
        String materialField = "entrymaterialid";
        String versionField = "entryversion";
        String newFlagStr = "";
        if (useNewField) {
            materialField = "new_entrymaterialid";
            versionField = "new_entryversion";
            newFlagStr = ResManager.loadKDString("新-", "CheckBOMUtils_2", "mmc-pdm-common", new Object[] {});
        }

        // 根据组件类型校验组件编码、特征类
        String entryType = MMCUtils.getDynamicObjectStringData(entry, "entrytype"); // 组件类型
        // 组件编码
        DynamicObject entrymaterial = MMCUtils.getDynamicObjectDynamicObjectData(entry, materialField);
        // 特征类
        DynamicObject entryFeatureType = MMCUtils.getDynamicObjectDynamicObjectData(entry, "featuretype");
        // Type "A" rows require a material and type "B" rows require a feature class; rows of any
        // other type pass this step without either.
        if (StringUtils.equals(entryType, "A") && entrymaterial == null) {
            entryErrMsg.append(String.format(ResManager.loadKDString("组件分录第“%1$s”行，请按要求填写“组件编码”。", "CheckBOMUtils_3",
                "mmc-pdm-common", new Object[] {}), row));
            return entryErrMsg.toString();

        } else if (StringUtils.equals(entryType, "B") && entryFeatureType == null) {
            entryErrMsg.append(String.format(ResManager.loadKDString("组件分录第“%1$s”行，请按要求填写“特征类”。", "CheckBOMUtils_4",
                "mmc-pdm-common", new Object[] {}), row));
            return entryErrMsg.toString();
        }

        // Whether the material enables versions decides later whether a missing entry version is
        // created and then required.
        boolean isenablematerialversion = MMCUtils.getDynamicObjectBooleanData(entrymaterial, "isenablematerialversion");

        // 当“物料属性”等于“虚拟”时，是否跳层=是，用量类型不能等于“阶梯”。
        String entrymaterialattr = MMCUtils.getDynamicObjectStringData(entry, "entrymaterialattr");
        String entryQtyType = MMCUtils.getDynamicObjectStringData(entry, "entryqtytype");
        // The local default true is only written back for purchased and phantom parts; rows with
        // any other attribute keep their stored jump-level flag.
        boolean entryisjumplevel = true;
        if (MaterialAttrEnum.PURCHASEDPART.getValue().equalsIgnoreCase(entrymaterialattr)) {
            // 当”物料属性“等于”外购“，是否跳层字段值为”否“
            entryisjumplevel = false;
            // The flag is written to the entry itself, so checkJumplevel and anything that saves
            // the entry see the forced value.
            entry.set("entryisjumplevel", entryisjumplevel);
        } else if (MaterialAttrEnum.PHANTOMPART.getValue().equalsIgnoreCase(entrymaterialattr)) {
            entryisjumplevel = true;
            entry.set("entryisjumplevel", entryisjumplevel);
            // Phantom parts forced to jump level cannot use the step usage type; this returns
            // before the date and quantity checks run.
            if (StringUtils.equalsIgnoreCase(entryQtyType, MFTBOMEntryQtyTypeEnum.STEP.getValue())) {
                entryErrMsg.append(String.format(ResManager.loadKDString("组件分录第“%1$s”行，“物料属性”等于“虚拟”时，“用量类型”不能等于“阶梯”。",
                    "CheckBOMUtils_5", "mmc-pdm-common", new Object[] {}), row));
                return entryErrMsg.toString();
            }
        }

        // 生效日期/失效日期校验
        String checkDateMsg = checkValidDate(entry, row);
        if (!StringUtils.isBlank(checkDateMsg)) {
            entryErrMsg.append(checkDateMsg);
            return entryErrMsg.toString();
        }

        // 用量分子必须大于0
        BigDecimal entryqtynumerator = MMCUtils.getDynamicObjectBigDecimalData(entry, "entryqtynumerator");
        // A result of compareTo >= 0 means the numerator is zero or negative: 0 and -1 fail, while
        // 0.5 passes.
        if (BigDecimal.ZERO.compareTo(entryqtynumerator) >= 0) {
            entryErrMsg.append(String.format(ResManager.loadKDString("组件分录第“%1$s”行，用量分子必须大于0。", "CheckBOMUtils_6",
                "mmc-pdm-common", new Object[] {}), row));
            return entryErrMsg.toString();
        }

        // 辅助属性必录校验
        String auxpropertyStr = checkEntryAuxproperty(entry, row, changeOrg);
        if (!StringUtils.isBlank(auxpropertyStr)) {
            entryErrMsg.append(auxpropertyStr);
            return entryErrMsg.toString();
        }

        // 校验是否跳层
        String jumpStr = checkJumplevel(entry, row);
        if (!StringUtils.isBlank(jumpStr)) {
            entryErrMsg.append(jumpStr);
            return entryErrMsg.toString();
        }

        /**
         * 阶梯用量校验
         */
        String qtyEntryMsg = qtyEntryValidate(entry, row - 1);
        if (!StringUtils.isBlank(qtyEntryMsg)) {
            entryErrMsg.append(qtyEntryMsg);
            return entryErrMsg.toString();
        }

        /* 工作中心校验 */
        boolean workStationVal = workstationEntryVal(entryErrMsg, entry, row - 1);
        if (!workStationVal) {
            return entryErrMsg.toString();
        }

        /*
         * 分录版本号校验，版本号为空时自动创建分录版本。
         */
        DynamicObject entryversion = MMCUtils.getDynamicObjectDynamicObjectData(entry, versionField);
        // A version is created only when none is set and either the material enables versions or
        // the caller passed isVersion. It is stored back into the same old or new field it was
        // read from.
        if (entryversion == null && (isenablematerialversion || isVersion)) {
            entryversion = autoCreateBomEntryVersion(bom, entrymaterial);
            entry.set(versionField, entryversion);
        }
        // A version can still be missing if creation returned null or was not tried. That is an
        // error when the material enables versions, or when isVersion is set and the part is not
        // purchased.
        if (entryversion == null) {
            if (isenablematerialversion) {
                entryErrMsg.append(String.format(ResManager.loadKDString("组件分录第“%1$s”行，请填写“%2$s”版本号。", "CheckBOMUtils_7",
                    "mmc-pdm-common", new Object[] {}), row, newFlagStr));
                return entryErrMsg.toString();

            } else {
                if (!MaterialAttrEnum.PURCHASEDPART.getValue().equalsIgnoreCase(entrymaterialattr) && isVersion) {
                    entryErrMsg.append(String.format(ResManager.loadKDString(
                        "组件分录第“%1$s”行，“物料属性”为“自制”、“委外”、“虚拟”，请填写“%2$s”版本号。", "CheckBOMUtils_8",
                        "mmc-pdm-common", new Object[] {}), row, newFlagStr));
                    return entryErrMsg.toString();
                }
            }
        }

        /* 发料仓库、发料仓位信息校验 */
        DynamicObject entrywarehouse = MMCUtils.getDynamicObjectDynamicObjectData(entry, "entrywarehouse");
        DynamicObject entrylocation = MMCUtils.getDynamicObjectDynamicObjectData(entry, "entrylocation");
        if (entrywarehouse != null) {
            // The entry's warehouse is reloaded from the cache with its location rows and location
            // flag. Only the local variable is replaced; the entry keeps its original reference.
            entrywarehouse = BusinessDataServiceHelper.loadSingleFromCache("bd_warehouse",
                "id,number,name,isopenlocation,entryentity.id,entryentity.location",
                new QFilter[] {new QFilter("id", "=", entrywarehouse.getPkValue())});
            Boolean isopenlocation = MMCUtils.getDynamicObjectBooleanData(entrywarehouse, "isopenlocation");
            // A warehouse with locations enabled but no location chosen is accepted as is.
            if (isopenlocation && entrylocation == null) {
                // 默认仓库启用仓位且仓位为空
            } else {
                if (isopenlocation) {
                    DynamicObjectCollection entryentitys = entrywarehouse.getDynamicObjectCollection("entryentity");
                    boolean istrue = false;
                    // Linear scan of the warehouse's location rows by primary key; the first match
                    // accepts the entry's location.
                    for (int j = 0; j < entryentitys.size(); j++) {
                        DynamicObject entryentity = entryentitys.get(j);
                        DynamicObject location = MMCUtils.getDynamicObjectDynamicObjectData(entryentity, "location");
                        if (entrylocation.getPkValue().equals(location.getPkValue())) {
                            istrue = true;
                            break;
                        }
                    }
                    if (!istrue) {
                        entryErrMsg
                            .append(String
                                .format(
                                    ResManager.loadKDString(
                                        "组件分录第“%1$s”行，默认发料仓库“%2$s”，不存在仓位“%3$s”。", "CheckBOMUtils_9",
                                        "mmc-pdm-common", new Object[] {}),
                                    row, MMCUtils.getDynamicObjectStringData(entrywarehouse, "name"),
                                    MMCUtils.getDynamicObjectStringData(entrylocation, "name")));
                        return entryErrMsg.toString();
                    }
                } else {
                    // When the warehouse has no locations enabled, any filled location is
                    // rejected.
                    if (entrylocation != null) {
                        entryErrMsg.append(String.format(ResManager.loadKDString(
                            "组件分录第“%1$s”行，默认发料仓库未启用仓位，不能填写仓位。", "CheckBOMUtils_10",
                            "mmc-pdm-common", new Object[] {}), row));
                        return entryErrMsg.toString();
                    }
                }
            }

        } else {
            // A location without a warehouse is rejected whatever the location is.
            if (entrylocation != null) {
                entryErrMsg.append(String.format(ResManager.loadKDString("组件分录第“%1$s”行，未填写默认发料仓库，不能填写仓位。",
                    "CheckBOMUtils_11", "mmc-pdm-common", new Object[] {}), row));
                return entryErrMsg.toString();
            }
        }
        /* 调出仓库及调出仓位信息校验 */
        DynamicObject entryoutwarehouse = MMCUtils.getDynamicObjectDynamicObjectData(entry, "entryoutwarehouse");

        // The out warehouse and its location follow the same three rules as the issue warehouse:
        // location must belong to it, must be absent if locations are off, and needs a warehouse.
        DynamicObject entryoutlocation = MMCUtils.getDynamicObjectDynamicObjectData(entry, "entryoutlocation");
        if (entryoutwarehouse != null) {
            QFilter qFilter = new QFilter("id", "=", entryoutwarehouse.getPkValue());
            // Reloaded from the cache with location rows so isopenlocation and the location list
            // are available; the entry itself is not changed.
            entryoutwarehouse = BusinessDataServiceHelper.loadSingleFromCache("bd_warehouse",
                "id,number,name,isopenlocation,entryentity.id,entryentity.location", new QFilter[] {qFilter});
            Boolean isopenlocation = MMCUtils.getDynamicObjectBooleanData(entryoutwarehouse, "isopenlocation");
            if (isopenlocation && entryoutlocation == null) {
                // 调出仓库启用仓位且仓位为空
            } else {
                if (isopenlocation) {
                    DynamicObjectCollection entryentitys = entryoutwarehouse.getDynamicObjectCollection("entryentity");
                    Boolean istrue = Boolean.FALSE;
                    // Same primary-key scan as for the issue warehouse, but over the out
                    // warehouse's location rows.
                    for (int j = 0; j < entryentitys.size(); j++) {
                        DynamicObject entryentity = entryentitys.get(j);
                        DynamicObject location = MMCUtils.getDynamicObjectDynamicObjectData(entryentity, "location");
                        if (entryoutlocation.getPkValue().equals(location.getPkValue())) {
                            istrue = Boolean.TRUE;
                            break;
                        }
                    }
                    if (!istrue) {
                        entryErrMsg.append(String.format(ResManager.loadKDString(
                            "组件分录第“%1$s”行，调出仓库“%2$s”，不存在仓位“%3$s”。", "CheckBOMUtils_12",
                            "mmc-pdm-common", new Object[] {}), row,
                            MMCUtils.getDynamicObjectStringData(entryoutwarehouse, "name"),
                            MMCUtils.getDynamicObjectStringData(entryoutlocation, "name")));
                        return entryErrMsg.toString();
                    }
                } else {// 调出仓库未启用仓位，不能填写仓位校验
                    if (entryoutlocation != null) {
                        entryErrMsg.append(String.format(ResManager.loadKDString(
                            "组件分录第“%1$s”行，调出仓库未启用仓位，不能填写仓位。", "CheckBOMUtils_13",
                            "mmc-pdm-common", new Object[] {}), row));
                        return entryErrMsg.toString();
                    }
                }
            }
        } else {// 未填写调出仓库，不能填写仓位校验
            if (entryoutlocation != null) {
                entryErrMsg.append(String.format(ResManager.loadKDString("组件分录第“%1$s”行，未填写调出仓库，不能填写仓位。",
                    "CheckBOMUtils_14", "mmc-pdm-common", new Object[] {}), row));
                return entryErrMsg.toString();
            }
        }
        /* 替代方案 */
        DynamicObject entryreplaceplan = MMCUtils.getDynamicObjectDynamicObjectData(entry, "entryreplaceplan");
        MMCUtils.getDynamicObjectBooleanData(entry, "entryisreplaceplanmm");
        if (entryreplaceplan != null) {
            int i = 0;
        }

        // Reaching this point means no check appended anything, so an empty string is returned.
        return entryErrMsg.toString();
    }

    /**
     * Returns false only when the BOM type purpose is "A" and the material's configproperties is
     * "3". In that case a message naming the material number is appended to entryErrMsg.
     */
    public static boolean checkBomTypeMatchMaterial(DynamicObject entrymaterialObj, DynamicObject bomTypeDO, int row,
        StringBuilder entryErrMsg) {
        boolean checkFlag = true;
        String purpose = "";
        if (bomTypeDO != null) {
            purpose = bomTypeDO.getString("purpose");
        }
        // With a null material or a null message builder the check is skipped and true is
        // returned.
        if (entrymaterialObj != null && entryErrMsg != null) {

            String confType = MMCUtils.getDynamicObjectStringData(entrymaterialObj, "configproperties");
            String materialNumber = MMCUtils.getDynamicObjectStringData(entrymaterialObj, NUMBER);
            if (StringUtils.equals("A", purpose) && StringUtils.equals("3", confType)) {
                entryErrMsg.append(String.format(ResManager.loadKDString("制造BOM不能新增特征件%1$s。", "CheckBOMUtils_15",
                    "mmc-pdm-common", new Object[] {}), materialNumber));
                checkFlag = false;
            }
        }
        return checkFlag;
    }

    private static boolean workstationEntryVal(StringBuilder entryErrMsg, DynamicObject entry, int rowIndex) {
        boolean workStationVal = true;
        // Each work-center row carries a quantity. The running total per work center must not
        // exceed the component's quantity per parent unit.
        DynamicObjectCollection workEntryCol = entry.getDynamicObjectCollection("workstationentry");
        // An entry without the workstation collection passes unchecked.
        if (workEntryCol == null) {
            // 为空时不需要处理
            return workStationVal;
        }
        BigDecimal entryQty = entry.getBigDecimal("entryqty");
        BigDecimal entryQtyDenominator = entry.getBigDecimal("entryqtydenominator");
        BigDecimal qtyAmount = entryQty;
        // The quantity is divided by the denominator at the denominator's scale, rounding half
        // down; for example entryqty 10 over 3.00 gives 3.33. A zero denominator leaves entryqty
        // undivided.
        if (entryQtyDenominator.compareTo(BigDecimal.ZERO) != 0) {
            int scale = entryQtyDenominator.scale();
            qtyAmount = entryQty.divide(entryQtyDenominator, scale, BigDecimal.ROUND_HALF_DOWN);
        }

        Map<String, BigDecimal> qtyMap = new HashMap<>(100);
        for (int i = 0; i < workEntryCol.size(); i++) {
            DynamicObject workEntry = workEntryCol.get(i);
            DynamicObject workcenter = workEntry.getDynamicObject("workcenter");

            // A row without a work center stops the scan. rowIndex is zero-based, so the row is
            // reported as rowIndex + 1, the same row as checkEntry's other messages.
            if (workcenter == null) {
                entryErrMsg.append(
                    String.format(ResManager.loadKDString("组件分录第%1$s行，请填写工作中心。", "CheckBOMUtils_16",
                        "mmc-pdm-common", new Object[] {}), rowIndex + 1));
                return false;
            }
            BigDecimal workEntryQty = workEntry.getBigDecimal("workentryqty");
            String workcenterId = workcenter.getPkValue().toString();
            String workcenterNum = workcenter.getString("number");
            // Totals are keyed by the work center's primary key as a string, so several rows for
            // one center add up. For example, with a limit of 5, rows of 3 and 3 reach 6 and fail,
            // while a total equal to 5 passes.
            BigDecimal totalCount = qtyMap.get(workcenterId);
            if (totalCount == null) {
                if (workEntryQty.compareTo(qtyAmount) > 0) {
                    entryErrMsg.append(String.format(
                        ResManager.loadKDString("组件分录第%1$s行，工作中心“%2$s”数量总和应小于组件数量。",
                            "CheckBOMUtils_17", "mmc-pdm-common", new Object[] {}),
                        rowIndex + 1, workcenterNum));
                    return false;
                }
                qtyMap.put(workcenterId, workEntryQty);

            } else {
                BigDecimal count = totalCount.add(workEntryQty);
                if (count.compareTo(qtyAmount) > 0) {
                    entryErrMsg.append(String.format(
                        ResManager.loadKDString("组件分录第%1$s行，工作中心“%2$s”数量总和应小于组件数量。",
                            "CheckBOMUtils_17", "mmc-pdm-common", new Object[] {}),
                        rowIndex + 1, workcenterNum));
                    return false;
                }
                qtyMap.put(workcenterId, count);
            }
        }
        return workStationVal;
    }

    /**
     * 校验跳层
     * 
     * @param entry
     * @return String
     */
    private static String checkJumplevel(DynamicObject entry, int row) {
        // Returns an empty string, never null, when there is no problem or no entry.
        StringBuilder entryErrMsg = new StringBuilder();
        if (entry == null) {
            return entryErrMsg.toString();
        }
        String qtyType = MMCUtils.getDynamicObjectStringData(entry, "entryqtytype");
        // Read after checkEntry may have forced the flag, so purchased and phantom parts are
        // judged by the forced value.
        boolean jumpLevelFlag = MMCUtils.getDynamicObjectBooleanData(entry, "entryisjumplevel");
        // 如果为跳层，则不能设置为阶梯
        if (jumpLevelFlag && MFTBOMEntryQtyTypeEnum.STEP.getValue().equals(qtyType)) {
            // 第1行“用量类型”为“阶梯”，不能设置为跳层。
            entryErrMsg.append(String.format(ResManager.loadKDString(
                "组件分录第%s行“用量类型”为“阶梯”，不能设置为跳层。", "CheckBOMUtils_18", "mmc-pdm-common", new Object[] {}),
                row));
        }
        return entryErrMsg.toString();
    }

    /**
     * 校验生效日期和失效日期
     * 
     * @param entry
     * @param row
     * @return String
     */
    public static String checkValidDate(DynamicObject entry, int row) {
        // Only the first failing condition is reported: a missing valid date hides a missing
        // invalid date. Equal dates pass, because before is strict.
        StringBuilder entryErrMsg = new StringBuilder();
        if (entry == null) {
            return entryErrMsg.toString();
        }

        // 获取生效日期,失效日期
        Date entryValidDate = MMCUtils.getDynamicObjectDateData(entry, "entryvaliddate");
        Date entryInvalidDate = MMCUtils.getDynamicObjectDateData(entry, "entryinvaliddate");

        if (entryValidDate == null) {
            entryErrMsg.append(String.format(ResManager.loadKDString(
                "组件分录第%s行“生效日期”不能为空。", "CheckBOMUtils_19", "mmc-pdm-common", new Object[] {}), row));
        } else if (entryInvalidDate == null) {
            entryErrMsg.append(String.format(ResManager.loadKDString(
                "组件分录第%s行“失效日期”不能为空。", "CheckBOMUtils_20", "mmc-pdm-common", new Object[] {}), row));
        } else if (entryInvalidDate.before(entryValidDate)) { // 组件行“失效日期”>=组件行“生效日期”
            entryErrMsg
                .append(String.format(ResManager.loadKDString("组件分录第%s行“失效日期”必须大于等于“生效日期”。",
                    "CheckBOMUtils_21", "mmc-pdm-common", new Object[] {}), row));
        }

        return entryErrMsg.toString();
    }

    /**
     * 是否使用新字段校验
     * 
     * @param entry
     * @return boolean
     */
    public static boolean checkUseNewField(DynamicObject entry) {
        if (entry == null) {
            return false;
        }
        // The property is looked up in the entity type first, so entries whose type has no
        // changetype field return false instead of failing on the read.
        DataEntityPropertyCollection properties = entry.getDataEntityType().getProperties();
        IDataEntityProperty property = properties.get(CHANGETYPE);
        if (property != null) {
            String type = MMCUtils.getDynamicObjectStringData(entry, CHANGETYPE);
            if (StringUtils.equals(type, "C")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 阶梯用量校验
     * 
     * @param entry
     * @param i
     * @return String
     */
    public static String qtyEntryValidate(DynamicObject entry, int i) {
        // Returns null, not an empty string, when valid. Callers must therefore test with isBlank
        // or for null rather than isEmpty.
        StringBuilder qtyEntryErrMsg = new StringBuilder();
        String qtyType = MMCUtils.getDynamicObjectStringData(entry, "entryqtytype");
        DynamicObjectCollection qtyentrys = entry.getDynamicObjectCollection("qtyentry");
        // For the step type every step row needs a positive numerator and a positive denominator.
        // The numerator is tested first, and the first bad row ends the scan.
        if (StringUtils.equals(qtyType, MFTBOMEntryQtyTypeEnum.STEP.getValue())) {
            /**
             * ①如果用量类型值为C，判断阶梯用量分录是否为空,如果为空，弹出提示：第1行，用量类型为阶梯用量，请填写阶梯用量。
             */
            if (qtyentrys == null || qtyentrys.isEmpty()) {
                // The row is shown as i + 1, so the number depends on whether the caller passes a
                // zero-based or a one-based index.
                qtyEntryErrMsg.append(String.format(ResManager.loadKDString(
                    "组件分录第%1$s行，用量类型为阶梯用量，请填写阶梯用量。", "CheckBOMUtils_22", "mmc-pdm-common",
                    new Object[] {}), i + 1));
                return qtyEntryErrMsg.toString();
            } else {
                /**
                 * ②如果用量类型值为C，并且阶梯用量分录不为空,如果阶梯用量分母<=0,弹出提示：第1行，对应阶梯用量第1行，“用量：分母”必须大于0。
                 */
                for (int j = 0; j < qtyentrys.size(); j++) {
                    DynamicObject qtyentry = qtyentrys.get(j);
                    BigDecimal qtyentryqtynumerator =
                        MMCUtils.getDynamicObjectBigDecimalData(qtyentry, "qtyentryqtynumerator");
                    BigDecimal qtyentryqtydenominator =
                        MMCUtils.getDynamicObjectBigDecimalData(qtyentry, "qtyentryqtydenominator");
                    // A null numerator or denominator counts as not greater than zero and fails
                    // the row.
                    if (qtyentryqtynumerator != null && BigDecimal.ZERO.compareTo(qtyentryqtynumerator) < 0) {
                        if (qtyentryqtydenominator != null && BigDecimal.ZERO.compareTo(qtyentryqtydenominator) < 0) {
                            continue;
                        } else {
                            qtyEntryErrMsg.append(String.format(ResManager.loadKDString(
                                "组件分录第%1$s行，对应阶梯用量第%2$s行，“用量：分母”必须大于0。", "CheckBOMUtils_24",
                                "mmc-pdm-common", new Object[] {}), i + 1, j + 1));
                            return qtyEntryErrMsg.toString();
                        }

                    } else {
                        qtyEntryErrMsg.append(String.format(ResManager.loadKDString(
                            "组件分录第%1$s行，“用量：分子”必须大于0。", "CheckBOMUtils_23", "mmc-pdm-common",
                            new Object[] {}), i + 1));
                        return qtyEntryErrMsg.toString();
                    }
                }
            }
        } else {
            // For any other usage type, leftover step rows are removed from the entry itself so
            // they are not kept with it.
            if (qtyentrys != null && !qtyentrys.isEmpty()) {
                qtyentrys.clear();
            }
        }
        return null;
    }

    /**
     * 校验分录辅助属性信息，物料要求辅助属性必录时，分录辅助属性不能为空
     * 
     * @param entry
     * @param rowIndex
     * @return String
     */
    public static String checkEntryAuxproperty(DynamicObject entry, int rowIndex, DynamicObject changeOrg) {
        // Uses the old or the new material and auxiliary fields, by the same changetype rule as
        // checkEntry.
        StringBuilder msgStr = new StringBuilder();
        if (entry == null) {
            return msgStr.toString();
        }

        boolean useNewField = checkUseNewField(entry);
        String materialField = "entrymaterialid";
        String auxField = "entryauxproperty";
        String newFlagStr = "";
        if (useNewField) {
            materialField = NEW_ENTRYMATERIALID;
            auxField = NEW_ENTRYAUXPROPERTY;
            newFlagStr = ResManager.loadKDString("新-", "CheckBOMUtils_2", "mmc-pdm-common", new Object[] {});
        }

        DynamicObject entrymaterial = MMCUtils.getDynamicObjectDynamicObjectData(entry, materialField);
        // 辅助属性是否必录
        boolean isuseauxpty = isAuxpMustInput(entrymaterial, null, changeOrg);

        // 辅助属性必录时，组件行辅助属性不能为空
        DynamicObject entryauxproperty = MMCUtils.getDynamicObjectDynamicObjectData(entry, auxField);
        // The message names the material number and the localized new- label when new fields are
        // in use.
        if (isuseauxpty && entryauxproperty == null) {
            String materialNumber = MMCUtils.getDynamicObjectStringData(entrymaterial, NUMBER);
            String msg = String.format(
                ResManager.loadKDString(
                    "组件分录第“%1$s”行，组件编码“%2$s”启用了辅助属性，请填写“%3$s”辅助属性。", "CheckBOMUtils_25",
                    "mmc-pdm-common", new Object[] {}),
                rowIndex, materialNumber, newFlagStr);
            msgStr.append(msg);
        }

        return msgStr.toString();
    }

    public static boolean isAuxpMustInput(DynamicObject matInfoObj, DynamicObject typeObj, DynamicObject createOrgObj) {
        // Delegates with null as the second argument and createOrgObj as the organisation.
        return MFTBomValidateBusiness.isAuxpMustInput(matInfoObj, null, createOrgObj);
    }

    /**
     * 校验组件编码、特征类及新组件是否填写
     * 
     * @param entry
     * @param rowIndex
     * @return String
     */
    public static String checkEntryMaterial(DynamicObject entry, int rowIndex) {
        // Returns an empty string for a null entry, null when the entry is valid, and a message
        // otherwise.
        StringBuilder msgStr = new StringBuilder();
        if (entry == null) {
            return msgStr.toString();
        }
        boolean useNewField = checkUseNewField(entry);
        String entryType = MMCUtils.getDynamicObjectStringData(entry, "entrytype"); // 组件类型
        // 组件编码
        DynamicObject entryMaterial = MMCUtils.getDynamicObjectDynamicObjectData(entry, "entrymaterialid");
        DynamicObject featureType = MMCUtils.getDynamicObjectDynamicObjectData(entry, "featuretype");
        if (StringUtils.equals("A", entryType) && entryMaterial == null) {
            msgStr.append(String.format(
                ResManager.loadKDString("组件分录第%s行，组件编码不能为空。", "CheckBOMUtils_26", "mmc-pdm-common", new Object[] {}),
                rowIndex));
            return msgStr.toString();
        }
        if (StringUtils.equals("B", entryType) && featureType == null) {
            msgStr.append(String.format(
                ResManager.loadKDString("组件分录第%s行，特征类不能为空。", "CheckBOMUtils_27", "mmc-pdm-common", new Object[] {}),
                rowIndex));
            return msgStr.toString();
        }

        // Change entries of type "C" must also name the replacement material in
        // new_entrymaterialid.
        if (useNewField) {
            DynamicObject replaceMaterial =
                MMCUtils.getDynamicObjectDynamicObjectData(entry, NEW_ENTRYMATERIALID);
            if (replaceMaterial == null) {
                msgStr.append(String.format(
                    ResManager.loadKDString("组件分录第%s行，新组件不能为空。", "CheckBOMUtils_28",
                        "mmc-pdm-common", new Object[] {}),
                    rowIndex));
                return msgStr.toString();
            }
        }

        return null;
    }

    /**
     * 查询不到可用且已审核的物料数据时返回true
     * 
     * @param entry
     * @param changeOrg
     * @param purpose
     * @return boolean
     */
    public static boolean checkMaterialIsAudit(DynamicObject entry, Long changeOrg, String purpose) {
        if (entry == null) {
            return false;
        }
        // Uses the old or the new material fields, by the same changetype rule as the other
        // checks.
        boolean useNewField = checkUseNewField(entry);
        String materialField = "entrymaterialid";
        String materialInfoField = "entrymaterial";

        if (useNewField) {
            materialField = NEW_ENTRYMATERIALID;
            materialInfoField = NEW_ENTRYMATERIAL;
        }

        DynamicObject entryMaterialDO = MMCUtils.getDynamicObjectDynamicObjectData(entry, materialField);
        DynamicObject entryMatInfoDO = MMCUtils.getDynamicObjectDynamicObjectData(entry, materialInfoField);
        String entityName = "bd_material";
        // Purpose "B" looks the material up in bd_material by its own id. Every other purpose uses
        // bd_materialmftinfo by the material info record's id and returns false when that record
        // is missing.
        if ("B".equals(purpose)) {
            entityName = "bd_material";
        } else {
            entityName = "bd_materialmftinfo";
            if (entryMatInfoDO == null) {
                return false;
            }
        }

        // Nothing is queried, and false is returned, when the entry has no material, even if a
        // material info record is set.
        if (entryMaterialDO != null) {
            Long materialPk = MMCUtils.getDynamicObjectPK(entryMaterialDO);
            if (!"B".equals(purpose)) {
                materialPk = MMCUtils.getDynamicObjectPK(entryMatInfoDO);
            }
            QFilter nqfilter = new QFilter("id", "=", materialPk);
            QFilter enableQFilter = new QFilter("enable", "=", "1");
            QFilter isecnQFilter = new QFilter("status", "=", "C");
            // The base-data filter restricts the query to records visible to changeOrg; the other
            // filters require enable "1" and status "C".
            QFilter qFilterOrg = BaseDataServiceHelper.getBaseDataFilter(entityName, changeOrg);
            // 查询可用且已审核的物料
            DataSet dataSet = null;
            try {
                // Only whether any row matches is read. An empty result means the material is
                // unusable here, so true is returned.
                dataSet = QueryServiceHelper.queryDataSet(CheckBOMUtils.class.getName(), entityName, "id",
                    new QFilter[] {nqfilter, enableQFilter, isecnQFilter, qFilterOrg}, "id");
                if (dataSet.isEmpty()) {
                    return true;
                }
            } finally {
                if (dataSet != null) {
                    dataSet.close();
                }
            }
        }
        return false;

    }

    /**
     * 配置编码必填校验，当前始终返回空字符串。
     * 
     * @param changeEntry
     * @param i
     * @return String
     */
    public static String checkConfCodeMust(DynamicObject changeEntry, int i) {
        StringBuilder msg = new StringBuilder();
        if (changeEntry == null || i < 0) {
            return msg.toString();
        }
        MMCUtils.getDynamicObjectDynamicObjectData(changeEntry, "entrymaterial");

        return msg.toString();
    }

    /**
     * 同一个组内相同优先级不能存在完全相同的物料、版本号、辅助属性组合。
     *
     * @param bomEntryCol
     * @param beforeReplaceGroup
     * @param failedMap
     * @return int 0：校验通过，1：同替代组同优先级下物料、版本号、辅助属性重复，2：同一替代组内不同优先级下出现了完全相同的物料、版本号、辅助属性组合
     */
    public int checkBomReplaceEntryNewEntry(DynamicObject bomObj, DynamicObjectCollection bomEntryCol,
        DynamicObject newEntry, String beforeReplaceGroup, Map<Long, String> failedMap) {
        // 替代组为空时不校验
        if (StringUtils.isEmpty(beforeReplaceGroup)) {
            // Entries without a replacement group are not checked and count as passing.
            return 0;
        }

        // The BOM id is the key in failedMap, so a later failure for the same BOM overwrites the
        // earlier message.
        long bomPk = bomObj.getLong("id");
        // BOM用途
        DynamicObject bomType = bomObj.getDynamicObject("type");
        // A missing BOM type gives an empty purpose, which sends the key builders down the non-"B"
        // path that reads entrymaterial.masterid.
        String purpose = (bomType == null ? "" : bomType.getString("purpose"));

        int checkResult = 0;
        // 新组件物料编码
        String entryMatNumber =
                newEntry.getDynamicObject("new_entrymaterialid") != null
                        ? newEntry.getDynamicObject("new_entrymaterialid").getString(NUMBER)
                        : "";
        // Returns 0, 1 or 2, with the meanings given in the javadoc. Only a positive result writes
        // a message.
        checkResult = checkPriorityGroupConsistent(purpose, newEntry, bomEntryCol, beforeReplaceGroup);
        if (checkResult > 0) {
            if (failedMap != null) {
                String msgTemplate;
                if (checkResult == 2) {
                    msgTemplate =
                        ResManager.loadKDString(
                            "%1$s失败，保留替代方案时替换后的组件“%2$s”导致同一替代组内，不同优先级下出现了完全相同的物料、版本号、辅助属性组合。",
                            "BatchBomToECNBusiness_29", "mmc-pdm-formplugin", new Object[] {});
                } else {
                    msgTemplate =
                        ResManager.loadKDString(
                            "%1$s失败，保留替代方案时替换后的组件“%2$s”导致同替代组同优先级下物料、版本号、辅助属性重复。",
                            "BatchBomToECNBusiness_22", "mmc-pdm-formplugin", new Object[] {});
                }
                // The template is filled with the replace-component label from getOpTypeMsg("C")
                // and the new material number, or an empty string when there is none.
                String errorMsg =
                    String.format(msgTemplate, getOpTypeMsg("C"), entryMatNumber);
                failedMap.put(bomPk, errorMsg);
            }
        }
        return checkResult;
    }

    /**
     * <br>1.替代组内同优先级分录，组合重复，返回1；
     * <br>2.替代组内不同优先级分录组合完全相同，且物料、版本号、辅助属性也完全相同，返回2，否则返回1；
     * <br>3.其余情况返回0。
     *
     * @param newEntry
     * @param bomEntryCol
     * @param beforeReplaceGroup
     * @return
     */
    public int checkPriorityGroupConsistent(String purpose, DynamicObject newEntry,
                                            DynamicObjectCollection bomEntryCol, String beforeReplaceGroup) {

        // 新分录已失效，跳过校验
        Date now = new Date();
        // A new entry whose invalid date has already passed cannot clash with anything, so 0 is
        // returned.
        Date newInvalidDate = (Date)newEntry.get("entryinvaliddate");
        if (newInvalidDate != null && now.after(newInvalidDate)) {
            return 0;
        }

        // 遍历bomEntryCol，记录各优先级的 组合Key，和 matId|verId|auxId Key
        Map<Integer, Set<String>> priorityComboMap = new HashMap<>(16);
        Map<Integer, Set<String>> priorityMatVerAuxMap = new HashMap<>(16);

        // 第一步：检查同优先级内是否有完全相同的记录，同时记录各优先级的组合和物料缩略信息
        for (DynamicObject bomEntry : bomEntryCol) {
            // 替代组名
            String group = bomEntry.getString("entryreplacegroup");

            // Only rows in the same replacement group as beforeReplaceGroup take part; rows with a
            // blank group are ignored.
            if (StringUtils.isBlank(group) || !group.equals(beforeReplaceGroup)) {
                continue;
            }

            // 已失效分录，跳过
            Date invalidDate = (Date)bomEntry.get("entryinvaliddate");
            // Rows whose invalid date is already past are left out, just like an expired new
            // entry.
            if (invalidDate != null && now.after(invalidDate)) {
                continue;
            }

            int priority = bomEntry.getInt("reppriority");

            String combo;
            String matVerAux;

            // 新老字段相同 （老组件存在于替代分录上）
            if (isOldFieldsMatch(bomEntry, newEntry, purpose)) {
                combo = getNewFieldsComboKey(purpose, newEntry, bomEntry);
                matVerAux = getNewFieldsMatVerAuxKey(purpose, newEntry);
            }
            // 新老字段不同
            else {
                combo = getEntryComboKey(purpose, bomEntry);
                matVerAux = getMatVerAuxKey(purpose, bomEntry);
            }

            // 检查同优先级内是否已存在相同的组合
            Set<String> comboSet = priorityComboMap.computeIfAbsent(priority, k -> new HashSet<>(8));
            // Set.add returns false for a key already present in this priority. For example, two
            // rows at priority 1 both keyed 100_5_0_0 give 1.
            if (!comboSet.add(combo)) {
                return 1;
            }

            // 记录该优先级的物料版本辅助属性组合
            Set<String> mvaSet = priorityMatVerAuxMap.computeIfAbsent(priority, k -> new HashSet<>(8));
            mvaSet.add(matVerAux);
        }

        // 第二步：检查不同优先级的物料、版本、辅助属性组合是否存在重复
        // 遍历任意两个不同的优先级，判断组合是否有重复
        List<Integer> priorities = new ArrayList<>(priorityComboMap.keySet());
        for (int i = 0; i < priorities.size(); i++) {
            for (int j = i + 1; j < priorities.size(); j++) {
                Set<String> set1 = priorityComboMap.get(priorities.get(i));
                Set<String> set2 = priorityComboMap.get(priorities.get(j));
                // For example, priority 1 {100_5_0_0} and priority 2 {100_5_0_0} have equal full
                // sets and equal material_version_aux sets, so 2 is returned.
                if (set1.equals(set2)) {
                    Set<String> mva1 = priorityMatVerAuxMap.get(priorities.get(i));
                    Set<String> mva2 = priorityMatVerAuxMap.get(priorities.get(j));
                    // 物料版本辅助属性
                    if (mva1.equals(mva2)) {
                        return 2;
                    }
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * 判断老组件存在于替代分录上
     */
    private boolean isOldFieldsMatch(DynamicObject bomEntry, DynamicObject replaceEntry, String purpose) {
        // Material identity is the material id for purpose "B" and the master id of entrymaterial
        // otherwise. Any missing value counts as 0, so two blank fields match.
        long bomMatId, repMatId;

        if ("B".equals(purpose)) {
            DynamicObject bomMatIdObj = bomEntry.getDynamicObject("entrymaterialid");
            bomMatId = (bomMatIdObj == null ? 0 : bomMatIdObj.getLong("id"));

            DynamicObject repMatIdObj = replaceEntry.getDynamicObject("entrymaterialid");
            repMatId = (repMatIdObj == null ? 0 : repMatIdObj.getLong("id"));
        } else {
            DynamicObject bomMat = bomEntry.getDynamicObject("entrymaterial");
            DynamicObject bomMaster = (bomMat == null ? null : bomMat.getDynamicObject("masterid"));
            bomMatId = (bomMaster == null ? 0 : bomMaster.getLong("id"));

            DynamicObject repMat = replaceEntry.getDynamicObject("entrymaterial");
            DynamicObject repMaster = (repMat == null ? null : repMat.getDynamicObject("masterid"));
            repMatId = (repMaster == null ? 0 : repMaster.getLong("id"));
        }

        if (bomMatId != repMatId) {
            return false;
        }

        DynamicObject bomVer = bomEntry.getDynamicObject("entryversion");
        DynamicObject repVer = replaceEntry.getDynamicObject("entryversion");
        // The primary keys are cast to Long, so these fields must use Long primary keys or the
        // cast throws.
        long bomVerId = (bomVer == null ? 0 : (Long)bomVer.getPkValue());
        long repVerId = (repVer == null ? 0 : (Long)repVer.getPkValue());
        if (bomVerId != repVerId) {
            return false;
        }

        DynamicObject bomAux = bomEntry.getDynamicObject("entryauxproperty");
        DynamicObject repAux = replaceEntry.getDynamicObject("entryauxproperty");
        long bomAuxId = (bomAux == null ? 0 : (Long)bomAux.getPkValue());
        long repAuxId = (repAux == null ? 0 : (Long)repAux.getPkValue());
        if (bomAuxId != repAuxId) {
            return false;
        }

        DynamicObject bomConfigCode = bomEntry.getDynamicObject("entryconfiguredcode");
        DynamicObject repConfigCode = replaceEntry.getDynamicObject("entryconfiguredcode");
        long bomConfigCodeId = (bomConfigCode == null ? 0 : (Long)bomConfigCode.getPkValue());
        long repConfigCodeId = (repConfigCode == null ? 0 : (Long)repConfigCode.getPkValue());
        // All four parts must match for the row to count as the component being replaced.
        return bomConfigCodeId == repConfigCodeId;
    }

    /**
     * replaceEntry中获取新组件字段，bomEntry中获取配置编码，构造组合Key
     */
    private String getNewFieldsComboKey(String purpose, DynamicObject replaceEntry, DynamicObject bomEntry) {
        // Builds matId_verId_auxId_configId from the new_ fields of the change entry and the
        // configuration code of the BOM row. It uses the same format as getEntryComboKey so the
        // keys compare directly.
        long matId;
        // 新物料字段
        if ("B".equals(purpose)) {
            DynamicObject entryMaterialID = replaceEntry.getDynamicObject("new_entrymaterialid");
            matId = (entryMaterialID == null ? 0 : entryMaterialID.getLong("id"));
        } else {
            DynamicObject entryMat = replaceEntry.getDynamicObject("new_entrymaterial");
            DynamicObject masterID = (entryMat == null ? null : entryMat.getDynamicObject("masterid"));
            matId = (masterID == null ? 0 : masterID.getLong("id"));
        }

        // 新版本号字段
        DynamicObject entryVer = replaceEntry.getDynamicObject("new_entryversion");
        long verId = (entryVer == null ? 0 : (Long)entryVer.getPkValue());

        // 新辅助属性字段
        DynamicObject entryAux = replaceEntry.getDynamicObject("new_entryauxproperty");
        long auxId = (entryAux == null ? 0 : (Long)entryAux.getPkValue());

        // 配置编码
        DynamicObject entryConfigCode = bomEntry.getDynamicObject("entryconfiguredcode");
        long configCodeId = (entryConfigCode == null ? 0 : (Long)entryConfigCode.getPkValue());

        // Missing parts become 0. For example, material 100 with version 5 and no auxiliary
        // property or configuration code gives "100_5_0_0".
        return matId + "_" + verId + "_" + auxId + "_" + configCodeId;
    }

    /**
     * 对BOMEntry进行组合Key生成
     */
    private String getEntryComboKey(String purpose, DynamicObject entry) {
        // Builds the same four-part key from the BOM row's own old fields.
        long matId;
        if ("B".equals(purpose)) {
            DynamicObject entryMaterialID = entry.getDynamicObject("entrymaterialid");
            matId = (entryMaterialID == null ? 0 : entryMaterialID.getLong("id"));
        } else {
            DynamicObject entryMat = entry.getDynamicObject("entrymaterial");
            DynamicObject masterID = (entryMat == null ? null : entryMat.getDynamicObject("masterid"));
            matId = (masterID == null ? 0 : masterID.getLong("id"));
        }

        DynamicObject entryVer = entry.getDynamicObject("entryversion");
        long verId = (entryVer == null ? 0 : (Long)entryVer.getPkValue());

        DynamicObject entryAux = entry.getDynamicObject("entryauxproperty");
        long auxId = (entryAux == null ? 0 : (Long)entryAux.getPkValue());

        DynamicObject entryConfigCode = entry.getDynamicObject("entryconfiguredcode");
        long configCodeId = (entryConfigCode == null ? 0 : (Long)entryConfigCode.getPkValue());

        return matId + "_" + verId + "_" + auxId + "_" + configCodeId;
    }

    /**
     * BOMReplace获取老组件的三元素组合Key（物料_版本_辅助属性）
     */
    private String getMatVerAuxKey(String purpose, DynamicObject entry) {
        // Three-part key matId_verId_auxId from the old fields. It equals the combo key with the
        // configuration code dropped.
        long matId;
        if ("B".equals(purpose)) {
            DynamicObject entryMaterialID = entry.getDynamicObject("entrymaterialid");
            matId = (entryMaterialID == null ? 0 : entryMaterialID.getLong("id"));
        } else {
            DynamicObject entryMat = entry.getDynamicObject("entrymaterial");
            DynamicObject masterID = (entryMat == null ? null : entryMat.getDynamicObject("masterid"));
            matId = (masterID == null ? 0 : masterID.getLong("id"));
        }

        DynamicObject entryVer = entry.getDynamicObject("entryversion");
        long verId = (entryVer == null ? 0 : (Long)entryVer.getPkValue());

        DynamicObject entryAux = entry.getDynamicObject("entryauxproperty");
        long auxId = (entryAux == null ? 0 : (Long)entryAux.getPkValue());

        return matId + "_" + verId + "_" + auxId;
    }

    /**
     * replaceEntry中获取新组件的三元素组合Key（物料_版本_辅助属性）
     */
    private String getNewFieldsMatVerAuxKey(String purpose, DynamicObject replaceEntry) {
        // Three-part key from the new_ fields of the change entry, matching the format of
        // getMatVerAuxKey.
        long matId;
        if ("B".equals(purpose)) {
            DynamicObject entryMaterialID = replaceEntry.getDynamicObject("new_entrymaterialid");
            matId = (entryMaterialID == null ? 0 : entryMaterialID.getLong("id"));
        } else {
            DynamicObject entryMat = replaceEntry.getDynamicObject("new_entrymaterial");
            DynamicObject masterID = (entryMat == null ? null : entryMat.getDynamicObject("masterid"));
            matId = (masterID == null ? 0 : masterID.getLong("id"));
        }

        DynamicObject entryVer = replaceEntry.getDynamicObject("new_entryversion");
        long verId = (entryVer == null ? 0 : (Long)entryVer.getPkValue());

        DynamicObject entryAux = replaceEntry.getDynamicObject("new_entryauxproperty");
        long auxId = (entryAux == null ? 0 : (Long)entryAux.getPkValue());

        return matId + "_" + verId + "_" + auxId;
    }

    /**
     * bom分录的物料数据是否已存在
     * 
     * @return boolean
     */
    public boolean checkExistEntry(String purpose, DynamicObject newEntry, DynamicObjectCollection bomEntryCol,
        String beforeReplaceGroup) {
        // Stops at the first matching row and returns false when bomEntryCol has no matching row.
        boolean isRepeat = false;
        // 物料、版本号、辅助属性、配置编码字段都相同时为true
        for (DynamicObject bomEntry : bomEntryCol) {
            /*
             * 替代组为空的分录跳过；之前所选定的替代组不为空时，只校验同替代组的分录
             */
            String bomEntryReplaceGroup = bomEntry.getString("entryreplacegroup");
            // Rows with a blank group are always skipped. When beforeReplaceGroup is empty, rows
            // of every non-blank group are checked.
            if (StringUtils.isBlank(bomEntryReplaceGroup)
                || (StringUtils.isNotEmpty(beforeReplaceGroup)
                    && !StringUtils.equals(bomEntryReplaceGroup, beforeReplaceGroup))) {
                continue;
            }

            // 是否替代
            boolean entryIsReplace = bomEntry.getBoolean("entryisreplace");
            // Only rows marked as replacement rows are compared.
            if (!entryIsReplace) {
                continue;
            }
            isRepeat = checkTwoEntryConsistent(purpose, newEntry, bomEntry);
            if (isRepeat) {
                break;
            }
        }
        return isRepeat;

    }

    /**
     * 校验两个分录的物料信息，主料，版本，辅助属性，配置编码
     * 
     * @return
     */
    public boolean checkTwoEntryConsistent(String purpose, DynamicObject newEntry, DynamicObject bomEntry) {
        // Compares the old fields of both entries, not the new_ fields. Missing values count as 0,
        // so two blank versions match.
        boolean isRepeat = false;
        // 新分录
        long entryMatId;
        if ("B".equals(purpose)) {
            DynamicObject entryMaterialID = newEntry.getDynamicObject("entrymaterialid");
            entryMatId = (entryMaterialID == null ? 0 : entryMaterialID.getLong("id"));
        } else {
            DynamicObject entryMat = newEntry.getDynamicObject("entrymaterial");
            DynamicObject masterID = (entryMat == null ? null : entryMat.getDynamicObject("masterid"));
            entryMatId = (masterID == null ? 0 : masterID.getLong("id"));
        }
        DynamicObject entryVer = newEntry.getDynamicObject("entryversion");
        long entryVerId = (entryVer == null ? 0 : (Long)entryVer.getPkValue());
        DynamicObject entryAux = newEntry.getDynamicObject("entryauxproperty");
        long entryAuxId = (entryAux == null ? 0 : (Long)entryAux.getPkValue());
        DynamicObject entryConfigCode = newEntry.getDynamicObject("entryconfiguredcode");
        long entryconfigcodeId = (entryConfigCode == null ? 0 : (Long)entryConfigCode.getPkValue());
        // 替代组名称
        bomEntry.getString("entryreplacegroup");
        // 是否替代
        bomEntry.getBoolean("entryisreplace");
        long changeEntryMatId;
        if ("B".equals(purpose)) {
            DynamicObject changeMaterialID = bomEntry.getDynamicObject("entrymaterialid");
            changeEntryMatId = (changeMaterialID == null ? 0 : changeMaterialID.getLong("id"));
        } else {
            DynamicObject changeEntryMat = bomEntry.getDynamicObject("entrymaterial");
            DynamicObject masterID =
                (changeEntryMat == null ? null : changeEntryMat.getDynamicObject("masterid"));
            changeEntryMatId = (masterID == null ? 0 : masterID.getLong("id"));
        }

        DynamicObject changeEntryVer = bomEntry.getDynamicObject("entryversion");
        long changeEntryVerId = (changeEntryVer == null ? 0 : (Long)changeEntryVer.getPkValue());
        DynamicObject changeEntryAux = bomEntry.getDynamicObject("entryauxproperty");
        long changeEntryAuxId = (changeEntryAux == null ? 0 : (Long)changeEntryAux.getPkValue());
        DynamicObject changeEntryConfigCode = bomEntry.getDynamicObject("entryconfiguredcode");
        long changeEntryConfigCodeId = (changeEntryConfigCode == null ? 0 : (Long)changeEntryConfigCode.getPkValue());

        // 物料、版本、辅助属性、配置编码均相同
        if ((entryMatId == changeEntryMatId) && entryVerId == changeEntryVerId && entryAuxId == changeEntryAuxId
            && entryconfigcodeId == changeEntryConfigCodeId) {
            isRepeat = true;
        }
        return isRepeat;
    }

    /**
     * 获取单据操作描述
     * 
     * @param opKey
     * @return String
     */
    public String getOpTypeMsg(String opKey) {
        String tips = "";
        // Maps operation codes "A" to "H" to localized labels and returns an empty string for any
        // other code. A null opKey throws NullPointerException, because switch on a null String
        // does.
        switch (opKey) {
            case "A":
                tips = ResManager.loadKDString("新增组件", "BatchBomToECNBusiness_14",
                    "mmc-pdm-formplugin", new Object[] {});
                break;
            case "B":
                tips =
                    ResManager.loadKDString("修改组件", "BatchBomToECNBusiness_15", "mmc-pdm-formplugin", new Object[] {});
                break;
            case "C":
                tips =
                    ResManager.loadKDString("替换组件", "BatchBomToECNBusiness_16", "mmc-pdm-formplugin", new Object[] {});
                break;
            case "D":
                tips =
                    ResManager.loadKDString("失效组件", "BatchBomToECNBusiness_17", "mmc-pdm-formplugin", new Object[] {});
                break;
            case "E":
                tips =
                    ResManager.loadKDString("删除组件", "BatchBomToECNBusiness_18", "mmc-pdm-formplugin", new Object[] {});
                break;
            case "F":
                tips = ResManager.loadKDString("新增选项类", "BatchBomToECNBusiness_19",
                    "mmc-pdm-formplugin", new Object[] {});
                break;
            case "G":
                tips = ResManager.loadKDString("删除选项类", "BatchBomToECNBusiness_20",
                    "mmc-pdm-formplugin", new Object[] {});
                break;
            case "H":
                tips = ResManager.loadKDString("修改选项类", "BatchBomToECNBusiness_21",
                    "mmc-pdm-formplugin", new Object[] {});
                break;
            default:
                break;
        }
        return tips;
    }

    /**
     * 自动创建BOM明细版本号
     * 
     * @param bom
     * @param material
     * 
     * @return
     */
    public static DynamicObject autoCreateBomEntryVersion(DynamicObject bom, DynamicObject material) {
        // The BOM's primary key is cast to Long, so bom must be non-null with a Long key.
        return BOMVersionUtil.createBomEntryVersion(bom, material, (Long)bom.getPkValue(), "");
    }

}
