/*
 * Drives the company view F7 and the company view pick forms through the shared runner on the
 * sample data and checks the lines they show. The F7 test fires one chain of actions: pick a tree
 * node, select rows, switch node, select again, remove one picked org and then all. The `by`
 * helper cuts out the lines each action showed. The pick tests set the view field and check the
 * orgs filled in, or the tip shown for a view with no root.
 */
package kd.tmc.mon;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The company view F7 and the company view pick. */
class CompanyViewsTest extends Forms {
    /**
     * The two lines shown when both the list selection and the picked list are empty.
     */
    static final String CLEARED = "list billlistap selection = []", NONE_PICKED = "selected f7selectedlistap_new = []";

    @Test
    void companyViewF7ListsViewsTheirOrgsAndTheSelection() throws Exception {
        List<String> lines = run("mon_companyview_f7", "node:22", "rows:34,35", "node:21", "rows:32,33", "remove:32", "remove");
        has(lines, "tree node 21 = 资金组织视图", "tree node 22 = 核算组织视图", "tree node 24 = 空视图",
                "list billlistap row {id=31, name=集团总部, org=集团总部, view=21, parent=null}");
        // View 23 is never shown as a tree node.
        none(lines, "tree node 23");
        // the root node: the orgs of every enabled view
        has(lines.subList(0, lines.indexOf("> node:22")), "list billlistap filter view in (21,22,24)",
                "list billlistap row {id=35, name=行政中心, org=行政中心, view=22, parent=34}");
        has(by(lines, "node:22"), "list billlistap row {id=35, name=行政中心, org=行政中心, view=22, parent=34}");
        has(by(lines, "rows:34,35"), "selected f7selectedlistap_new = [34 集团总部, 35 行政中心]");
        // Switching to another view node clears both the list selection and the picked orgs from
        // the other view.
        has(by(lines, "node:21"), CLEARED, NONE_PICKED);
        has(by(lines, "rows:32,33"), "list billlistap selection = [32, 33]", "selected f7selectedlistap_new = [32 华东子公司, 33 香港子公司]");
        // Removing 32 from the picked list also unselects it in the list, so the two stay in step.
        has(by(lines, "remove:32"), "selected f7selectedlistap_new = [33 香港子公司]", "list billlistap selection = [33]");
        // A remove with no id empties the picked list and the list selection.
        has(by(lines, "remove"), NONE_PICKED, CLEARED);
    }

    @Test
    void companyViewPickFillsTheViewsOrgs() throws Exception {
        has(run("mon_companyview_pick", "set:viewmulbdfield=21"),
                "field companymulbdfield = [{fbasedataid=集团总部}, {fbasedataid=华东子公司}, {fbasedataid=香港子公司}]");
    }

    @Test
    void companyViewPickRefusesAViewWithoutRoot() throws Exception {
        // View 21 alone fills the field (see the test above), but adding view 24 makes the form
        // refuse the whole pick.
        List<String> lines = run("mon_companyview_pick", "set:viewmulbdfield=21,24");
        has(lines, "tip: 资金组织视图[empty01]配置异常，请检查");
        none(lines, "field companymulbdfield");
    }
}
