// Stands in for the treasury base module: a list plug-in with a tree; a node's records filter the bill list billlistap.
package kd.tmc.fbp.formplugin.tree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Screen;
import kd.tmc.fbp.common.property.TmcTreeNodeProp;
import kd.tmc.fbp.common.property.TmcTreeNodeRefProp;
import kd.tmc.fbp.common.property.TmcTreeNodeTypeProp;

public abstract class AbstractTmcTreeList extends AbstractListPlugin {
    private static final String ROOT_ID = "root";
    private final Map<String, TmcTreeNodeProp> nodes = new HashMap<>();
    private String currentNodeId = ROOT_ID;

    protected abstract List<TmcTreeNodeTypeProp> getTreeNodeTypeList();

    protected abstract List<TmcTreeNodeRefProp> loadTreeNodeList(TmcTreeNodeProp currNode);

    protected abstract QFilter getBillListFilter(TmcTreeNodeProp currNode);

    protected void forceRefreshTree(boolean refresh) {
        getTreeModel().setCurrentNodeId(ROOT_ID);
        if (refresh) {
            getTreeListView().refresh();
        }
    }

    /** Loads the root's nodes, then the bill list of the current node. */
    @Override
    public void initialize() {
        super.initialize();
        TmcTreeNodeProp root = new TmcTreeNodeProp();
        root.setNodeType(TmcTreeNodeTypeProp.ROOT);
        nodes.put(ROOT_ID, root);
        for (TmcTreeNodeRefProp node : loadTreeNodeList(root)) {
            nodes.put(String.valueOf(node.getRefEntityPkValue()), node);
            Screen.show("tree node " + node.getRefEntityPkValue() + " = " + node.getNodeName());
        }
        forceRefreshTree(true);
    }

    public void clickNode(String nodeId) {
        getTreeModel().setCurrentNodeId(nodeId);
        getTreeListView().refresh();
    }

    public TreeModel getTreeModel() {
        return new TreeModel();
    }

    public TreeListView getTreeListView() {
        return new TreeListView();
    }

    public class TreeModel {
        public void setCurrentNodeId(Object nodeId) {
            currentNodeId = String.valueOf(nodeId);
        }

        public TreeNode getRoot() {
            return new TreeNode(ROOT_ID);
        }
    }

    public class TreeListView {
        public void refresh() {
            BillList billList = getControl("billlistap");
            billList.setFilter(getBillListFilter(nodes.get(currentNodeId)));
            billList.load();
        }
    }
}
