/*
 * Usage types of a BOM entry, as held in its entryqtytype.
 */
package kd.mmc.pdm.common.enums;

/**
 * 用量类型
 */
public enum MFTBOMEntryQtyTypeEnum {

    /* 阶梯 */
    STEP("C");

    private final String value;

    MFTBOMEntryQtyTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
