/*
 * Reacts to edits of the multi-select view field on a form. For each chosen view it finds the root
 * of that view's org tree, checks the current user's function permission on that root, and gathers
 * every org of the view. It then writes all gathered org ids into the companymulbdfield field in
 * one call. A view without a root stops the whole update and shows a tip.
 */
package kd.tmc.mon.formplugin.company;

import java.util.ArrayList;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 此类为业务回调，及时带出相对应组织视图下的组织
 */
public class CompanyViewF7CallBack extends AbstractBasePlugIn {

    /**
     * 当组织视图发生改变时 其下组织也发生改变
     */
    @Override
    @SuppressWarnings("rawtypes")
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String name = e.getProperty().getName();
        // Only the view field triggers this; changes to other fields just reach the superclass.
        if ("viewmulbdfield".equals(name)){
            ChangeData[] changeData =  e.getChangeSet();
            // Only the first change entry is read, and its new value is treated as the full
            // current set of chosen views.
            MulBasedataDynamicObjectCollection companyViews = (MulBasedataDynamicObjectCollection)changeData[0].getNewValue();
            List<Long> idList = new ArrayList<>(10);
            for (DynamicObject companyView : companyViews){
                String companyViewNum = companyView.getDynamicObject("fbasedataid").getString("number");
                // 根据组织视图编码 动态获取组织树的根节点
                String orgRootId = getOrgRootId(companyViewNum);
                // Returning here leaves companymulbdfield untouched, so org ids already gathered
                // from earlier views are dropped too.
                if (EmptyUtil.isEmpty(orgRootId)) {
                    this.getView().showTipNotification(ResManager.loadKDString("资金组织视图[%s]配置异常，请检查","CompanyViewF7CallBack_1","tmc-mon-formplugin",companyViewNum));
                    return;
                }
                String appId = this.getView().getFormShowParameter().getAppId();
                String entityName = this.getModel().getDataEntity().getDynamicObjectType().getName();
                long currUserId = RequestContext.get().getCurrUserId();
                //校验是否有此视图树根节点下的权限
                TmcOrgDataHelper.checkFunctionPermission(appId, currUserId, Long.parseLong(orgRootId), entityName, "47150e89000000ac");
                // Ids from views that overlap are appended as they come, so the list can hold
                // repeats.
                List<Long> allOrgIds = OrgUnitServiceHelper.getAllOrg(companyViewNum);
                idList.addAll(allOrgIds);
            }
            Object[] idArray = idList.toArray(new Object[0]);
            this.getModel().setValue("companymulbdfield",idArray);
        }
    }

    /**
     * 根据组织视图动态获取组织树的根节点Id
     */
    private static String getOrgRootId(String orgViewNumber) {

        OrgTreeParam param = new OrgTreeParam();
        param.setOrgViewNumber(orgViewNumber);
        TreeNode rootNode = OrgUnitServiceHelper.getTreeRootNodeById(param);

        // Null when the view has no root node, which the caller reports as a configuration tip.
        return rootNode != null ? rootNode.getId() : null;
    }
}
