/*
 * Form plugin for a transaction monitoring plan. New plans get the context user's current org as
 * createorg and start in audited status. Clicking one of three condition fields opens the
 * mon_condition editor as a modal. It passes the stored formula from the field's _real_TAG
 * companion and an entity number chosen by datasource. The close callback, keyed by that same
 * field name as action id, writes the returned JSON to _real_TAG and its translated text into the
 * visible field. Saving requires at least one org row, at least one condition and no repeated org,
 * and the org picker is limited to authorized orgs flagged fisbankroll.
 */
package kd.tmc.mon.formplugin.trade;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.mon.common.helper.MonHelper;

/**
 * <p>监控交易方案编辑器
 *
 */
public class MonPlanEdit extends AbstractBasePlugIn {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registered with the listeners so the filter is applied each time the entry-row org
        // picker opens.
        this.filterOrgF7();//过滤资金组织F7
        // These keys must match the lists in click and closedCallBack; a key listened to here but
        // missing there opens or receives nothing.
        this.addClickListeners(new String[]{"amountconditon","sensitivecondition","focusconditon"});
    }
    
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //取当前用户对应的当前组织。
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The org comes from the request context, so the creating org is whatever org the user is
        // working in when the plan is created.
        long orgId = RequestContext.get().getOrgId();
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        dataEntity.set("createorg", org);
        //初始化时单据的状态为已审核
        dataEntity.set("status",BillStatusEnum.AUDIT.getValue());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Only these three condition fields open the editor; questionconditon is not among them.
        List<String> lst = new ArrayList<>(3);
        lst.add("amountconditon");
        lst.add("sensitivecondition");
        lst.add("focusconditon");
        if(lst.contains(key)){
            //打开筛选页面
            this.showForm(key);
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        // Save checks run in order (org presence, any condition set, org uniqueness); the first
        // failure cancels the save and returns, so only one tip is shown.
        if("bar_save".equals(itemKey)){
            IDataModel model = this.getModel();
            DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
            boolean flag = false;
            // Rows whose org is empty don't count, so three blank rows still fail this check.
            for (DynamicObject entry : entryEntity) {
                DynamicObject org = entry.getDynamicObject("e_org");
                if(org!=null) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                this.getView().showTipNotification(ResManager.loadKDString("请至少录入一个适用的资金组织。",
                        "MonPlanEdit_0", "tmc-mon-formplugin"), 2000);
                evt.setCancel(true);
                return;
            }

            //检验是否录入表达式
            Object amountconditon = model.getValue("amountconditon");//金额条件
            Object sensitivecondition = model.getValue("sensitivecondition");//敏感条件
            Object focusconditon = model.getValue("focusconditon");//专项关注条件
            Object questionconditon = model.getValue("questionconditon");//笔数条件
            // A plan passes if any of the three text conditions is non-empty or the count
            // condition is nonzero; for example all three blank with a count of 5 passes.
            if(StringUtils.isEmpty(amountconditon.toString()) &&
                    StringUtils.isEmpty(sensitivecondition.toString()) &&
                    StringUtils.isEmpty(focusconditon.toString()) &&
                    (int)questionconditon==0){
                this.getView().showTipNotification(ResManager.loadKDString("请至少设置一个交易监控条件。",
                        "MonPlanEdit_1", "tmc-mon-formplugin"), 2000);
                evt.setCancel(true);
                return;
            }
            
            // HashSet.add returns false on an id's second appearance, so the tip names the first
            // repeated org met in row order.
            Set<Long> orgSet = new HashSet<>();
            for (DynamicObject entry : entryEntity) {
                DynamicObject org = entry.getDynamicObject("e_org");
                if (org != null) {
                    Long pkValue = (Long) org.getPkValue();
                    if (!orgSet.add(pkValue)) {
                        this.getView().showTipNotification(new StringBuilder(ResManager.loadKDString("请勿重复添加适用的资金组织:",
                                "MonPlanEdit_2", "tmc-mon-formplugin")).append(org.getString("name")).toString(),3000);
                        evt.setCancel(true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 打开筛选条件设置界面
     */
    private void showForm(String condition){
        FormShowParameter formShowParameter = new FormShowParameter();
        // The _real_TAG field keeps the serialized condition while the visible field keeps only
        // its description, so the editor is reopened from the serialized form.
        String formula = (String)this.getModel().getValue(condition +"_real_TAG");//公式
        formShowParameter.setFormId("mon_condition");
        // The field key becomes the action id, which closedCallBack uses to decide which field
        // receives the result.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, condition));
        Object datasource = this.getModel().getValue("datasource");//获取方案的数据源
        //根据数据源把过滤条件设置下去
        if("bankbalance".equals(datasource)){
            formShowParameter.setCustomParam("entitynumber","bei_transdetail");
        }else{
            formShowParameter.setCustomParam("entitynumber","cas_bankjournal");
        }
        formShowParameter.setCustomParam("formula", formula);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        List<String> lst = new ArrayList<>(3);
        lst.add("amountconditon");
        lst.add("sensitivecondition");
        lst.add("focusconditon");
        // Null return data means the editor closed without a result, so both fields keep their old
        // values.
        if(returnData != null && lst.contains(actionId)){
            this.receiveExpressionSet(e,actionId);//接收设置的筛选条件
        }
    }

    /**
     * 过滤组织F7
     */
    private void filterOrgF7(){
        BasedataEdit orgF7 = this.getControl("e_org");
        orgF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            // The filter is rebuilt at each open, so authorization is recomputed with the current
            // user, app and entity.
            ListShowParameter listShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            String appId = this.getView().getFormShowParameter().getAppId();
            List<Long> orgIdCollection = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
            QFilter fisbankrollQf = new QFilter("fisbankroll", "=",Boolean.TRUE);
            QFilter qFilter = new QFilter("id", "in", orgIdCollection.toArray());
            // The combined filter keeps only orgs that are in the authorized list and also marked
            // fisbankroll.
            listShowParameter.getListFilterParameter().setFilter(qFilter.and(fisbankrollQf));
        });
    }

    /**
     * 接收设置的筛选条件
     */
    private void receiveExpressionSet(ClosedCallBackEvent e,String fieldName){
        if(MonHelper.isNotEmpty(e.getReturnData())){
            String str = (String) e.getReturnData();
            // The JSON is parsed only to read its translated expression text for display.
            CRCondition filterObj = (CRCondition)SerializationUtils.fromJsonString(str, CRCondition.class);
            // The raw JSON is stored before the description is worked out, so it is kept even when
            // the description ends up empty or shortened.
            this.getModel().setValue(fieldName+"_real_TAG", str);
            // When getExprTran is blank after trimming, the description stays empty and the
            // visible field is cleared.
            String desp = "";
            if(StringUtils.isNotEmpty(filterObj.getExprTran().trim())){
                desp = filterObj.getExprTran();
            }
            //超过长度，截取。
            if(desp.length()>1000){
                desp = desp.substring(0,999);
            }
            this.getModel().setValue(fieldName,desp);
        }
    }
}
