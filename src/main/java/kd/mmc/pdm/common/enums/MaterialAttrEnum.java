/*
 * Material attribute codes, as held in a BOM entry's entrymaterialattr.
 */
package kd.mmc.pdm.common.enums;

/**
 * 物料属性
 */
public enum MaterialAttrEnum {

    /* 外购 */
    PURCHASEDPART("purchased"),
    /* 虚拟 */
    PHANTOMPART("phantom");

    private final String value;

    MaterialAttrEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
