/*
 * Stand-in for the host platform: the org structure, read from saved "bos_org_structure" records
 * that each hold a "view", an "org" and its "parent" org, all as Long ids.
 */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OrgUnitServiceHelper {

    private static final String STRUCTURE = "bos_org_structure";

    /**
     * Every org of the view; the flag is not used by this stand-in.
     */
    public static List<Long> getAllOrgByViewId(long viewId, boolean flag) {
        Set<Long> orgs = new LinkedHashSet<>();
        for (DynamicObject structure : SaveServiceHelper.find(STRUCTURE, new QFilter("view", "=", viewId))) {
            orgs.add(structure.getLong("org"));
        }
        return new ArrayList<>(orgs);
    }

    /**
     * Every org under the given ones in the view, with the given ones when includeSelf is set.
     */
    public static List<Long> getAllSubordinateOrgs(long viewId, List<Long> orgIds, boolean includeSelf) {
        List<DynamicObject> structures = SaveServiceHelper.find(STRUCTURE, new QFilter("view", "=", viewId));
        Set<Long> orgs = new LinkedHashSet<>(orgIds);
        List<Long> parents = new ArrayList<>(orgIds);
        for (int i = 0; i < parents.size(); i++) {
            for (DynamicObject structure : structures) {
                Long org = structure.getLong("org");
                if (structure.getLong("parent") == parents.get(i) && orgs.add(org)) {
                    parents.add(org);
                }
            }
        }
        if (!includeSelf) {
            orgs.removeAll(orgIds);
        }
        return new ArrayList<>(orgs);
    }
}
