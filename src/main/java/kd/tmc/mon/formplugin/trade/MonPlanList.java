/*
 * List plugin guarding the enable operation on monitoring plans. It requires exactly one selected
 * row, loads that plan, and collects the orgs of its entry rows. It then queries other enabled
 * mon_transactionplan records that share any of those orgs. Each clash adds an org name and plan
 * name pair, and if any exist one combined tip is shown and enabling is cancelled.
 */
package kd.tmc.mon.formplugin.trade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * <p>业务描述：交易监控方案列表
 *
 */
public class MonPlanList extends AbstractListPlugin {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // Only enable runs the uniqueness check; every other operation proceeds untouched.
        if(StringUtils.equals(operateKey,"enable")){
            this.checkUnique(args);
        }
    }

    /**
     * 校验所选方案的资金组织是否已存在其他启用的交易监控方案
     */
    private void checkUnique(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        // Requiring exactly one selection before loading keeps the get(0) below valid and limits
        // the check to one plan.
        if (listSelectedData.size() <= 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择您要处理的数据行!",
                    "MonPlanList_0", "tmc-mon-formplugin"));
            args.setCancel(true);
            return;
        }
        if (listSelectedData.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择单条数据进行处理!",
                    "MonPlanList_1", "tmc-mon-formplugin"));
            args.setCancel(true);
            return;
        }
        BillList billList = this.getControl("billlistap");
        ListSelectedRow listSelectedRow = listSelectedData.get(0);
        // Loads the full plan by primary key so its entry rows and their orgs are available.
        DynamicObject transactionPlan = BusinessDataServiceHelper.loadSingle(listSelectedRow.getPrimaryKeyValue(), billList.getEntityId());
        DynamicObjectCollection col = transactionPlan.getDynamicObjectCollection("entryentity");
        List<Object> orgIds = new ArrayList<>();//用于描述过滤.
        List<DynamicObject> orgs = new ArrayList<>();//用于描述过滤.
        // Blank org rows are skipped; orgIds feeds the query while orgs keeps the objects for
        // their names.
        for (DynamicObject entry : col) {
            if(entry.getDynamicObject("e_org") != null) {
                Object pkValue = entry.getDynamicObject("e_org").getPkValue();
                orgIds.add(pkValue);
                orgs.add(entry.getDynamicObject("e_org"));
            }
        }

        // The three filters are combined: shares an org with this plan, is not this plan, and is
        // enabled.
        QFilter qFilter = new QFilter("entryentity.e_org", "in", orgIds.toArray());//组织in
        QFilter idFilter = new QFilter("id", "!=", transactionPlan.getPkValue());//当前记录排除
        QFilter enableFilter = new QFilter("enable", "=", "1");//已启用
        DynamicObject[] repeatPlans = BusinessDataServiceHelper.load("mon_transactionplan", "id,name,entryentity,entryentity.e_org", new QFilter[]{qFilter, idFilter, enableFilter});
        List<String> repeatOrgNames = new ArrayList<>();//重复的录入组织名称
        List<String> repeatPlanNames = new ArrayList<>();//重复组织对应的方案名称

        // A plan matches on any shared org, but its loaded entries hold all its orgs, so each is
        // compared again; for example if this plan has X and plan B has X and Y, only the pair (X,
        // B) is recorded.
        for (DynamicObject plan : repeatPlans) {
            DynamicObjectCollection entrys = plan.getDynamicObjectCollection("entryentity");
            String name = plan.getString("name");//方案的名称
            for (DynamicObject entry : entrys) {
                if(entry.getDynamicObject("e_org") != null) {
                    Object pkValue = entry.getDynamicObject("e_org").getPkValue();
                    for (DynamicObject org : orgs) {
                        Object orgId = org.getPkValue();
                        // Ids are compared as strings so keys of different boxed types still
                        // match.
                        if (orgId.toString().equals(pkValue.toString())) {
                            repeatOrgNames.add(org.getString("name"));
                            repeatPlanNames.add(name);
                        }
                    }
                }
            }
        }

        // The two lists stay index-aligned because every match appends to both together.
        if (repeatOrgNames.size() > 0) {
            StringBuilder joinSb = new StringBuilder();
            String planNamePrefix = ResManager.loadKDString("[方案名称：", "MonPlanList_2", "tmc-mon-formplugin");
            String planNameSuffix = "],";
            for (int i = 0; i < repeatOrgNames.size(); i++) {
                joinSb.append(repeatOrgNames.get(i)).append(planNamePrefix).append(repeatPlanNames.get(i)).append(planNameSuffix);
            }
            String join = joinSb.toString();
            // Drops the trailing comma of the last "]," so the text reads like X[plan-name-prefix
            // B],Y[plan-name-prefix C].
            join = join.substring(0,join.length()-1);
            String tipNotification = String.format(ResManager.loadKDString("保存失败，相同资金组织不允许设置多个交易监控方案，资金组织[%1$s]已启用，请先删除或禁用。",
                    "MonPlanList_3", "tmc-mon-formplugin"), join);
            this.getView().showTipNotification(tipNotification, 10000);
            // Cancelling here stops the enable for the selected plan.
            args.setCancel(true);
        }
    }
}
