package kd.tmc.mon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The account, capital and debt cards, on the sample of 2026-12 (today's date drives the rates, balances and cycles). */
class CardsTest extends Forms {
    // One bank org with base currency CNY: a CNY balance of 1 (10k) and a 2099 one, a EUR draft, EUR's only rate from 2099.
    static final String CARDS = "src/test/resources/cards.json";

    /**
     * The rates are shares of the 7 accounts: 4/7 = 57.14%, 2/7 = 28.57%, 1/7 = 14.29%.
     */
    @Test
    void accountCardCountsAccountsByCurrencyAndPool() throws Exception {
        // orgs 100-102; 207 closed and 209 (org 103) left out: CNY 201,202,203,208, USD 204,205, HKD 206
        has(run("mon_account_card"), "label summoney = 7", "chart piechartap = [人民币=4, 美元=2, 其他=1]",
                "label mainrate = 57.14%", "label notmainrate = 28.57%", "label otherrate = 14.29%",
                "label ticketname = 资金池账户数", "label ticketmoney = 3", // pool 201 with 202, 203
                "label ticketcount = 余额为零的非资金池账户数", "label count = 1"); // 205: newest balance 0
    }

    @Test
    void accountCardSummoneyShowsAccountSummary() throws Exception {
        // The second click's lines are checked, so a repeated click still opens the same form with
        // the same filter.
        has(by(run("mon_account_card", "click:summoney"), "click:summoney"), "show form am_acctsummaryrpt MainNewTabPage params {} filter "
                + "{filter_queryway=org, filter_company_id=[100, 101, 102], filter_status=normal,closing, filter_isincludefinorg=true}");
    }

    /**
     * Amounts are in 10k of base currency: 320+150+80 = 550 CNY, 10 USD x 7.20 = 72, 50 HKD x 0.92
     * = 46, total 668. Shares are 550/668 = 82.34% and 72/668 = 10.78%. Cash is 8 + 0.15 x 7.20 =
     * 9.08.
     */
    @Test
    void capitalCardTotalsBalancesDraftsPoolAndCash() throws Exception {
        // newest journal balances of the outer accounts: CNY 3.2m+1.5m+0.8m, USD 100k at 7.20 (not 7.10, not 9.99), HKD 500k at 0.92
        has(run("mon_capital_card"), "label summoney = ¥668.00", "chart piechartap = [人民币=550.00, 美元=72.00, 其他(折算)=46.00]",
                "label mainrate = 82.34%", "label nobussnessmoney = $10.00", "label notmainrate = 10.78%", "label other = ¥46.00",
                "label ticketname = 票据资金(折算)", "label ticketmoney = ¥37.20", "label count = 3", // drafts 301-303
                "label poolname = 资金池资金(折算)", "label moneypool = ¥230.00", // sub accounts 202, 203
                "label cashacctname = 现金(折算)", "label cashacctbalance = ¥9.08"); // CNY 80k + USD 1500 at 7.20
    }

    @Test
    void capitalCardSummoneyShowsAccountMoneyWithTheCardsFields() throws Exception {
        // The first click uses the card's defaults and the second the changed source and range.
        // Both must reach the opened form's filter.
        List<String> lines = run("mon_capital_card", "click:summoney", "set:datasource=bankbalance", "set:datarange=inneracct", "click:summoney");
        String shown = "show form mon_accountmoney MainNewTabPage params {exratetable=11, frompage=mon_capital_card} filter {calculatestyle=currency, "
                + "balancedate=D, reportcurrency=1, filter_queryway=org, filter_org=[100, 101, 102], exratetable=11, filter_currencyunit=10000, datasource=";
        // balancedate holds the run's date, so it is masked before comparing.
        assertEquals(List.of(shown + "cas, statsinneracct=false}", shown + "bankbalance, statsinneracct=true}"),
                all(lines, "show form").stream().map(l -> l.replaceAll("balancedate=[^,]+", "balancedate=D")).toList());
    }

    /**
     * In 10k: CNY (200-50)+30 = 180, USD 8 x 7.20 = 57.60, HKD 20 x 0.92 = 18.40, total 256. The
     * cost rate is (4+0.5+0.5)/100 = 5.00%.
     */
    @Test
    void debtCardTotalsLoansAndPayablesOfThreeYears() throws Exception {
        // CNY loan 601 (2m-0.5m) + payable 701 0.3m, USD loan 602 80k at 7.20, HKD payable 702 200k at 0.92; 604 and 703 too old
        has(run("mon_debt_card"), "label summoney = ¥256.00", "chart piechartap = [人民币=180.00, 美元=57.60, 其他(折算)=18.40]",
                "label ticketname = 待解付票据(折算)", "label ticketmoney = ¥48.40", "label count = 2",
                "label poolname = 融资成本率", "label moneypool =  5.00%"); // (40k interest + 5k linkgen + 5k audited hand fee) / 1m of 603
    }

    @Test
    void ratesAndBalancesAreTheLatestOnOrBeforeTodayAndAMissingRateStopsTheCard() throws Exception {
        List<String> lines = runOn(CARDS, "mon_capital_card");
        has(lines, "label summoney = ¥1.00", // CNY at ONE with no CNY rate; the 2099 balance not used
                "tip: 资金信息：币别欧元没有汇率，请维护汇率表。"); // the EUR draft: its 2099 rate not used
        // No ticket label at all: the missing EUR rate stops the card before the drafts are shown.
        none(lines, "label ticket");
    }

    @Test
    void capitalCardReloadsFromBankBalancesOrWithInnerAccounts() throws Exception {
        has(by(run("mon_capital_card", "set:datasource=bankbalance"), "set:datasource=bankbalance"), "label summoney = ¥634.00",
                "chart piechartap = [人民币=520.00, 美元=86.40, 其他(折算)=27.60]", "label moneypool = ¥210.00");
        // Adding inner account 208's 60 gives CNY 550+60 = 610 and a total of 668+60 = 728.
        has(by(run("mon_capital_card", "set:datarange=inneracct"), "set:datarange=inneracct"), "label summoney = ¥728.00",
                "chart piechartap = [人民币=610.00, 美元=72.00, 其他(折算)=46.00]"); // inner account 208: 600k
    }

    @Test
    void capitalCardReloadClearsThePoolAndCashOfTheLastLoad(@TempDir Path dir) throws Exception {
        // no bank balances of the pool's sub accounts 202, 203: the cash moves to the pool's place, the cash labels empty
        String noPool = Files.writeString(dir.resolve("p.json"), Files.readString(Path.of("stubs/sample.json"))
                .replace("\"accountbank\":{\"id\":202}", "\"accountbank\":{\"id\":207}")
                .replace("\"accountbank\":{\"id\":203}", "\"accountbank\":{\"id\":207}")).toString();
        List<String> lines = by(runOn(noPool, "mon_capital_card", "set:datasource=bankbalance"), "set:datasource=bankbalance");
        has(lines, "label poolname = 现金(折算)", "label moneypool = ¥9.08", "label cashacctbalance = null");
        // Exactly one cashacctname line, and it is null. The reload must clear the value of the
        // load on opening.
        assertEquals(List.of("label cashacctname = null"), all(lines, "label cashacctname"));
    }

    /**
     * Querycycle 1 gives 180+18.40 = 198.40. Querycycle 0 adds 35 CNY from 604 and 703:
     * 215+57.60+18.40 = 291.
     */
    @Test
    void debtCardQueryCycleAndCostRate() throws Exception {
        // the last year: no USD loan 602 and no closeout 603, so no cost rate
        has(by(run("mon_debt_card", "set:querycycle=1"), "set:querycycle=1"), "label summoney = ¥198.40",
                "chart piechartap = [人民币=180.00, 港币=18.40]", "label count = 2", "label poolname = null", "label moneypool = null");
        // any date: loan 604 and payable 703 too
        has(by(run("mon_debt_card", "set:querycycle=0"), "set:querycycle=0"), "label summoney = ¥291.00",
                "chart piechartap = [人民币=215.00, 美元=57.60, 其他(折算)=18.40]", "label ticketmoney = ¥53.40", "label count = 3",
                "label moneypool =  5.00%");
    }

    @Test
    void noBaseCurrencyOrNoPermittedOrgStopsEachCard(@TempDir Path dir) throws Exception {
        String json = Files.readString(Path.of(CARDS));
        // Dropping the org's base currency must stop each card before any label.
        String noBase = Files.writeString(dir.resolve("a.json"), json.replace("\"basecurrency\":{\"id\":1},", "")).toString();
        // With fisbankroll false the user has no permitted org, which also stops each card.
        String noOrg = Files.writeString(dir.resolve("b.json"), json.replace("\"fisbankroll\":true", "\"fisbankroll\":false")).toString();
        for (String card : List.of("mon_account_card", "mon_capital_card", "mon_debt_card")) {
            List<String> lines = runOn(noBase, card);
            has(lines, "tip: 请设置组织本位币种");
            none(lines, "label");
            lines = runOn(noOrg, card);
            has(lines, "tip: 您未拥有有权限的组织");
            none(lines, "label");
        }
    }
}
