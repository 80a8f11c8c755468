/*
 * Checks the transaction plan edit form, its condition form and its list on the sample data. The
 * edit test offers bank orgs through the e_org F7. It closes the condition form with the JSON in
 * COND and expects that JSON in the hidden _real_TAG field and its exprTran text in the visible
 * field, and both are saved. A second run reopens the condition form and reads the show parameters
 * from the active view, so the formula passes back in. The save and enable tests run several
 * refused attempts in a row and compare every tip shown, in order.
 */
package kd.tmc.mon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.stub.FormView;

/** The transaction plan, its condition form and its list. */
class PlansTest extends Forms {
    /**
     * The JSON the condition form hands back on close; its exprTran is the text expected in the
     * visible condition field.
     */
    static final String COND = "{\"exprTran\":\"金额 > 100\"}";

    @Test
    void planEditOffersBankOrgsFillsConditionsAndSaves() throws Exception {
        List<String> lines = run("mon_transactionplan", "f7:e_org", "set:e_org=101", "click:amountconditon", "close:" + COND, "item:bar_save");
        // The first data line is the new plan as created, by the current org and in status C.
        assertTrue(all(lines, "form mon_transactionplan data").get(0).contains("createorg=集团总部, status=C,"));
        // Only orgs 100 to 102 are offered by the F7.
        assertEquals(List.of("100", "101", "102"), ids(lines, "f7 e_org row"));
        has(by(lines, "close:" + COND), "field amountconditon_real_TAG = " + COND, "field amountconditon = 金额 > 100");
        assertTrue(all(lines, "saved mon_transactionplan {").get(0).contains(
                "entryentity=[{e_org=华东子公司}], amountconditon=金额 > 100, sensitivecondition=, focusconditon=, amountconditon_real_TAG=" + COND));

        run("mon_transactionplan", "click:amountconditon", "close:" + COND, "click:amountconditon");
        // After the second click the active view is the reopened condition form, so its show
        // parameter holds what the plan passed in.
        FormShowParameter shown = FormView.active().getFormShowParameter();
        assertEquals("mon_condition", shown.getFormId());
        // With no data source set, the condition form filters bank journals; the next test sets
        // bankbalance and gets bei_transdetail.
        assertEquals("cas_bankjournal", shown.getCustomParam("entitynumber"));
        assertEquals(COND, shown.getCustomParam("formula"));
    }

    @Test
    void conditionFormHidesExpressionsAndFiltersTheEntityPassed() throws Exception {
        has(by(run("mon_transactionplan", "set:datasource=bankbalance", "click:focusconditon"), "click:focusconditon"),
                "form mon_condition opened", "visible false tabpageap_expression", "filtergrid ffiltergrid entity = bei_transdetail");
    }

    @Test
    void planSaveRefusesNoOrgNoConditionOrAnOrgTwice() throws Exception {
        // Three saves, each stopped by the next rule in turn: no org, then an org but no
        // condition, then condition 5 with org 101 set again via @1, which the tip reports as
        // 华东子公司 twice.
        List<String> lines = run("mon_transactionplan", "item:bar_save", "set:e_org=101", "item:bar_save",
                "set:questionconditon=5", "set:e_org=101@1", "item:bar_save");
        assertEquals(List.of("tip: 请至少录入一个适用的资金组织。", "tip: 请至少设置一个交易监控条件。", "tip: 请勿重复添加适用的资金组织:华东子公司"),
                all(lines, "tip: "));
        // No save succeeds, because each of the three is refused.
        none(lines, "saved");
    }

    @Test
    void planListEnablesAPlan() throws Exception {
        // The first line after enabling 903 is its save with enable=1; the list row is then
        // reloaded with the new value.
        List<String> lines = by(run("mon_transactionplan_list", "op:enable=903"), "op:enable=903");
        assertTrue(lines.get(0).startsWith("saved mon_transactionplan {id=903, name=总部监控方案, enable=1,"), lines.get(0));
        assertTrue(all(lines, "list billlistap row {id=903,").get(0).contains("enable=1,"));
    }

    @Test
    void planListRefusesNoRowSeveralRowsOrAnOrgOfAnotherEnabledPlan() throws Exception {
        // No row, then two rows, then 902, whose org 华东子公司 already belongs to the enabled plan
        // 华东监控方案.
        List<String> lines = run("mon_transactionplan_list", "op:enable", "op:enable=902,903", "op:enable=902");
        assertEquals(List.of("tip: 请选择您要处理的数据行!", "tip: 请选择单条数据进行处理!",
                "tip: 保存失败，相同资金组织不允许设置多个交易监控方案，资金组织[华东子公司[方案名称：华东监控方案]]已启用，请先删除或禁用。"), all(lines, "tip: "));
        none(lines, "saved");
    }
}
