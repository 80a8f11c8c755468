/*
 * Customizes the condition editor opened from the plan form: after the base setup it hides the
 * expression tab and, when an entity number is passed in, binds the filter grid to that entity.
 */
package kd.tmc.mon.formplugin.trade;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.ConditionEdit;
import kd.bos.form.control.FilterGrid;

/**
 * <p>交易方案的筛选编辑
 *
 */
public class MonConditionEdit extends ConditionEdit {
    @Override
    public void initialize() {
        super.initialize();
        this.getView().setVisible(Boolean.FALSE,new String[]{"tabpageap_expression"});//关闭条件表达式页签
        // MonPlanEdit.showForm passes either bei_transdetail or cas_bankjournal here, chosen by
        // the plan's datasource.
        String entityNumber = (String) this.getView().getFormShowParameter().getCustomParam("entitynumber");
        if(StringUtils.isNotBlank(entityNumber)) {
            FilterGrid filterGrid = this.getControl("ffiltergrid");
            filterGrid.setEntityNumber(entityNumber);
        }
    }
}
