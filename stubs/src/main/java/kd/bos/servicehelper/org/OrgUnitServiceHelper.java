// Stands in for the platform: org views, from the bos_org_structure records (org, view, parent).
package kd.bos.servicehelper.org;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class OrgUnitServiceHelper {

    /** The view's org without a parent, or null. */
    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        return structures(param.getOrgViewNumber()).stream().filter(s -> s.get("parent") == null)
                .findFirst().map(s -> new TreeNode(String.valueOf(s.getLong("org.id")))).orElse(null);
    }

    public static List<Long> getAllOrg(String viewNumber) {
        return structures(viewNumber).stream().map(s -> s.getLong("org.id")).collect(Collectors.toList());
    }

    private static List<DynamicObject> structures(String viewNumber) {
        QFilter viewFilter = new QFilter("view.number", "=", viewNumber);
        return Store.records("bos_org_structure").stream().filter(viewFilter::test).collect(Collectors.toList());
    }
}
