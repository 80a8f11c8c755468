/*
 * Serves as a shared form-plugin base for dashboard cards that look up the user's authorized
 * organizations, resolve currency names and signs, and turn account balance records into
 * per-currency totals converted through exchange rates. getDynamicRecentData keeps the latest
 * balance per account and currency. diffCurrencySumMoney and diffCurrencyToMainCurrency group or
 * convert amounts using BaseDataHelper rate cards. drawPiechart renders a main-currency,
 * second-currency and remainder split, calling diffCurrencyToMainCurrency and getCurrencyName and
 * filling labels and panels on the view. The only shared state is the static color palette and
 * decimal constants.
 */
package kd.tmc.mon.formplugin.index;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.mon.common.helper.BaseDataHelper;

/**
 * Subclasses can override getPermissionItem to change the permission item that getOrgList checks.
 */
public class CommonMethodsPlugin extends AbstractFormPlugin {

	private static Log logger = LogFactory.getLog(CommonMethodsPlugin.class);
	//饼图的颜色
	private static String[] colors = {"#098bff", "#00cccc", "#87db3b", "#ffd72b"};

	/**
	 * Multiplier for turning a ratio of totalMoney into a percentage.
	 */
	private static final BigDecimal HUNDRED = new BigDecimal(100);
	/**
	 * Divisor that shows money amounts in units of ten thousand, matching the tooltip unit used
	 * for non-account cards.
	 */
	private static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);


	/**
	 * 获取指定权限项的组织
	 * @return 组织ID
	 */
	public List<Long> getOrgList() {
		//应用编码
		String appId = getView().getFormShowParameter().getAppId();
		// Asks for organizations the current user may access under this form's app, for the
		// mon_transactionplan entity and the permission item from getPermissionItem.
		List<Long> orgList = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()),
				appId, "mon_transactionplan", getPermissionItem());
		// A null or empty result shows a tip and returns null, so callers must check for null
		// rather than an empty list.
		if (orgList == null || orgList.size() < 1) {
			getView().showTipNotification(ResManager.loadKDString("您未拥有有权限的组织", "CommonMethodsPlugin_0", "tmc-mon-formplugin"));
			return null;
		}
		return orgList;
	}

	/**
	 * A null id returns null, an id whose string form is "0" returns an empty string, and an
	 * unknown id returns null; passing "sign" as the first extra argument returns the currency
	 * sign instead of its name.
	 */
	public String getCurrencyName(Object currency, String... type) {
		if (currency == null) {
			return null;
		}
		String name = null;
		if (currency == null || "0".equals(String.valueOf(currency))) {
			return "";
		}
		DynamicObject currencyObj = BusinessDataServiceHelper.loadSingle(currency, "bd_currency");
		if (currencyObj != null) {
			name = currencyObj.getString("name");
			if (type != null && type.length > 0) {
				name = "sign".equals(type[0]) ? currencyObj.getString("sign") : name;
			}
		}
		return name;
	}




	//按账户和币别只保留日期最近的一条余额记录
	public DynamicObject[] getDynamicRecentData (DynamicObject[] accountbalances) {
		// Map key is the bank account id followed by the currency id, both as text; records whose
		// currency is null are skipped entirely.
		HashMap<String, DynamicObject> acctRecentData = new HashMap<>(10);
		DynamicObject recentData;
		//计算最近时间
		for (DynamicObject accountbalance : accountbalances) {
			// Every record must carry a bankaccount reference, or this line fails.
			Long bankaccountId = (Long) accountbalance.getDynamicObject("bankaccount").getPkValue();
			DynamicObject currency = accountbalance.getDynamicObject("currency");
			if (currency != null) {
				Long pkValue = (Long) currency.getPkValue();
				String key = String.valueOf(bankaccountId) + pkValue;
				recentData = acctRecentData.get(key);
				if (recentData == null) {
					acctRecentData.put(key, accountbalance);
				} else {
					Date bookdate = accountbalance.getDate("bookdate");
					Date recentDatabookdate = recentData.getDate("bookdate");
					// Only a strictly later bookdate replaces the kept record, so on equal dates
					// the first record seen stays; bookdate must not be null. Example: acct1/CNY
					// on the 1st and 5th plus acct1/USD on the 1st leave the CNY record of the 5th
					// and the USD record.
					recentData = bookdate.compareTo(recentDatabookdate) > 0 ? accountbalance : recentData;
					acctRecentData.put(key, recentData);
				}
			}
		}
		//实际余额
		HashSet<DynamicObject> accountbalancesList = new HashSet<>(10);
		for (Map.Entry<String, DynamicObject> entry : acctRecentData.entrySet()) {
			DynamicObject data = entry.getValue();
			accountbalancesList.add(data);
		}
		return accountbalancesList.toArray(new DynamicObject[accountbalancesList.size()]);
	}

	//按币别汇总金额并折算为目标币别，返回合计金额（或最大非目标币别及其金额）
	public Map<String, Object> diffCurrencySumMoney(DynamicObject[] accountbalances, Long aimCurrency, Boolean flag, String cardName) {
		// With flag false the map holds only "sumMoney"; with flag true it holds "currency" and
		// "sumMoney"; the method returns null when a rate card is missing. flag must not be null,
		// since it is unboxed.
		HashMap<String, Object> returnData = new HashMap<>(2);
		Long currentOrgId = TmcOrgDataHelper.getCurrentOrgId();
		HashMap<Long, BigDecimal> currencyMoneyMap;
		BigDecimal sumTotalMoney = BigDecimal.ZERO;
		if (accountbalances != null && accountbalances.length > 0) {
			currencyMoneyMap = new HashMap<>();
			// Adds up "amount" per currency id, ignoring records that have no currency.
			for (DynamicObject accountbalance : accountbalances) {
				DynamicObject currency = accountbalance.getDynamicObject("currency");
				if (currency != null) {
					Long pkValue = (Long) currency.getPkValue();
					BigDecimal sumMoney = currencyMoneyMap.get(pkValue);
					if (sumMoney == null) {
						currencyMoneyMap.put(pkValue, accountbalance.getBigDecimal("amount"));
					} else {
						currencyMoneyMap.put(pkValue, sumMoney.add(accountbalance.getBigDecimal("amount")));
					}
				}
			}

			BigDecimal exchangeRate;
			HashMap<Long, BigDecimal> difCurSumMoney = new HashMap<>();
			ArrayList<Long> currencyIds = new ArrayList<>();
			for (Map.Entry<Long, BigDecimal> entry : currencyMoneyMap.entrySet()) {
				currencyIds.add(entry.getKey());
			}
			//首先判断所有不同币别币别有没有汇率卡片
			boolean flagExist = BaseDataHelper.verifyExchangeRateCard(currencyIds, aimCurrency, currentOrgId, new Date(), cardName, this);
			//判断卡片
			if (!flagExist) {
				return null;
			}
			for (Map.Entry<Long, BigDecimal> entry : currencyMoneyMap.entrySet()) {
				Long id = entry.getKey();
				// Currencies for which no rate to aimCurrency is found are dropped from the
				// converted totals rather than counted at zero.
				exchangeRate = BaseDataHelper.getExchangeRate(id, aimCurrency, currentOrgId, new Date());
				if (null == exchangeRate) {
					continue;
				}
				BigDecimal totalMoney = currencyMoneyMap.get(id);
				totalMoney = totalMoney.multiply(exchangeRate);
				difCurSumMoney.put(id, totalMoney);
			}
			//不同币别只保留一个最大值
			if (flag) {
				BigDecimal maxMoney = null;
				for (Map.Entry<Long, BigDecimal> entry : difCurSumMoney.entrySet()) {
					Long curId = entry.getKey();
					BigDecimal curSumMoney = difCurSumMoney.get(curId);
					if (String.valueOf(curId).equals(String.valueOf(aimCurrency))) {
						continue;
					}
					if (maxMoney == null) {
						maxMoney = curSumMoney;
					}
					// The aim currency is excluded from the maximum, so maxMoney stays null when
					// only the aim currency has a rate.
					maxMoney = maxMoney.compareTo(curSumMoney) >= 0 ? maxMoney : curSumMoney;
				}

				Long currencyId = null;
				// Picks a currency whose converted total equals the maximum; when several match,
				// the last one in HashMap iteration order wins.
				for (Map.Entry<Long, BigDecimal> entry : difCurSumMoney.entrySet()) {
					Long curId = entry.getKey();
					if (maxMoney != null && maxMoney.compareTo(entry.getValue()) == 0) {
						currencyId = curId;
					}
				}
				// The original, unconverted total is returned; if maxMoney stayed null, both
				// currency and sumMoney are null.
				BigDecimal srcSumMoney = currencyMoneyMap.get(currencyId);
				returnData.put("currency", currencyId);
				returnData.put("sumMoney", srcSumMoney);
			} else {
				for (Map.Entry<Long, BigDecimal> entry : difCurSumMoney.entrySet()) {
					BigDecimal curSumMoney = entry.getValue();
					sumTotalMoney = sumTotalMoney.add(curSumMoney);
				}
				returnData.put("sumMoney", sumTotalMoney);
			}

		} else {
			// Null or empty input yields zero without checking any rate card.
			returnData.put("sumMoney", BigDecimal.ZERO);
		}
		return returnData;
	}

	//汇率计算最终结果，汇总合计金额不同币别转化成主币
	public BigDecimal diffCurrencyToMainCurrency(HashMap<Long, BigDecimal> currencyMoneyMap, Long targetCurId, String cardName) {
		Long orgId = TmcOrgDataHelper.getCurrentOrgId();
		Set<Long> diffCurIds = currencyMoneyMap.keySet();
		boolean exist = BaseDataHelper.verifyExchangeRateCard(new ArrayList<>(diffCurIds), targetCurId, orgId,
				new Date(), cardName, this);
		if (!exist) {
			return BigDecimal.ZERO;
		}
		BigDecimal total = BigDecimal.ZERO;
		for (Map.Entry<Long, BigDecimal> entry : currencyMoneyMap.entrySet()) {
			Long diffCurId = entry.getKey();
			BigDecimal exRate = BaseDataHelper.getExchangeRate(diffCurId, targetCurId, orgId, new Date());
			if (null == exRate) {
				continue;
			}
			BigDecimal diffMoney = entry.getValue();
			BigDecimal exMoney = diffMoney.multiply(exRate);
			total = total.add(exMoney);
		}
		return total;
	}

	//绘制饼图
	public void drawPiechart(Object mainCurId, BigDecimal mainCurMoney, Object noMainCurId, BigDecimal notMainCurMoney, BigDecimal totalMoney, String type, String cardName) {
		logger.info("--->>> drawPiechart():mainCurId={},mainCurMoney={},noMainCurId={},notMainCurMoney={},totalMoney={},type={},cardName={}",
				mainCurId, mainCurMoney, noMainCurId, notMainCurMoney, totalMoney, type, cardName);
		// type must not be null; "account" means the amounts are counts, shown as integers with
		// the unit 个, while other types are money shown in ten thousands.
		boolean isAcctCard = type.equals("account");
		PieChart pieChart = this.getControl("piechartap");
		pieChart.clearData();
		pieChart.setShowTooltip(true);
		pieChart.setShowLegend(true);
		pieChart.setTitleAlign(XAlign.center, YAlign.center);
		List<ItemValue> itemList = new ArrayList<>(10);

		// All three legend panels are shown first and then hidden below according to which slices
		// exist.
		getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap113", "flexpanelap112", "flexpanelap11"});
		if (mainCurMoney == null) {
			mainCurMoney = BigDecimal.ZERO;
		}
		//主币
		String valueName = isAcctCard ? String.format(ResManager.loadKDString("%s", "CommonMethodsPlugin_5", "tmc-mon-formplugin"), getCurrencyName(mainCurId)) : getCurrencyName(mainCurId);
		// For money cards the slice value is in ten thousands, rounded half-up to two places, e.g.
		// 1234567 becomes 123.46.
		ItemValue mainItem = isAcctCard ? new ItemValue(valueName, mainCurMoney, colors[0]) : new ItemValue(valueName, mainCurMoney.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_HALF_UP), colors[0]);
		itemList.add(mainItem);
		Label mainRateLab = getView().getControl("mainrate");
		//计算主币legend
		String mainRateValue = EmptyUtil.isEmpty(totalMoney) ? "0.00%" : mainCurMoney.multiply(HUNDRED).divide(totalMoney, 2, BigDecimal.ROUND_HALF_UP) + "%";
		mainRateLab.setText(mainRateValue);
		Label mainMoneyLab = getView().getControl("maincurrcymoney1");
		String mainMoneyValue = isAcctCard ? getNumberFormatAccount(mainCurMoney) : getCurrencyName(mainCurId, "sign")
				+ getNumberFormat(mainCurMoney.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_HALF_UP));
		mainMoneyLab.setText(mainMoneyValue);
		logger.info("drawPiechart() : mainCurMoney={},mainRateValue={},mainMoneyValue={}", mainCurMoney, mainRateValue, mainMoneyValue);

		//非主币
		Label noMainRateLab = getView().getControl("notmainrate");
		Label noMainMoneyLab = getView().getControl("nobussnessmoney");
		Label otherRateLab = getView().getControl("otherrate");
		Label otherMoneyLab = getView().getControl("other");
		BigDecimal diffCur2MainMoney = BigDecimal.ZERO;
		// notMainCurMoney must not be null here, since it is compared before the id check can
		// protect it.
		if (noMainCurId != null && BigDecimal.ZERO.compareTo(notMainCurMoney) != 0) {
			HashMap<Long, BigDecimal> diffCurMoneyMap = new HashMap<>();
			diffCurMoneyMap.put((Long) noMainCurId, notMainCurMoney);
			// Account cards skip conversion, so diffCur2MainMoney stays zero and raw counts are
			// used instead.
			if (!isAcctCard) {
				diffCur2MainMoney = diffCurrencyToMainCurrency(diffCurMoneyMap, (Long) mainCurId, cardName);
			}
			if (diffCur2MainMoney == null) {
				return;
			}
			String diffCurName = getCurrencyName(noMainCurId);
			ItemValue diffItem = isAcctCard ? new ItemValue(diffCurName, notMainCurMoney, colors[1]) : new ItemValue(diffCurName, diffCur2MainMoney.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_HALF_UP), colors[1]);
			itemList.add(diffItem);
			//计算占比
			String noMainRateValue = EmptyUtil.isEmpty(totalMoney) ? "0.00%" : isAcctCard ? notMainCurMoney.multiply(HUNDRED).divide(totalMoney, 2, BigDecimal.ROUND_HALF_UP) + "%" : diffCur2MainMoney.multiply(HUNDRED).divide(totalMoney, 2, BigDecimal.ROUND_HALF_UP) + "%";
			noMainRateLab.setText(noMainRateValue);
			//非主币金额
			String noMainMoneyValue = isAcctCard ? getNumberFormatAccount(notMainCurMoney) : getCurrencyName(noMainCurId, "sign") +
					getNumberFormat(notMainCurMoney.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_HALF_UP));
			noMainMoneyLab.setText(noMainMoneyValue);
			logger.info("drawPiechart() : diffCur2MainMoney={},noMainRateValue={},noMainMoneyValue={}",
					diffCur2MainMoney, noMainRateValue, noMainMoneyValue);
			//其他
			BigDecimal otherMoney = isAcctCard ? totalMoney.subtract(mainCurMoney).subtract(notMainCurMoney) : totalMoney.subtract(mainCurMoney).subtract(diffCur2MainMoney);
			if (BigDecimal.ZERO.compareTo(otherMoney) != 0) {
				ItemValue otheritem = isAcctCard ? new ItemValue(ResManager.loadKDString("其他", "CommonMethodsPlugin_4", "tmc-mon-formplugin"), otherMoney, colors[2]) : new ItemValue(ResManager.loadKDString("其他(折算)", "CommonMethodsPlugin_1", "tmc-mon-formplugin"), otherMoney.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_HALF_UP), colors[2]);
				itemList.add(otheritem);
				String otherRateValue = EmptyUtil.isEmpty(totalMoney) ? "0.00%" : otherMoney.multiply(HUNDRED).divide(totalMoney, 2, BigDecimal.ROUND_HALF_UP) + "%";
				otherRateLab.setText(otherRateValue);
				String otherMoneyValue = isAcctCard ? getNumberFormatAccount(otherMoney) : getCurrencyName(mainCurId, "sign") + getNumberFormat(otherMoney.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_HALF_UP));
				otherMoneyLab.setText(otherMoneyValue);
				logger.info("drawPiechart(),otherMoney={},otherRateValue={},otherMoneyValue={}",
						otherMoney, otherRateValue, otherMoneyValue);
			} else {
				// A zero remainder hides only the third panel, leaving the main and
				// second-currency rows.
				getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap113"});
			}
		} else {
			// In this branch diffCur2MainMoney is still zero, and for account cards
			// notMainCurMoney must be non-null.
			BigDecimal otherMoney = isAcctCard
					? totalMoney.subtract(mainCurMoney).subtract(notMainCurMoney)
					: totalMoney.subtract(mainCurMoney).subtract(diffCur2MainMoney);
			//其他
			if (BigDecimal.ZERO.compareTo(otherMoney) != 0) {
				//其他
				ItemValue otherItem = isAcctCard ? new ItemValue(ResManager.loadKDString("其他", "CommonMethodsPlugin_4", "tmc-mon-formplugin"), otherMoney, colors[1]) : new ItemValue(ResManager.loadKDString("其他(折算)", "CommonMethodsPlugin_1", "tmc-mon-formplugin"), otherMoney.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_HALF_UP), colors[1]);
				// Without a second currency the remainder takes the second color and the second
				// row's labels, so the third panel is hidden.
				itemList.add(otherItem);
				String otherRateValue = EmptyUtil.isEmpty(totalMoney) ? "0.00%" : otherMoney.multiply(HUNDRED).divide(totalMoney, 2, BigDecimal.ROUND_HALF_UP) + "%";
				noMainRateLab.setText(otherRateValue);
				String otherMoneyValue = isAcctCard ? getNumberFormatAccount(otherMoney) : getCurrencyName(mainCurId, "sign") + getNumberFormat(otherMoney.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_HALF_UP));
				noMainMoneyLab.setText(otherMoneyValue);
				logger.info("drawPiechart(),otherMoney={},otherRateValue={},otherMoneyValue={}"
						, otherMoney, otherRateValue, otherMoneyValue);
				getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap113"});
			} else {
				// Only the main slice remains, so both the second and third panels are hidden.
				getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap113","flexpanelap112"});
			}
		}
		PieSeries series = pieChart.createPieSeries("piechartap");
		// Slice labels are turned off; values appear only through the legend labels and tooltip.
		series.setPropValue("label", new Object[]{false, "center"});
		ItemValue[] items = new ItemValue[itemList.size()];
		itemList.toArray(items);
		series.setRadius("45%", "60%");
		series.setCenter("25%", "38%");
		series.setData(items);
		getView().setVisible(Boolean.TRUE, new String[]{"piechartap"});
		//显示数值钱拼接单位
		if (isAcctCard) {
			// The tooltip shows the slice name, its value with a unit and the chart-computed
			// percentage; the unit matches the value scale chosen above.
			pieChart.addTooltip("formatter", new StringBuilder("{b0}: ").append("{c0}(").append(ResManager.loadKDString("个", "CommonMethodsPlugin_2", "tmc-mon-formplugin")).append(")<br/>{d0}%"));
		} else {
			pieChart.addTooltip("formatter", new StringBuilder("{b0}: ").append("{c0}(").append(ResManager.loadKDString("万元", "CommonMethodsPlugin_3", "tmc-mon-formplugin")).append(")<br/>{d0}%"));
		}
		pieChart.setLegendPropValue("top", "20");
		pieChart.setLegendPropValue("orient", "vertical");
		pieChart.setLegendPropValue("left", 160);
		pieChart.setLegendPropValue("icon", "circle");
		pieChart.setLegendPropValue("itemGap", 30);
		pieChart.addTooltip("position",new String[]{"15%","50%"});
		// Chart changes only reach the client after refresh.
		pieChart.refresh();
	}


	/**
	 * 获取权限项ID
	 * @return 权限项ID
	 */
	protected String getPermissionItem() {
		// Fixed permission item id passed to the organization lookup; subclasses may return
		// another.
		return "47156aff000000ac";
	}

	protected String getNumberFormat (BigDecimal number) {
		// Grouped with exactly two decimals, e.g. 1234567.5 becomes "1,234,567.50".
		DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
		return df.format(number);
	}


	protected String getNumberFormatAccount (BigDecimal number) {
		// Grouped with no decimals, e.g. 12345 becomes "12,345"; fractions are rounded by
		// DecimalFormat's default half-even mode.
		DecimalFormat df = new DecimalFormat("###,###,###,##0");
		return df.format(number);
	}

}
