/*
 * Builds a debt summary card. It runs when the form's data is first created and again whenever the
 * query cycle changes. getSumMoney reads the org list and main currency, then loads the loan
 * contract ids and the audited, registered payable bills once and passes them to the other
 * helpers. sumMoney totals outstanding loans plus those bills in the main currency for the total
 * label and pie chart. sumCdmBillMoney gives the bill count and amount, and getFinCostRate gives
 * interest and fees as a percentage of closed-out loan amounts. getSumMoney then picks which
 * labels show these values.
 */
package kd.tmc.mon.formplugin.index;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.mon.common.helper.BaseDataHelper;
import kd.tmc.mon.common.helper.OrgHelper;

public class DebtInformationPlugin extends CommonMethodsPlugin implements ClickListener {

    /**
     * Card title passed to the inherited pie chart and currency summing helpers; loaded through
     * ResManager so it follows the user's language.
     */
    private String cardName = ResManager.loadKDString("负债信息", "DebtInformationPlugin_0", "tmc-mon-formplugin");
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Turns on timer-elapsed events for this form through its show parameter.
        this.getView().getFormShowParameter().setListentimerElapsed(Boolean.TRUE);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Fills every label once as soon as the form has data, using the default query cycle
        // value.
        getSumMoney();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        Object newValue = changeSet[0].getNewValue();
        Object oldValue = changeSet[0].getOldValue();
        // Only the query cycle field triggers a reload. A null new value, or the same object as
        // the old value, leaves the card as it is.
        if (propName.equals("querycycle")) {
            if (newValue == null || newValue == oldValue) {
                return;
            }
            getSumMoney();
        }
    }

    /*
    查询周期
    */
    private Date getQueryCycle(){
        // Codes handled: "1" means the last year, "0" means no date limit, and any other value,
        // including null, means the last three years.
        String querycycle = (String)this.getModel().getValue("querycycle");
        Date beginDate = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        //近一年
        if("1".equals(querycycle)){
            calendar.add(Calendar.YEAR,-1);
            // Keeps year, month and day but sets the time to midnight. For example, on the 15th of
            // a month it gives the 15th of that month one year back at 00:00:00.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
            // Calendar.set with six fields does not clear milliseconds, so dividing and
            // multiplying by 1000 removes the leftover milliseconds from the current time.
            beginDate = new Date((calendar.getTimeInMillis() / 1000) * 1000);
        }
        //不限日期
        else if("0".equals(querycycle)){
            // A null begin date tells every caller to skip its bizdate filter.
            return beginDate;
        }
        //近三年
        else{
            calendar.add(Calendar.YEAR,-3);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
            beginDate = new Date((calendar.getTimeInMillis() / 1000) * 1000);
        }
        return beginDate;
    }

    /*
    获取负债情况，待解付票据信息
    */
    private void getSumMoney(){
        // 获取组织
        List<Long> orgList = this.getOrgList();
        // A null org list stops everything, so the labels keep whatever they showed before.
        if (orgList == null) {
            return;
        }
        Long mainCurId = OrgHelper.getMainCurrency(TmcOrgDataHelper.getCurrentOrgId());
        if (EmptyUtil.isEmpty(mainCurId)) {
            // Every amount is converted into this currency, so without one nothing is drawn.
            this.getView().showTipNotification(ResManager.loadKDString("请设置组织本位币种", "DebtInformationPlugin_4", "tmc-mon-formplugin"));
            return;
        }
        //查询周期
        Date beginDate = getQueryCycle();
        //借款合同
        QFilter orgFilter = new QFilter("org", "in", orgList);
        // Contracts are filtered by org only. The query cycle is applied later to the loan bills
        // drawn against these contracts, not to the contracts themselves.
        DynamicObjectCollection lcs = QueryServiceHelper.query("cfm_loancontractbill", "id", new QFilter[]{orgFilter});
        List<Long> lcIds = lcs.stream().map(lc -> lc.getLong("id")).collect(Collectors.toList());
        //付款票据
        List<QFilter> cdmFilters = new ArrayList<>();
        cdmFilters.add(new QFilter("company", "in", orgList));
        // Only audited, registered payable bills count. The same array is passed to both sumMoney
        // and sumCdmBillMoney, so the debt total and the pending bill figures always cover the
        // same bills.
        cdmFilters.add(new QFilter("draftbillstatus", "=", "registered"));
        cdmFilters.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        cdmFilters.add(new QFilter("rptype", "=", "paybill"));
        if(EmptyUtil.isNoEmpty(beginDate)){
            cdmFilters.add(new QFilter("bizdate", ">=", beginDate));
        }
        DynamicObject[] cdmPayBills = BusinessDataServiceHelper.load("cdm_payablebill", "id,currency,amount", cdmFilters.toArray(new QFilter[0]));
        //获取负债信息
        Map<String, Object> sumAmtMap = sumMoney(beginDate, orgList, mainCurId, lcIds, cdmPayBills);
        BigDecimal sumMoney = (BigDecimal)sumAmtMap.get("sumMoney");
        BigDecimal mainCurMoney = (BigDecimal)sumAmtMap.get("mainCurMoney");
        BigDecimal diffCurMoney = (BigDecimal)sumAmtMap.get("diffCurMoney");
        // When sumMoney finds no currencies, only "sumMoney" is in the map, so the other three
        // values read here are null.
        Long diffCur = (Long)sumAmtMap.get("diffCur");
        //负债信息，总余额
        Label label = this.getView().getControl("summoney");
        // Shown in units of ten thousand, rounded to 2 places. For example, 1,234,567 becomes
        // 123.46.
        BigDecimal sumMoneyValue = sumMoney.divide(TEN_THOUSAND, 2, RoundingMode.HALF_UP);
        label.setText(super.getCurrencyName(mainCurId,"sign") + super.getNumberFormat(sumMoneyValue));
        super.drawPiechart(mainCurId, mainCurMoney, diffCur, diffCurMoney, sumMoney, "debt", cardName);
        //待解付票据信息
        Map<String, Object> cdmAmtMap = sumCdmBillMoney(beginDate, orgList, mainCurId, cdmPayBills);
        if(cdmAmtMap == null){
            return;
        }
        Label ticketnameLabel = this.getView().getControl("ticketname");
        Label ticketcountLabel = this.getView().getControl("ticketcount");
        Label poolnameLabel = this.getView().getControl("poolname");
        Label ticketmoneyLabel = this.getView().getControl("ticketmoney");
        Label countLabel = this.getView().getControl("count");
        Label moneypoolLabel = this.getView().getControl("moneypool");
        //融资成本率
        BigDecimal finCostRate = getFinCostRate(beginDate, orgList, mainCurId, lcIds);
        // The bill count decides the layout. With bills, the ticket labels show the bills and the
        // pool labels show the cost rate.
        int sheets = (Integer)cdmAmtMap.get("sheets");
        if (sheets > 0){
            ticketnameLabel.setText(ResManager.loadKDString("待解付票据(折算)", "DebtInformationPlugin_5", "tmc-mon-formplugin"));
            ticketcountLabel.setText(ResManager.loadKDString("票据张数(张)", "DebtInformationPlugin_6", "tmc-mon-formplugin"));

            BigDecimal sumTicket = (BigDecimal)cdmAmtMap.get("sumMoney");
            // The bill total from the inherited helper is scaled the same way as the headline
            // total, to ten thousands with 2 decimals.
            ticketmoneyLabel.setText(super.getCurrencyName(mainCurId, "sign")+ super.getNumberFormat(sumTicket.divide(TEN_THOUSAND, 2, RoundingMode.HALF_UP)));

            String sheetsValue = String.valueOf(cdmAmtMap.get("sheets"));
            countLabel.setText(super.getNumberFormatAccount(new BigDecimal(sheetsValue)));
            if(finCostRate == null){
                return;
            }
            // A zero rate means no closed-out loans, or a zero converted loan amount, so the rate
            // labels are cleared instead of showing 0%.
            if(finCostRate.compareTo(BigDecimal.ZERO) == 0){
                poolnameLabel.setText(null);
                moneypoolLabel.setText(null);
            }
            else{
                poolnameLabel.setText(ResManager.loadKDString("融资成本率", "DebtInformationPlugin_1", "tmc-mon-formplugin"));
                String tip = ResManager.loadKDString("资金使用费/融资总额", "DebtInformationPlugin_2", "tmc-mon-formplugin");
                poolnameLabel.addTips(new Tips("text", null, new LocaleString(tip), false, null));
                // Prints the rate with a leading space and a percent sign, for example " 3.50%".
                moneypoolLabel.setText(String.format(ResManager.loadKDString(" %s", "DebtInformationPlugin_3", "tmc-mon-formplugin"), finCostRate) + "%");
            }
        }
        else{
            if(finCostRate == null){
                return;
            }
            // With no bills and a zero rate, all six labels are cleared and the card shows only
            // the debt total and chart.
            if(finCostRate.compareTo(BigDecimal.ZERO) == 0){
                ticketnameLabel.setText(null);
                ticketcountLabel.setText(null);
                poolnameLabel.setText(null);
                ticketmoneyLabel.setText(null);
                countLabel.setText(null);
                moneypoolLabel.setText(null);
            }
            else {
                // With no bills, the locals are pointed at the ticket labels, so the cost rate
                // appears where the bill data would go. The pool labels are left untouched.
                poolnameLabel = ticketnameLabel;
                moneypoolLabel = ticketmoneyLabel;
                poolnameLabel.setText(ResManager.loadKDString("融资成本率", "DebtInformationPlugin_1", "tmc-mon-formplugin"));
                String tip = ResManager.loadKDString("资金使用费/融资总额", "DebtInformationPlugin_2", "tmc-mon-formplugin");
                poolnameLabel.addTips(new Tips("text", null, new LocaleString(tip), false, null));
                moneypoolLabel.setText(String.format(ResManager.loadKDString(" %s", "DebtInformationPlugin_3", "tmc-mon-formplugin"), finCostRate) + "%");
            }
        }
    }

    /**
     * 计算总负债情况(折算为本位币)
     */
    private Map<String,Object> sumMoney(Date beginDate, List<Long> orgList, Long mainCurId, List<Long> lcIds, DynamicObject[] cdmPayBills){
        // Exchange rates are looked up for the org in the request context, which can differ from
        // the orgs in orgList.
        Long orgId = RequestContext.get().getOrgId();
        Set<Long> curIds = new HashSet<>();
        //借款情况
        Map<Long, BigDecimal> loanAmtMap = new HashMap<>();
        // Loan balances are skipped when the orgs have no contracts, so the total can still come
        // from payable bills alone.
        if(EmptyUtil.isNoEmpty(lcIds)){
            List<QFilter> qFilters = new ArrayList<>();
            qFilters.add(new QFilter("sourcebillid", "in", lcIds));
            // Only loan bills that are drawn or partly paid count as still owing. Closed-out ones
            // are handled separately by getFinCostRate.
            qFilters.add(new QFilter("drawtype", "in", new String[]{"drawed", "partpayment"}));
            if(EmptyUtil.isNoEmpty(beginDate)){
                qFilters.add(new QFilter("bizdate", ">=", beginDate));
            }
            DynamicObjectCollection loans = QueryServiceHelper.query("cfm_loanbill", "currency.id,amount,drawamount,repayamount", qFilters.toArray(new QFilter[0]));
            for (DynamicObject loan : loans) {
                Long curId = loan.getLong("currency.id");
                BigDecimal drawAmount = EmptyUtil.isEmpty(loan.getBigDecimal("drawamount")) ? BigDecimal.ZERO : loan.getBigDecimal("drawamount");
                BigDecimal repayamount = EmptyUtil.isEmpty(loan.getBigDecimal("repayamount")) ? BigDecimal.ZERO : loan.getBigDecimal("repayamount");
                BigDecimal curDebtAmt = loanAmtMap.containsKey(curId) ? loanAmtMap.get(curId) : BigDecimal.ZERO;
                // Outstanding balance per currency is drawn minus repaid, with null read as zero.
                // For example, draws of 1000 (200 repaid) and 500 (none repaid) in one currency
                // give 1300.
                curDebtAmt = drawAmount.subtract(repayamount).add(curDebtAmt);
                loanAmtMap.put(curId, curDebtAmt);
            }
            curIds.addAll(loanAmtMap.keySet());
        }

        //付款票据信息
        Map<Long, BigDecimal> cdmPayCurAmtMap = new HashMap<>();
        if (EmptyUtil.isNoEmpty(cdmPayBills)) {
            // Groups the payable bills by currency id and adds up their amounts, starting each
            // group from zero.
            cdmPayCurAmtMap = Arrays.stream(cdmPayBills).collect(
                    Collectors.groupingBy(c -> c.getDynamicObject("currency").getLong("id"),
                            Collectors.mapping(e -> e.getBigDecimal("amount"), Collectors.reducing(BigDecimal.ZERO, BigDecimal::add))));
            curIds.addAll(cdmPayCurAmtMap.keySet());
        }


        //算本位币总额
        if (EmptyUtil.isEmpty(curIds)) {
            // Early return with only the total key, because nothing is owed and no rates need
            // fetching.
            Map<String, Object> map = new HashMap<>(1);
            map.put("sumMoney", BigDecimal.ZERO);
            return map;
        }
        Map<Long, BigDecimal> curAmtMap = new HashMap<>(curIds.size());
        for (Long curId: curIds) {
            BigDecimal loanDebtAmt = loanAmtMap.containsKey(curId) ? loanAmtMap.get(curId) : BigDecimal.ZERO;
            BigDecimal cdmPayAmt = cdmPayCurAmtMap.containsKey(curId) ? cdmPayCurAmtMap.get(curId) : BigDecimal.ZERO;
            // Merges the loan and bill totals for each currency, using zero where a currency
            // appears on only one side.
            curAmtMap.put(curId, loanDebtAmt.add(cdmPayAmt));
        }

        BigDecimal sumMoney = BigDecimal.ZERO;
        BigDecimal mainCurMoney = BigDecimal.ZERO;
        Long maxDiffCurId = 0L;
        BigDecimal maxDiffRptAmt = BigDecimal.ZERO;
        BigDecimal maxDiffSrcAmt = BigDecimal.ZERO;

        // Rates convert each source currency into the main currency as of today, whatever the
        // query cycle is.
        Map<Long, BigDecimal> exRateMap = BaseDataHelper.getExchangeRate(new ArrayList<>(curIds),mainCurId,orgId,new Date());
        for (Map.Entry<Long, BigDecimal> curAmt : curAmtMap.entrySet()) {
            Long curId = curAmt.getKey();
            BigDecimal srcAmt = curAmt.getValue();
            BigDecimal exRate = exRateMap.get(curId);
            // For example, 100 in a currency with rate 7 adds 700 to the total.
            BigDecimal rptAmt = srcAmt.multiply(exRate);
            sumMoney = sumMoney.add(rptAmt);
            if (Objects.equals(curId, mainCurId)) {
                mainCurMoney = mainCurMoney.add(rptAmt);
                // Main currency amounts go into mainCurMoney and never compete for the largest
                // other currency.
                continue;
            }
            // Keeps the non-main currency with the largest converted amount. Because tracking
            // starts at 0L and zero, diffCur stays 0L if no other currency converts to more than
            // zero.
            if (maxDiffRptAmt.compareTo(rptAmt) < 0) {
                maxDiffCurId = curId;
                maxDiffRptAmt = rptAmt;
                maxDiffSrcAmt = srcAmt;
            }
        }

        Map<String, Object> map = new HashMap<>(4);
        map.put("sumMoney", sumMoney);
        map.put("mainCurMoney", mainCurMoney);
        // The chart gets that currency's unconverted amount, while selection was by converted
        // amount.
        map.put("diffCurMoney", maxDiffSrcAmt);
        map.put("diffCur", maxDiffCurId);
        return map;
    }

    /**
     * 计算待解付票据
     */
    private Map<String, Object> sumCdmBillMoney(Date beginDate, List<Long> orgList, Long mainCurId, DynamicObject[] cdmPayBills){
        // With no bills, it returns a zero count and total, so the caller takes the no-bills
        // layout without calling the inherited helper.
        if (EmptyUtil.isEmpty(cdmPayBills)) {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("sheets", 0);
            dataMap.put("sumMoney", BigDecimal.ZERO);
            return dataMap;
        }
        // The inherited helper returns a map with a "sumMoney" entry that the caller reads. A null
        // result here makes getSumMoney stop before touching any ticket or rate label.
        Map<String,Object> returnData = super.diffCurrencySumMoney(cdmPayBills,mainCurId, false, cardName);
        if(returnData == null){
            return null;
        }
        // The count is the number of bill objects loaded, not a sum of their amounts.
        returnData.put("sheets", cdmPayBills.length);
        return returnData;
    }


    /**
     * 融资成本率
     */
    private BigDecimal getFinCostRate(Date beginDate, List<Long> orgList, Long mainCurId, List<Long> lcIds) {
        // Without contracts there are no loan bills to measure, so the rate is zero and the caller
        // hides the rate labels.
        if (EmptyUtil.isEmpty(lcIds)) {
            return BigDecimal.ZERO;
        }
        Long orgId = RequestContext.get().getOrgId();
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("sourcebillid", "in", lcIds));
        // Only closed-out loan bills count toward the cost rate, filtered by bizdate when a cycle
        // is set.
        qFilters.add(new QFilter("drawtype", "=", "closeout"));
        if(EmptyUtil.isNoEmpty(beginDate)){
            qFilters.add(new QFilter("bizdate", ">=", beginDate));
        }
        DynamicObjectCollection loanbills = QueryServiceHelper.query("cfm_loanbill", "id,currency.id,amount,payinterestamount,sourcebillid", qFilters.toArray(new QFilter[0]));
        Set<Long> curIds = loanbills.stream().map(l -> l.getLong("currency.id")).collect(Collectors.toSet());
        //币种对应：借款金额、利息金额、借款单费用、借款合同费用
        Map<Long, BigDecimal[]> curAmtMap = new HashMap<>(curIds.size());
        //币种与借款合同id的对应
        Map<Long, List<Long>> curSrcIdMap = new HashMap<>(curIds.size());
        //币种与借款单id的对应
        Map<Long, List<Long>> curLoanIdMap = new HashMap<>(curIds.size());
        for (DynamicObject loanbill : loanbills) {
            Long id = loanbill.getLong("id");
            Long curId = loanbill.getLong("currency.id");
            Long srcId = loanbill.getLong("sourcebillid");
            BigDecimal amt = loanbill.getBigDecimal("amount");
            BigDecimal intAmt = loanbill.getBigDecimal("payinterestamount");
            // Each currency's array holds, in order: loan amount, interest paid, loan bill fees
            // and contract fees. The fee slots are filled in the next loop.
            BigDecimal[] amtArr = curAmtMap.containsKey(curId) ? curAmtMap.get(curId) : new BigDecimal[]{ BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            amtArr[0] = amtArr[0].add(amt);
            amtArr[1] = amtArr[1].add(intAmt);
            amtArr[2] = BigDecimal.ZERO;
            amtArr[3] = BigDecimal.ZERO;
            curAmtMap.put(curId, amtArr);
            List<Long> loanIds = curLoanIdMap.containsKey(curId) ? curLoanIdMap.get(curId) : new ArrayList<>();
            loanIds.add(id);
            curLoanIdMap.put(curId, loanIds);
            List<Long> srcIds = curSrcIdMap.containsKey(curId) ? curSrcIdMap.get(curId) : new ArrayList<>();
            // One contract id is added per loan bill, so a contract with several closed-out bills
            // in the same currency appears more than once in this list.
            srcIds.add(srcId);
            curSrcIdMap.put(curId, srcIds);
        }
        // An empty map means no closed-out loan bills matched, so the rate is zero.
        if (EmptyUtil.isEmpty(curAmtMap)) {
            return BigDecimal.ZERO;
        }
        for (Long curId : curIds) {
            List<Long> loanIds = curLoanIdMap.get(curId);
            List<Long> srcIds = curSrcIdMap.get(curId);
            // Fees are fetched twice per currency: once for fee bills linked to the loan bills and
            // once for those linked to the contracts.
            BigDecimal loanSumFee = getSumFee(loanIds);
            BigDecimal srcSumFee = getSumFee(srcIds);
            BigDecimal[] amtArr = curAmtMap.get(curId);
            amtArr[2] = loanSumFee;
            amtArr[3] = srcSumFee;
            curAmtMap.put(curId, amtArr);
        }
        Map<Long, BigDecimal> exRateMap = BaseDataHelper.getExchangeRate(new ArrayList<>(curIds),mainCurId,orgId,new Date());
        BigDecimal sumAmt = BigDecimal.ZERO;
        BigDecimal intFeeSumAmt = BigDecimal.ZERO;
        for (Map.Entry<Long, BigDecimal[]> entry : curAmtMap.entrySet()) {
            Long curId = entry.getKey();
            BigDecimal[] amtArr = entry.getValue();
            BigDecimal exRate = exRateMap.get(curId);
            BigDecimal exAmt = amtArr[0].multiply(exRate);
            BigDecimal exIntAmt = amtArr[1].multiply(exRate);
            BigDecimal exLoanFeeAmt = amtArr[2].multiply(exRate);
            BigDecimal exSrcFeeAmt = amtArr[3].multiply(exRate);
            sumAmt = sumAmt.add(exAmt);
            // Interest and both fee kinds, each converted by the currency rate, make up the
            // numerator. Only the loan amounts make up the denominator.
            intFeeSumAmt = intFeeSumAmt.add(exIntAmt).add(exLoanFeeAmt).add(exSrcFeeAmt);
        }
        // Stops a division by zero when the converted loan amounts add up to zero.
        if (BigDecimal.ZERO.compareTo(sumAmt) == 0) {
            return BigDecimal.ZERO;
        }
        // Percentage rounded to 2 places. For example, interest 30,000 plus fees 5,000 on loans of
        // 1,000,000 gives 35000 × 100 / 1000000 = 3.50.
        return intFeeSumAmt.multiply(HUNDRED).divide(sumAmt, 2, RoundingMode.HALF_UP);
    }

    /**
     * 根据ids 查询相应费用总额
     */
    private BigDecimal getSumFee(List<Long> ids){
        // An empty or null id list costs no query and adds zero.
        if(EmptyUtil.isEmpty(ids)){
            return BigDecimal.ZERO;
        }
        QFilter feeIdFilter = new QFilter("entry.srcbillid","in",ids);
        // A fee counts if it was generated from a link, whatever its status. It also counts if it
        // was entered by hand, batch input or a business patch and has status "C".
        QFilter feeSourceFilter = new QFilter("feesource", "=", "linkgen").or(new QFilter("billstatus", "=", "C").and(new QFilter("feesource", "in", Arrays.asList("hand", "batchinput", "bizpatch"))));
        DynamicObjectCollection feeBills = QueryServiceHelper.query("cfm_feebill", "id,entry.srcbillid,entry.feedetailamt,entry.excrate",new QFilter[]{feeIdFilter,feeSourceFilter});
        BigDecimal sumAmount = BigDecimal.ZERO;
        for (DynamicObject feeBill : feeBills) {
            BigDecimal exRate = feeBill.getBigDecimal("entry.excrate");
            BigDecimal feeAmt = feeBill.getBigDecimal("entry.feedetailamt");
            // Each row's fee amount is multiplied by its own entry rate. If that rate is empty,
            // the amount is added unconverted.
            BigDecimal exAmt = EmptyUtil.isEmpty(exRate) ? feeAmt : feeAmt.multiply(exRate);
            sumAmount = sumAmount.add(exAmt);
        }
        return sumAmount;
    }
}
