// Stands in for the treasury base module: org permissions. The platform's permissions are not here: every bank org
// (bos_org.fisbankroll) counts as permitted, and a function permission check passes.
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcOrgDataHelper {

    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String entity, String permItem) {
        return QueryServiceHelper.query("bos_org", "id", new QFilter[]{new QFilter("fisbankroll", "=", Boolean.TRUE)})
                .stream().map(o -> o.getLong("id")).collect(Collectors.toList());
    }

    public static Long getCurrentOrgId() {
        return RequestContext.get().getOrgId();
    }

    public static void checkFunctionPermission(String appId, long userId, long orgId, String entity, String permItem) {
    }
}
