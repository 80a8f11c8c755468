/*
 * Looks up exchange rates in an org's exchange-rate table and checks that rates exist, showing a
 * tip in the form view when one is missing. Both the map variant and the check call the
 * single-currency lookup once per source currency.
 */
package kd.tmc.mon.common.helper;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 基础资料工具
 */
public class BaseDataHelper {

    /**
     * 按组织汇率表取原币到目标币在指定日期的最新汇率，无则为null
     */
    public static BigDecimal getExchangeRate(Long src, Long target, Long orgId, Date date) {
        // The same currency gives 1 without a query; src must not be null because equals is called
        // on it.
        if (src.equals(target)) {
            return BigDecimal.ONE;
        }
        QFilter[] filters = {new QFilter("exratetable", "=", OrgHelper.getExrateTable(orgId)), new QFilter("srccur", "=", src),
                new QFilter("tarcur", "=", target), new QFilter("effectdate", "<=", date)};
        // The rate with the latest effective date on or before date wins, so rates effective on
        // the 1st and 10th queried for the 5th give the 1st's excval; with no such row, null is
        // returned.
        return QueryServiceHelper.query("bd_exrate", "excval,effectdate", filters).stream()
                .max(Comparator.comparing(rate -> rate.getDate("effectdate")))
                .map(rate -> rate.getBigDecimal("excval")).orElse(null);
    }

    /**
     * 各原币到目标币的汇率
     */
    public static Map<Long, BigDecimal> getExchangeRate(List<Long> srcs, Long target, Long orgId, Date date) {
        Map<Long, BigDecimal> rates = new HashMap<>();
        for (Long src : srcs) {
            // Currencies without a rate are kept with a null value, which HashMap allows.
            rates.put(src, getExchangeRate(src, target, orgId, date));
        }
        return rates;
    }

    /**
     * 校验各原币均有汇率，缺少时提示
     */
    public static boolean verifyExchangeRateCard(List<Long> srcs, Long target, Long orgId, Date date, String cardName,
            AbstractFormPlugin plugin) {
        for (Long src : srcs) {
            // The check stops at the first currency without a rate, shows one tip naming it, and
            // leaves later currencies unchecked.
            if (getExchangeRate(src, target, orgId, date) == null) {
                String curName = BusinessDataServiceHelper.loadSingle(src, "bd_currency").getString("name");
                plugin.getView().showTipNotification(ResManager.loadKDString("%s：币别%s没有汇率，请维护汇率表。",
                        "BaseDataHelper_0", "tmc-mon-formplugin", cardName, curName));
                return false;
            }
        }
        return true;
    }
}
