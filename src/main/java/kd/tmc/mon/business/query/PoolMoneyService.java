/*
 * Collects the account groups of the given orgs with their sub-account ids, reads balances through
 * AccountMoneyService, and picks the balance rows of a group's main or sub accounts. Callers first
 * call queryAcctGroups and queryBalanceDataSet. Then getDetailDataSet narrows the balances to a
 * set of accounts, and getAcctGroupDataSet gathers rows from such detail sets for each group. The
 * groups map returned by queryAcctGroups is the link between the first and last steps.
 */
package kd.tmc.mon.business.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMetaFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 资金池资金查询
 */
public class PoolMoneyService {

    /**
     * 组织下的账户组及其子账户ID，内部账户仅在统计内部账户时包含
     */
    public static Map<DynamicObject, Set<Long>> queryAcctGroups(List<Long> acctIds, List<Long> curIds, List<Long> orgIds,
            boolean statInnerAcct) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("company", "in", orgIds));
        // This filters on the group's main account, not on its entries.
        if (acctIds != null) filters.add(new QFilter("accountbank", "in", acctIds));
        if (curIds != null) filters.add(new QFilter("currency", "in", curIds));
        // When inner accounts are excluded, one query collects every inner account id without an
        // org filter. Only sub-accounts are removed against it, so a group's main account stays
        // even if it is an inner account.
        Set<Long> innerAcctIds = statInnerAcct ? Collections.emptySet() : QueryServiceHelper.query("bd_accountbanks", "id",
                new QFilter[]{new QFilter("isinneracct", "=", true)}).stream().map(acct -> acct.getLong("id")).collect(Collectors.toSet());
        Map<DynamicObject, Set<Long>> groups = new HashMap<>();
        // load returns full objects so the entrys collection and bankacct reference can be read,
        // and the group object itself is the map key.
        for (DynamicObject group : BusinessDataServiceHelper.load("fca_acctgroup", "id,company,accountbank,currency,entrys,entrys.bankacct",
                filters.toArray(new QFilter[0]))) {
            // A sub-account listed twice in one group appears once, because the ids are collected
            // into a Set.
            groups.put(group, group.getDynamicObjectCollection("entrys").stream().map(entry -> entry.getLong("bankacct.id"))
                    .filter(id -> !innerAcctIds.contains(id)).collect(Collectors.toSet()));
        }
        return groups;
    }

    /**
     * 各账户各币别截至查询日的最新余额(acct, cur, amount)
     */
    public static DataSet queryBalanceDataSet(String datasource, Date queryDate, List<Long> curIds, List<Long> bankIds,
            List<Long> orgIds, List<Long> acctIds) {
        // With bankIds, acctIds is replaced by the orgs' normal or closing accounts at those
        // banks, restricted to the given acctIds and including inner accounts. Without bankIds,
        // acctIds passes through unchanged.
        if (bankIds != null) acctIds = AccountMoneyService.getAcctIds(acctIds, null, bankIds, null, null, orgIds, true);
        return AccountMoneyService.queryBalanceData(datasource, queryDate, curIds, orgIds, acctIds);
    }

    /**
     * 指定账户的余额明细(acct, cur, amount)
     */
    public static DataSet getDetailDataSet(DataSet balances, Set<Long> acctIds) {
        DataSetBuilder builder = Algo.create(PoolMoneyService.class.getName()).createDataSetBuilder(RowMetaFactory.createRowMeta(
                new String[]{"acct", "cur", "amount"}, new DataType[]{DataType.LongType, DataType.LongType, DataType.BigDecimalType}));
        for (Row row : balances) {
            // Rows whose account is not in acctIds are dropped, and an empty set yields an empty
            // data set.
            if (acctIds.contains(row.getLong("acct"))) {
                builder.append(new Object[]{row.getLong("acct"), row.getLong("cur"), row.getBigDecimal("amount")});
            }
        }
        return builder.build();
    }

    /**
     * 账户组余额(cur, amount)：subAcct为true取各组子账户余额，否则取各组主账户余额
     */
    public static DataSet getAcctGroupDataSet(boolean subAcct, Map<DynamicObject, Set<Long>> groups, DataSet groupDetail,
            DataSet subDetail) {
        // Rows are indexed by account so each group finds its accounts without rescanning. Only
        // one of the two detail sets is read, chosen by subAcct.
        Map<Long, List<Object[]>> acctRows = new HashMap<>();
        for (Row row : subAcct ? subDetail : groupDetail) {
            acctRows.computeIfAbsent(row.getLong("acct"), acct -> new ArrayList<>())
                    .add(new Object[]{row.getLong("cur"), row.getBigDecimal("amount")});
        }
        DataSetBuilder builder = Algo.create(PoolMoneyService.class.getName()).createDataSetBuilder(RowMetaFactory.createRowMeta(
                new String[]{"cur", "amount"}, new DataType[]{DataType.LongType, DataType.BigDecimalType}));
        // An account that belongs to two groups is emitted once per group, so sub-account 7 with
        // row (1, 50) in two groups gives two (1, 50) rows. Accounts with no balance rows add
        // nothing.
        groups.forEach((group, subAcctIds) -> (subAcct ? subAcctIds : Collections.singleton(group.getLong("accountbank.id")))
                .forEach(acct -> acctRows.getOrDefault(acct, Collections.emptyList()).forEach(builder::append)));
        return builder.build();
    }
}
