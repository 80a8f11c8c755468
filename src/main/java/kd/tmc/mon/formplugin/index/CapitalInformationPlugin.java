/*
 * Drives a capital-information card. It loads when new data is created and reloads whenever the
 * datasource or datarange field changes. getSumMoney totals account balances converted to the
 * organization's main currency and shows the total, in ten-thousands, on the summoney label. It
 * then hands the per-currency split to the inherited pie-chart helper and fills up to four
 * indicator rows from receivable drafts, pool balances and cash balances. A row moves up into a
 * free slot when an earlier indicator is absent. Clicking summoney opens the mon_accountmoney
 * report, filtered the same way the card computed its figures.
 */
package kd.tmc.mon.formplugin.index;

import java.math.BigDecimal;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.mon.business.query.AccountMoneyService;
import kd.tmc.mon.business.query.PoolMoneyService;
import kd.tmc.mon.common.helper.BaseDataHelper;
import kd.tmc.mon.common.helper.OrgHelper;

public class CapitalInformationPlugin extends CommonMethodsPlugin implements ClickListener {

    /**
     * Used only to log each currency's original and converted totals in sumMoney.
     */
    private static Log logger = LogFactory.getLog(CapitalInformationPlugin.class);
    /**
     * Localized card title, passed to the inherited chart and currency-conversion helpers.
     */
    private String cardName = ResManager.loadKDString("资金信息","CapitalInformationPlugin_0", "tmc-mon-formplugin");
    /**
     * Divisor for the ten-thousand display unit; all divisions use scale 2 with HALF_UP, so
     * 1234567 shows as 123.46.
     */
    private static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Without this registration, click() would never be raised for the total-balance label.
        addClickListeners("summoney");
        // Turns on timer-elapsed notifications through the form's show parameter.
        this.getView().getFormShowParameter().setListentimerElapsed(true);
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        // Populates the card once the model exists, because getSumMoney reads datasource and
        // datarange from it.
        super.afterCreateNewData(event);
        // *当他新增完 加载数据
        getSumMoney();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String itemKey = args.getProperty().getName();
        ChangeData[] changeSet = args.getChangeSet();
        // Only the first change entry is read, so the change set must hold at least one entry.
        Object newValue = changeSet[0].getNewValue();
        Object oldValue = changeSet[0].getOldValue();
        // Recalculates only for the two filter fields, and only when the new value is non-null and
        // is not the same object as the old value.
        if ((itemKey.equals("datasource") || itemKey.equals("datarange")) && newValue != null
                && newValue != oldValue) {
            getSumMoney();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        // The key is lowercased first, so the comparison with "summoney" ignores the control key's
        // case.
        String key = control.getKey().toLowerCase();
        if ("summoney".equals(key)) {
            showFormCapitalSumrpt();
        }
    }

    private void getSumMoney() {
        // A null organization list leaves every label as it was.
        List<Long> orgList = super.getOrgList();
        if (orgList == null) {
            return;
        }
        // The main currency comes from the current organization. An id that is null or 0 means it
        // is unset, so a tip is shown and nothing is computed.
        Long mainCurId = OrgHelper.getMainCurrency(TmcOrgDataHelper.getCurrentOrgId());
        if (mainCurId == null || "0".equals(String.valueOf(mainCurId))) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("请设置组织本位币种","CapitalInformationPlugin_1", "tmc-mon-formplugin"));
            return;
        }
        String datasource = (String) this.getModel().getValue("datasource");
        String datarange = (String) this.getModel().getValue("datarange");
        // Inner accounts are counted only when datarange equals "inneracct"; any other value,
        // including null, excludes them.
        boolean statInnerAcct = "inneracct".equals(datarange);
        // One timestamp is shared by the balance and pool queries, so both describe the same
        // moment.
        Date queryDate = new Date();
        // Account ids are resolved once and reused by the total and pool calculations.
        List<Long> acctIds = AccountMoneyService.getAcctIds(null, null, null, null, null, orgList, statInnerAcct);
        Map<String, Object> sumAmtMap = sumMoney(datasource, statInnerAcct, queryDate, mainCurId, orgList, acctIds);
        // Keys match those written in sumMoney; diffCurMoney is in the original currency and is
        // not converted.
        BigDecimal sumMoney = (BigDecimal) sumAmtMap.get("sumMoney");
        BigDecimal mainCurMoney = (BigDecimal) sumAmtMap.get("mainCurMoney");
        BigDecimal diffCurMoney = (BigDecimal) sumAmtMap.get("diffCurMoney");
        Long diffCur = (Long) sumAmtMap.get("diffCur");

        //*单位默认显示为万元
        BigDecimal sumValue = sumMoney.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_HALF_UP);

        // 总余额
        Label label = this.getView().getControl("summoney");
        // Label text is the currency sign followed by the formatted ten-thousand value.
        label.setText(String.format(super.getCurrencyName(mainCurId, "sign") + super.getNumberFormat(sumValue)));
        // 画图
        super.drawPiechart(mainCurId, mainCurMoney, diffCur, diffCurMoney, sumMoney, "capital", cardName);

        Label ticketnameLabel = this.getView().getControl("ticketname");
        Label ticketmoneyLabel = this.getView().getControl("ticketmoney");
        Label ticketcountLabel = this.getView().getControl("ticketcount");
        Label poolnameLabel = this.getView().getControl("poolname");
        Label countLabel = this.getView().getControl("count");
        Label moneyPoolLabel = this.getView().getControl("moneypool");
        Label cashAcctNameLabel = this.getView().getControl("cashacctname");
        Label cashAcctBalanceLabel = this.getView().getControl("cashacctbalance");

        //查询票据
        QFilter fcompanyidFilter = new QFilter("fcompanyid","in",orgList);
        // A null result means the draft conversion failed. The method returns before the labels
        // are cleared, so the previous indicators stay visible.
        Map<String, Object> dataMap = sumMoneyBill(fcompanyidFilter, mainCurId);
        if (dataMap == null) {
            return;
        }
        //计算各个指标值
        BigDecimal sumPoolMoney = sumPoolMoney(datasource, statInnerAcct, queryDate, mainCurId, orgList, acctIds);
        // May return null; every use below checks for that.
        BigDecimal sumCashAcct = sumCashAcctMoney(mainCurId);
        //清空上次加载显示的指标
        for (Label infoLabel : new Label[]{ticketnameLabel, ticketmoneyLabel, ticketcountLabel, countLabel,
                poolnameLabel, moneyPoolLabel, cashAcctNameLabel, cashAcctBalanceLabel}) {
            infoLabel.setText(null);
        }
        //显示票据信息
        if (!"0".equals(dataMap.get("sheets"))) {
            BigDecimal sumTicket = (BigDecimal) dataMap.get("sumMoney");

            //单位默认显示为万元
            sumTicket = sumTicket.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_HALF_UP);

            // 资金名称
            ticketnameLabel.setText(ResManager.loadKDString("票据资金(折算)","CapitalInformationPlugin_2", "tmc-mon-formplugin"));
            ticketcountLabel.setText(ResManager.loadKDString("票据张数(张)","CapitalInformationPlugin_3", "tmc-mon-formplugin"));
            // 资金余额
            ticketmoneyLabel.setText(getCurrencyName(mainCurId, "sign") + super.getNumberFormat(sumTicket));
            countLabel.setText(dataMap.get("sheets") + "");
            // Pool money is never null here because sumPoolMoney starts from ZERO.
            if (BigDecimal.ZERO.compareTo(sumPoolMoney) != 0) {
                poolnameLabel.setText(ResManager.loadKDString("资金池资金(折算)","CapitalInformationPlugin_4", "tmc-mon-formplugin"));
                sumPoolMoney = sumPoolMoney.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_HALF_UP);
                moneyPoolLabel.setText(String.format(getCurrencyName(mainCurId, "sign") + super.getNumberFormat(sumPoolMoney)));
                // Cash is shown only when non-null and non-zero.
                if (sumCashAcct != null && sumCashAcct.compareTo(BigDecimal.ZERO) != 0) {
                    cashAcctNameLabel.setText(ResManager.loadKDString("现金(折算)","CapitalInformationPlugin_5", "tmc-mon-formplugin"));
                    cashAcctBalanceLabel.setText(getCurrencyName(mainCurId, "sign") + super.getNumberFormat(sumCashAcct.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_HALF_UP)));
                }
            } else {
                if (sumCashAcct != null && sumCashAcct.compareTo(BigDecimal.ZERO) != 0) {
                    poolnameLabel.setText(ResManager.loadKDString("现金(折算)","CapitalInformationPlugin_5", "tmc-mon-formplugin"));
                    moneyPoolLabel.setText(getCurrencyName(mainCurId, "sign") + super.getNumberFormat(sumCashAcct.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_HALF_UP)));
                }
            }
        } else {//不显示票据信息
            // With sheets "0", the draft labels are reused for pool and cash.
            if (BigDecimal.ZERO.compareTo(sumPoolMoney) != 0) {
                ticketnameLabel.setText(ResManager.loadKDString("资金池(折算)","CapitalInformationPlugin_6", "tmc-mon-formplugin"));
                sumPoolMoney = sumPoolMoney.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_HALF_UP);
                ticketmoneyLabel.setText(String.format(getCurrencyName(mainCurId, "sign") + super.getNumberFormat(sumPoolMoney)));
                if (sumCashAcct != null && sumCashAcct.compareTo(BigDecimal.ZERO) != 0) {
                    ticketcountLabel.setText(ResManager.loadKDString("现金(折算)","CapitalInformationPlugin_5", "tmc-mon-formplugin"));
                    countLabel.setText(getCurrencyName(mainCurId, "sign") + super.getNumberFormat(sumCashAcct.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_HALF_UP)));
                }
            } else {
                if (sumCashAcct != null && sumCashAcct.compareTo(BigDecimal.ZERO) != 0) {
                    ticketnameLabel.setText(ResManager.loadKDString("现金(折算)","CapitalInformationPlugin_5", "tmc-mon-formplugin"));
                    ticketmoneyLabel.setText(getCurrencyName(mainCurId, "sign") + super.getNumberFormat(sumCashAcct.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_HALF_UP)));
                }
            }
        }
    }

    /**
     * 计算应收票据金额
     */
    private Map<String, Object> sumMoneyBill(QFilter orgFilter, Long aimCurrency) {

        // Returned when there are no rows; otherwise the conversion helper's map is returned.
        Map<String, Object> dataMap = new HashMap<>();
        //过滤条件
        String sql = "SELECT fid, fcurrencyid, famount FROM t_cdm_draftbill A \n"
                +"WHERE A.fdraftbillstatus in ('pledged','registered','collocated') AND A.fbillstatus = 'C' AND A.frptype = 'receivebill' AND " + orgFilter.toString();

        //查询从表
        List<Long> ids = new ArrayList<>(100);
        // The first pass only collects ids, so the number of primary keys needed is known before
        // objects are built.
        DB.query(DBRouteConst.TMC, sql, rs -> {
            while (rs.next()) {
                ids.add(rs.getLong("fid"));
            }
            return ids;
        });

        MainEntityType recBillEntityType = EntityMetadataCache.getDataEntityType("cdm_receivablebill");
        // Reserves one generated id per row. The second pass indexes this array by row position,
        // so both passes must return the same number of rows.
        long[] pkIds = DB.genLongIds(recBillEntityType.getAlias(), ids.size());
        //拼装DynamicObject列表
        List<DynamicObject> list = new ArrayList<>(100);
        // The second pass builds in-memory receivable-bill objects. The id property is then
        // overwritten with the draft's fid, and the currency is loaded row by row.
        DB.query(DBRouteConst.TMC, sql, rs -> {
            int index = 0;
            while (rs.next()) {
                long pkId = pkIds[index];
                DynamicObject receivableBill = new DynamicObject(recBillEntityType, pkId);
                receivableBill.set("id", rs.getLong("fid"));
                DynamicObject currency = BusinessDataServiceHelper.loadSingle(rs.getLong("fcurrencyid"), "bd_currency");
                receivableBill.set("currency", currency);
                receivableBill.set("amount", rs.getBigDecimal("famount"));
                list.add(receivableBill);
                index++;
            }
            return list;
        });

        DynamicObject[] receivableBills = list.toArray(new DynamicObject[]{});


        // No drafts yields sheets "0" and a zero sum, which getSumMoney treats as "show no draft
        // rows".
        if (receivableBills == null || receivableBills.length < 1) {
            dataMap.put("sheets", "0");
            dataMap.put("sumMoney", BigDecimal.ZERO);
            return dataMap;
        }
        // Converts every draft amount to the target currency through the inherited helper. A null
        // result is passed up unchanged.
        Map<String, Object> returnData = diffCurrencySumMoney(receivableBills, aimCurrency, Boolean.FALSE, cardName);
        if (returnData == null) {
            return null;
        }
        //组装详情
        returnData.put("sheets", receivableBills.length + "");
        return returnData;
    }


    /**
     * 显示资金信息表
     */
    private void showFormCapitalSumrpt() {
        // Opens the account balance report in a new main tab, carrying filters that mirror the
        // card's calculation.
        ReportShowParameter showParameter = new ReportShowParameter();
        showParameter.setFormId("mon_accountmoney");
        Map<String, Object> params = new HashMap<>();
        showParameter.setCustomParams(params);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The report currency is the current organization's main currency, the same one the card
        // uses.
        Long currencyId = OrgHelper.getMainCurrency(TmcOrgDataHelper.getCurrentOrgId());
        ReportQueryParam queryParam = new ReportQueryParam();
        FilterInfo filter = new FilterInfo();
        // 按币种折算
        filter.addFilterItem("calculatestyle", "currency");
        // 余额日期
        filter.addFilterItem("balancedate", new Date());
        // 本位币
        filter.addFilterItem("reportcurrency", currencyId);
        // 按组织
        filter.addFilterItem("filter_queryway", "org");
        // 组织
        filter.addFilterItem("filter_org", this.getOrgList());
        // 汇率 以当前登录公司为准
        filter.addFilterItem("exratetable", OrgHelper.getExrateTable(RequestContext.get().getOrgId()));
        // 单位
        filter.addFilterItem("filter_currencyunit", "10000");
        filter.addFilterItem("datasource", this.getModel().getValue("datasource"));
        // 是否统计内部账户
        boolean statsinneracct = "inneracct".equals(this.getModel().getValue("datarange"));
        filter.addFilterItem("statsinneracct", statsinneracct);
        queryParam.setFilter(filter);
        showParameter.setQueryParam(queryParam);
        // The page id is built from this view's page id with a fixed suffix.
        showParameter.setPageId(this.getView().getPageId() + "fromcapital");
        // 补充自定义参数
        showParameter.setCustomParam("frompage", "mon_capital_card");
        // 汇率表
        showParameter.setCustomParam("exratetable", OrgHelper.getExrateTable(RequestContext.get().getOrgId()));
        // Marks the report as opened by a linked query carrying the filter above.
        showParameter.setLinkQuery(true);
        this.getView().showForm(showParameter);
    }

    /**
     * 总资金 = 账户金额
     */
    private Map<String, Object> sumMoney(String datasource, boolean statInnerAcct, Date queryDate, Long mainCurId, List<Long> orgIds, List<Long> acctIds) {
        // 账户余额表
        DataSet balanceData = AccountMoneyService.queryBalanceData(datasource, queryDate, null, orgIds, acctIds);
        // 银行账户明细表
        DataSet detailDataSet = AccountMoneyService.getDetailDataSet(balanceData, mainCurId, queryDate);
        // 按币种折算=本位币的金额及原币金额数据
        Iterator<Row> iterator = detailDataSet.iterator();
        // Maps each currency id to {original-amount sum, report-amount sum}.
        Map<Long, BigDecimal[]> curAmtMap = new HashMap<>();
        while (iterator.hasNext()) {
            Row row = iterator.next();
            Long rowCurId = row.getLong("cur");
            BigDecimal rowAmt = row.getBigDecimal("amount");
            BigDecimal rowRptAmt = row.getBigDecimal("reportamt");
            BigDecimal[] curAmt = {BigDecimal.ZERO, BigDecimal.ZERO};
            // On the first row of a currency, the fresh array takes the row's values. Later rows
            // add into the stored array.
            if (curAmtMap.containsKey(rowCurId)) {
                curAmt = curAmtMap.get(rowCurId);
                curAmt[0] = curAmt[0].add(rowAmt);
                curAmt[1] = curAmt[1].add(rowRptAmt);
            } else {
                curAmt[0] = rowAmt;
                curAmt[1] = rowRptAmt;
            }
            curAmtMap.put(rowCurId, curAmt);
        }
        // 获取金额最大的非本位币的金额数据
        BigDecimal sumMoney = BigDecimal.ZERO;
        BigDecimal mainCurMoney = BigDecimal.ZERO;
        Long maxDiffCurId = 0L;
        BigDecimal maxDiffRptAmt = BigDecimal.ZERO;
        BigDecimal maxDiffSrcAmt = BigDecimal.ZERO;
        // Adds every currency's report amount to the total. The main currency is also kept
        // separately, and among other currencies only a strictly larger report amount replaces the
        // current maximum. Example: main 500; USD report 700 (original 100); EUR report 300
        // (original 40). Result: total 1500, main 500, diffCur USD, diffCurMoney 100. When no
        // other currency exceeds zero, diffCur stays 0 and diffCurMoney stays zero.
        for (Map.Entry<Long, BigDecimal[]> entry : curAmtMap.entrySet()) {
            Long curId = entry.getKey();
            BigDecimal[] amtValue = entry.getValue();
            BigDecimal srcAmt = amtValue[0];
            BigDecimal rptAmt = amtValue[1];
            logger.info("sumMoney(): curId={},srtAmt={},rptAmt={}", curId, srcAmt, rptAmt);
            sumMoney = sumMoney.add(rptAmt);
            if (Objects.equals(curId, mainCurId)) {
                mainCurMoney = mainCurMoney.add(rptAmt);
            } else {
                // 比较最大值
                if (maxDiffRptAmt.compareTo(rptAmt) < 0) {
                    maxDiffCurId = curId;
                    maxDiffRptAmt = rptAmt;
                    maxDiffSrcAmt = srcAmt;
                }
            }
        }
        // 返回结果map
        Map<String, Object> map = new HashMap<>(4);
        map.put("sumMoney", sumMoney);
        map.put("mainCurMoney", mainCurMoney);
        map.put("diffCurMoney", maxDiffSrcAmt);
        map.put("diffCur", maxDiffCurId);
        return map;
    }

    /**
     * 计算资金池资金
     */
    private BigDecimal sumPoolMoney(String datasource, boolean statInnerAcct, Date queryDate, Long bizCurId, List<Long> orgIds, List<Long> acctIds) {
        // 交易账户子账户分组
        Map<DynamicObject, Set<Long>> acctGroupMap = PoolMoneyService.queryAcctGroups(null, null, orgIds, statInnerAcct);

        // 查询主子账户余额数据
        Set<Long> groupAcctIds = acctGroupMap.keySet().stream().map(acctGroup -> acctGroup.getDynamicObject("accountbank").getLong("id")).collect(Collectors.toSet());
        Set<Long> subAcctIds = acctGroupMap.values().stream().collect(HashSet::new, AbstractCollection::addAll, AbstractCollection::addAll);
        // Main and sub balances are queried separately with the same datasource and date, then
        // combined below.
        DataSet groupBalance = PoolMoneyService.queryBalanceDataSet(datasource, queryDate, null, null, orgIds, new ArrayList<>(groupAcctIds));
        DataSet subAcctBalance = PoolMoneyService.queryBalanceDataSet(datasource, queryDate, null, null, orgIds, new ArrayList<>(subAcctIds));

        // 获取主子账户明细表
        DataSet groupDetail = PoolMoneyService.getDetailDataSet(groupBalance, groupAcctIds);
        DataSet subDetail = PoolMoneyService.getDetailDataSet(subAcctBalance, subAcctIds);

        // 获取子账户余额表
        DataSet acctAmtData = PoolMoneyService.getAcctGroupDataSet(true, acctGroupMap, groupDetail, subDetail);

        // 当前组织
        long orgId = RequestContext.get().getOrgId();

        // 获取数据并转换汇率得到最终数据
        Iterator<Row> iterator = acctAmtData.iterator();
        BigDecimal sumAmt = BigDecimal.ZERO;
        // Caches one rate per source currency, so each currency's rate is fetched only once per
        // call.
        Map<Long, BigDecimal> exRateMap = new HashMap<>();
        while (iterator.hasNext()) {
            Row row = iterator.next();
            Long rowCurId = row.getLong("cur");
            BigDecimal amt = row.getBigDecimal("amount");
            BigDecimal exRate;
            if (exRateMap.containsKey(rowCurId)) {
                exRate = exRateMap.get(rowCurId);
            } else {
                exRate = BaseDataHelper.getExchangeRate(rowCurId, bizCurId, orgId, queryDate);
                exRateMap.put(rowCurId, exRate);
            }
            // Sums amount times rate without rounding; rounding happens later, when getSumMoney
            // divides by ten thousand.
            sumAmt = sumAmt.add(amt.multiply(exRate));
        }
        return sumAmt;
    }

    /**
     * 计算现金账户资金
     */
    private BigDecimal sumCashAcctMoney(Long curId) {

        // Organizations the current user is authorized for under the given report and permission
        // item.
        List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), null, "cas_bankjournalformrpt", "47150e89000000ac");

        // 查询现金管理初始化
        QFilter[] initQFilters = new QFilter[]{new QFilter("id", "in", authOrgIds), new QFilter("isfinishinit", "=", Boolean.TRUE)};
        DynamicObjectCollection list = QueryServiceHelper.query("cas_cashmgtinit", "org.id,entrycash.cash_currency.id,entrycash.cash_balance", initQFilters);
        HashMap<Long, BigDecimal> balanceMap = new HashMap<>();
        Set<Long> orgIds = new HashSet<>();
        // Opening balances are summed per currency across all organizations. Each organization
        // with a row is remembered for the filter below.
        for (DynamicObject entryCash : list) {
            Long orgId = entryCash.getLong("org.id");
            Long eCur = entryCash.getLong("entrycash.cash_currency.id");
            BigDecimal eBalance = entryCash.getBigDecimal("entrycash.cash_balance");
            if (balanceMap.containsKey(eCur)) {
                BigDecimal tmpBalance = balanceMap.get(eCur) != null ? balanceMap.get(eCur) : BigDecimal.ZERO;
                eBalance = eBalance.add(tmpBalance);
            }
            orgIds.add(orgId);
            balanceMap.put(eCur, eBalance);
        }
        //只保留已完成初始化的有权限组织
        authOrgIds.retainAll(orgIds);

        // 查询现金账户日记账
        DynamicObjectCollection cashAccts = QueryServiceHelper.query("cas_accountcash", "id", new QFilter[]{new QFilter("org", "in", authOrgIds)});
        List<Long> cashAcctIds = cashAccts.stream().map(cashAcct -> cashAcct.getLong("id")).collect(Collectors.toList());
        QFilter[] qFilters = new QFilter[]{
                new QFilter("accountcash", "in", cashAcctIds),
                new QFilter("org", "in", authOrgIds)
        };
        DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(),
                "cas_cashjournal", "currency.id,debitamount,creditamount", qFilters, null);

        // 进行币种汇总
        if (dataSet != null) {
            // Per currency, the balance is opening + debits − credits. Example: opening 1000,
            // debits 300, credits 200 gives 1100. A currency found only in the journal starts from
            // zero.
            DataSet curSum = dataSet.groupBy(new String[]{"currency.id"}).sum("debitamount").sum("creditamount").finish();
            Iterator<Row> iterator = curSum.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Long rowCur = row.getLong("currency.id");
                BigDecimal rowDebitAmt = row.getBigDecimal("debitamount") == null ? BigDecimal.ZERO : row.getBigDecimal("debitamount");
                BigDecimal rowCreditAmt = row.getBigDecimal("creditamount") == null ? BigDecimal.ZERO : row.getBigDecimal("creditamount");
                BigDecimal balance = balanceMap.get(rowCur) == null ? BigDecimal.ZERO : balanceMap.get(rowCur);
                balance = balance.add(rowDebitAmt).subtract(rowCreditAmt);
                balanceMap.put(rowCur, balance);
            }
        }
        //转为本位币
        return super.diffCurrencyToMainCurrency(balanceMap, curId, cardName);
    }
}
