/*
 * Backs a selection form that shows enabled company system views as one level of tree nodes and,
 * for the chosen node, filters the bill list to rows whose view is that node's id, or any enabled
 * view when the node carries no id. Row clicks look the clicked rows up in bos_org_structure and
 * add each org's name to the selected-items panel, and removals from that panel are passed back to
 * the bill list's selection. Clicking a tree node clears both the list selection and the panel, so
 * picks made under one node do not carry over to another.
 */
package kd.tmc.mon.formplugin.company;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ValueTextItem;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.BillList;
import kd.bos.list.F7SelectedList;
import kd.bos.list.events.F7SelectedListRemoveEvent;
import kd.bos.list.events.F7SelectedListRemoveListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.property.TmcTreeNodeProp;
import kd.tmc.fbp.common.property.TmcTreeNodeRefProp;
import kd.tmc.fbp.common.property.TmcTreeNodeTypeProp;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.tree.AbstractTmcTreeList;

public class CompanySysViewF7 extends AbstractTmcTreeList implements ClickListener, F7SelectedListRemoveListener, TreeNodeClickListener, TreeNodeCheckListener {

    /**
     * Node type given to every node loaded below; getTreeNodeTypeList returns it as the only type.
     */
    protected final static TmcTreeNodeTypeProp NODE_ROOT
            = new TmcTreeNodeTypeProp("name", TmcTreeNodeTypeProp.ROOT, TmcTreeNodeTypeProp.LeafMode.LEAF);
    protected final static TmcTreeNodeTypeProp NODE_END
            = new TmcTreeNodeTypeProp("0", NODE_ROOT, TmcTreeNodeTypeProp.LeafMode.REQUEST);
    public static final String F7SELECTEDLISTAP_NEW = "f7selectedlistap_new";

    /**
     * Wires this plugin to three controls: clicks on the bill list, single and bulk removals on
     * the selected-items panel, and checks and clicks on the tree.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //添加行点击事件
        BillList billList = this.getView().getControl("billlistap");
        billList.addClickListener(this);

        F7SelectedList f7SelectedList = getView().getControl(F7SELECTEDLISTAP_NEW);
        f7SelectedList.addF7SelectedListRemoveListener(this);
        f7SelectedList.addF7SelectedListRemoveAllListener(this);

        TreeView treeView = this.getView().getControl("treeview");
        treeView.addTreeNodeCheckListener(this);//树节点勾选事件
        treeView.addTreeNodeClickListener(this);

    }



    /**
     * Keeps the bill list selection in step with the panel. An empty event parameter clears every
     * selected row; otherwise the parameter's string form is handed to restoreSelection.
     */
    @SuppressWarnings("unused")
    public void RemoveClick(F7SelectedListRemoveEvent event){
        BillList billList = this.getView().getControl("billlistap");
        Object param = event.getParam();
        if (EmptyUtil.isEmpty(param)){
            billList.clearSelection();
        } else {
            billList.restoreSelection(param.toString());
        }
    }

    @Override
    public void treeNodeCheck(TreeNodeCheckEvent evt) {

    }


    /**
     * Clears both the list selection and the panel items so that picks made under the previous
     * node are dropped.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {

        BillList billList = this.getView().getControl("billlistap");
        billList.clearSelection();
        F7SelectedList f7SelectedList = getView().getControl(F7SELECTEDLISTAP_NEW);
        f7SelectedList.removeAllItems();

    }


    @Override
    protected void forceRefreshTree(boolean refresh) {
        this.getPageCache().put("", "true");
        // Moves the current node back to the root; the tree view is redrawn only when refresh is
        // true.
        this.getTreeModel().setCurrentNodeId(this.getTreeModel().getRoot().getId());
        if (refresh) {
            this.getTreeListView().refresh();
        }
    }

    @Override
    protected List<TmcTreeNodeTypeProp> getTreeNodeTypeList() {
        return Collections.singletonList(NODE_ROOT);
    }

    /**
     * Loads only enabled views, reading their id, name and number.
     */
    @Override
    protected List<TmcTreeNodeRefProp> loadTreeNodeList(TmcTreeNodeProp currNode) {
        TmcTreeNodeTypeProp nodeType = currNode.getNodeType();
        return loadTreeNodeList("id", "name", "number", nodeType,
                new QFilter[]{new QFilter("enable", QCP.equals, Boolean.TRUE)});
    }

    /**
     * Builds the select list from whichever fields are non-null. For id, name and number it is
     * "id,name,number", and the result is grouped by the same fields so that equal rows become one
     * node.
     */
    private List<TmcTreeNodeRefProp> loadTreeNodeList(String idField, String nameField, String numberField,
                                                      TmcTreeNodeTypeProp nodeType, QFilter[] qFilters) {
        List<TmcTreeNodeRefProp> modelList = new ArrayList<>(10);
        StringBuilder selectFieldStr = new StringBuilder(idField);
        List<String> groupByList = new ArrayList<>(Collections.singletonList(idField));
        if (nameField != null) {
            selectFieldStr.append(',');
            selectFieldStr.append(nameField);
            groupByList.add(nameField);
        }
        if (numberField != null) {
            selectFieldStr.append(',');
            selectFieldStr.append(numberField);
            groupByList.add(numberField);
        }
        // The last argument orders the rows by the id field.
        DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "fbd_companysysviewsch", selectFieldStr.toString(), qFilters, idField);
        DataSet result = ds.groupBy(groupByList.toArray(new String[0])).finish();
        for (Row row : result) {
            TmcTreeNodeRefProp refModel = new TmcTreeNodeRefProp();
            // A null name field falls back to the id as the node label. The node's primary key is
            // always the id.
            refModel.setNodeName(row.getString((nameField == null) ? idField : nameField));
            refModel.setNodeType(NODE_ROOT);
            refModel.setRefEntityPkValue(row.getString(idField));
            modelList.add(refModel);
        }
        return modelList;
    }

    /**
     * A node with a reference id limits the list to that one view; with no id it allows every
     * enabled view.
     */
    @Override
    protected QFilter getBillListFilter(TmcTreeNodeProp currNode) {

        Object refId = currNode.getRefEntityPkValue();
        QFilter filter;
        if (!EmptyUtil.isEmpty(refId)) {
            filter = new QFilter("view", QCP.in, Long.valueOf(refId.toString()));
        } else {
            List<Long> idList = new ArrayList<>(10);
            DynamicObjectCollection companysysviews = QueryServiceHelper.query("fbd_companysysviewsch", "id,number,name",
                    new QFilter[]{new QFilter("enable", QCP.equals, Boolean.TRUE)});
            // With no enabled views, a filter on a single fixed literal is returned instead of
            // building an in-list from an empty collection.
            if (EmptyUtil.isEmpty(companysysviews)) {
                return new QFilter("view", QCP.in,9999999);
            }
            for (DynamicObject companysysview : companysysviews) {
                idList.add(companysysview.getLong("id"));
            }
            filter = new QFilter("view", QCP.in, idList);
        }
        return filter;
    }

    @Override
    public void listRowClick(ListRowClickEvent event) {


        ListSelectedRowCollection rows = event.getListSelectedRowCollection();
        List<Object> pks = new ArrayList<>();
        // Rows with an empty primary key are skipped before the lookup.
        rows.stream().filter(o -> EmptyUtil.isNoEmpty(o.getPrimaryKeyValue())).forEach(v -> pks.add(v.getPrimaryKeyValue()));

        F7SelectedList f7SelectedList = this.getControl(F7SELECTEDLISTAP_NEW);
        List<ValueTextItem> items = new ArrayList<>(10);

        // Each structure row becomes a panel item whose value is the row id and whose text is the
        // org name.
        DynamicObjectCollection orgs = QueryServiceHelper.query("bos_org_structure","id,org,org.name,name",new QFilter[] { new QFilter("id", QCP.in, pks) });
        for (DynamicObject org : orgs){
            ValueTextItem item = new ValueTextItem(String.valueOf(org.getString("id")),org.getString("org.name"));
            items.add(item);
        }

        f7SelectedList.addItems(items);
    }
}
