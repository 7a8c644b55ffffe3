/*
 * Stand-in for the host platform: BOM validation of base data. A material requires an auxiliary
 * property when its own "isuseauxpty" flag is set.
 */
package kd.bd.sbd.business.pdm.service;

import kd.bos.dataentity.entity.DynamicObject;

public class MFTBomValidateBusiness {

    public static boolean isAuxpMustInput(DynamicObject material, DynamicObject type, DynamicObject org) {
        return material != null && material.getBoolean("isuseauxpty");
    }
}
