/*
 * Reads a single field of an org record by id, used for the org's base currency and its
 * exchange-rate table.
 */
package kd.tmc.mon.common.helper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织工具
 */
public class OrgHelper {

    /**
     * 组织本位币ID，无则为null
     */
    public static Long getMainCurrency(Long orgId) {
        return getOrgField(orgId, "basecurrency");
    }

    /**
     * 组织汇率表ID
     */
    public static Long getExrateTable(Long orgId) {
        return getOrgField(orgId, "exratetable");
    }

    private static Long getOrgField(Long orgId, String field) {
        DynamicObjectCollection orgs = QueryServiceHelper.query("bos_org", field, new QFilter[]{new QFilter("id", "=", orgId)});
        // Both a missing org row and a zero field value give null, so callers see null rather than
        // 0.
        return orgs.isEmpty() || orgs.get(0).getLong(field) == 0 ? null : orgs.get(0).getLong(field);
    }
}
