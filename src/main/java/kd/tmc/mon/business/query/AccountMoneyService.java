/*
 * Lists the bank accounts of the given orgs, reads each account's latest balance per currency up
 * to a date, and converts those balances into a main currency. getAcctIds picks the account ids,
 * queryBalanceData keeps the newest balance row for each account and currency pair, and
 * getDetailDataSet multiplies each amount by a rate that BaseDataHelper looks up once per
 * currency. Conversion uses the org of the current request, not the orgIds passed to the queries.
 */
package kd.tmc.mon.business.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMetaFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.mon.common.helper.BaseDataHelper;

/**
 * 账户资金查询
 */
public class AccountMoneyService {

    /**
     * 组织下正常、销户中的银行账户ID，内部账户仅在统计内部账户时包含
     */
    public static List<Long> getAcctIds(List<Long> acctIds, List<Long> curIds, List<Long> bankIds, List<Long> acctPropIds,
            List<String> acctTypes, List<Long> orgIds, boolean statInnerAcct) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("company", "in", orgIds));
        filters.add(new QFilter("acctstatus", "in", new String[]{"normal", "closing"}));
        // A null argument leaves that field unfiltered, while a non-null list always adds an "in"
        // filter.
        if (acctIds != null) filters.add(new QFilter("id", "in", acctIds));
        if (curIds != null) filters.add(new QFilter("defaultcurrency", "in", curIds));
        if (bankIds != null) filters.add(new QFilter("bank", "in", bankIds));
        if (acctPropIds != null) filters.add(new QFilter("acctproperty", "in", acctPropIds));
        if (acctTypes != null) filters.add(new QFilter("accttype", "in", acctTypes));
        // Inner accounts are dropped only when statInnerAcct is false; otherwise both kinds are
        // returned.
        if (!statInnerAcct) filters.add(new QFilter("isinneracct", "!=", true));
        return QueryServiceHelper.query("bd_accountbanks", "id", filters.toArray(new QFilter[0])).stream()
                .map(acct -> acct.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 各账户各币别截至查询日的最新余额(acct, cur, amount)，数据源为银行余额或日记账余额
     */
    public static DataSet queryBalanceData(String datasource, Date queryDate, List<Long> curIds, List<Long> orgIds,
            List<Long> acctIds) {
        // Any datasource other than "bankbalance" reads journal balances from cas_accountbalance,
        // whose org, account and date fields are named org, bankaccount and bookdate instead of
        // company, accountbank and bizdate.
        boolean bank = "bankbalance".equals(datasource);
        String acct = bank ? "accountbank" : "bankaccount";
        String date = bank ? "bizdate" : "bookdate";
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter(bank ? "company" : "org", "in", orgIds));
        // Unlike curIds, acctIds has no null check and is always applied as a filter.
        filters.add(new QFilter(acct, "in", acctIds));
        filters.add(new QFilter(date, "<=", queryDate));
        if (curIds != null) filters.add(new QFilter("currency", "in", curIds));
        // Rows are keyed "acct_cur", so account 5 in currency 2 gives "5_2"; on a repeated key the
        // merge keeps the row with the later date, and on equal dates it keeps the row met later.
        Map<String, DynamicObject> latest = QueryServiceHelper.query(bank ? "bei_bankbalance" : "cas_accountbalance",
                acct + ",currency,amount," + date, filters.toArray(new QFilter[0])).stream()
                .collect(Collectors.toMap(row -> row.getLong(acct) + "_" + row.getLong("currency"), row -> row,
                        (a, b) -> a.getDate(date).after(b.getDate(date)) ? a : b));
        DataSetBuilder builder = Algo.create(AccountMoneyService.class.getName()).createDataSetBuilder(RowMetaFactory.createRowMeta(
                new String[]{"acct", "cur", "amount"}, new DataType[]{DataType.LongType, DataType.LongType, DataType.BigDecimalType}));
        // Row order follows the HashMap, so the result has no defined order.
        for (DynamicObject row : latest.values()) {
            builder.append(new Object[]{row.getLong(acct), row.getLong("currency"), row.getBigDecimal("amount")});
        }
        return builder.build();
    }

    /**
     * 余额按当前组织汇率折算为本位币(cur, amount, reportamt)，无汇率的行不计
     */
    public static DataSet getDetailDataSet(DataSet balances, Long mainCurId, Date queryDate) {
        Long orgId = RequestContext.get().getOrgId();
        Map<Long, BigDecimal> rates = new HashMap<>();
        DataSetBuilder builder = Algo.create(AccountMoneyService.class.getName()).createDataSetBuilder(RowMetaFactory.createRowMeta(
                new String[]{"cur", "amount", "reportamt"}, new DataType[]{DataType.LongType, DataType.BigDecimalType, DataType.BigDecimalType}));
        for (Row row : balances) {
            Long cur = row.getLong("cur");
            // HashMap.computeIfAbsent stores nothing when the lookup returns null, so a currency
            // without a rate is queried again for each of its rows.
            BigDecimal rate = rates.computeIfAbsent(cur, c -> BaseDataHelper.getExchangeRate(c, mainCurId, orgId, queryDate));
            if (rate != null) {
                // An amount of 100 at a rate of 7.1 gives a reportamt of 710.0, and amount keeps
                // the original currency's value.
                builder.append(new Object[]{cur, row.getBigDecimal("amount"), row.getBigDecimal("amount").multiply(rate)});
            }
        }
        return builder.build();
    }
}
