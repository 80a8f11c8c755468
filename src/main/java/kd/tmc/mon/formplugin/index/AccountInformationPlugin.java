/*
 * Fills a home-page card about bank accounts when the form is first created. Accounts of the
 * card's org list with status normal or closing are loaded once and reused for three figures: the
 * total count, a pie chart of main-currency accounts against the largest other currency, and
 * counts of pool accounts and of non-pool accounts whose balance is zero. Clicking the total opens
 * the account summary report for the same orgs, status values and filters.
 */
package kd.tmc.mon.formplugin.index;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.mon.common.helper.OrgHelper;

/**
 * 账户信息卡片插件
 */
public class AccountInformationPlugin extends CommonMethodsPlugin implements ClickListener {
	private String cardName = ResManager.loadKDString("账户信息","AccountInformationPlugin_0","tmc-mon-formplugin");

	/**
	 * 绑定事件
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Makes the total label clickable; click opens the summary report from it.
		this.addClickListeners("summoney");
		this.getView().getFormShowParameter().setListentimerElapsed(true);

	}

	/**
	 * 新建数据完成之后的操作。
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		getSumMoney();

	}

	/**
	 * 获取卡片的数据
	 */
	private void getSumMoney() {

		List<Long> orgList = this.getOrgList();
		// A null org list leaves every label unset.
		if (orgList == null){
			return;
		}
		QFilter orgFilter = new QFilter("company", "in", orgList.toArray());
		QFilter acctstatus = new QFilter("acctstatus", QCP.in,new String[]{"normal", "closing"});

		// The main currency comes from the current org. A null id or an id of 0 skips all figures
		// and shows a tip instead.
		Long currency = OrgHelper.getMainCurrency(TmcOrgDataHelper.getCurrentOrgId());
		if (currency != null && (!"0".equals(String.valueOf(currency)))) {

			// 子组织注册银行账户的总记录条数
			DynamicObject[] bankAccts = BusinessDataServiceHelper.load("bd_accountbanks", "id,company,currency,defaultcurrency",
					new QFilter[] { orgFilter, acctstatus });
			// The total is the plain row count of loaded accounts.
			BigDecimal sumAccts = new BigDecimal(bankAccts.length);
			Label label = this.getView().getControl("summoney");
			label.setText(getNumberFormatAccount(sumAccts));
			// 本位币账户数，以及非本位币中账户数最多的币种id和账户数
			HashMap<String, Object> returnData = sumAcctsNotMainCurrency(bankAccts,currency);
			// The map keys used here must match those put in sumAcctsNotMainCurrency.
			BigDecimal sumMainCurrencyAccts = (BigDecimal) returnData.get("MainCurrency");
			Object sumNotMainCurrencyAccts = returnData.get("maxTotal");
			Object currencyId = returnData.get("maxCurrencyId");
			drawPiechart(currency, sumMainCurrencyAccts, currencyId, (BigDecimal) sumNotMainCurrencyAccts, sumAccts,
					"account", cardName);
			// 资金池账户数及余额为零的非资金池账户数
			HashMap<String, BigDecimal> returnMap = sumCashPoolAccts(bankAccts,orgList);
			BigDecimal sumCashPool = returnMap.get("sumPoolAcct");
			BigDecimal balanceZeroAcct = returnMap.get("balanceZeroAcct");
			
			Label ticketnameLabel = this.getView().getControl("ticketname");
			Label ticketcountLabel = this.getView().getControl("ticketcount");
			Label ticketmoneyLabel = this.getView().getControl("ticketmoney");
			Label countLabel = this.getView().getControl("count");
			// Chooses how the four labels are filled. Zero pool accounts with zero empty accounts
			// blanks all four. Zero pool accounts with some empty accounts shows only the empty
			// count, under the name label. Any pool accounts go in the name and money labels, and
			// the empty count, when non-zero, goes in the second pair.
			if (BigDecimal.ZERO.compareTo(sumCashPool) == 0) {
				if (BigDecimal.ZERO.compareTo(balanceZeroAcct) == 0) {
					ticketnameLabel.setText(null);
					ticketcountLabel.setText(null);
					ticketmoneyLabel.setText(null);
					countLabel.setText(null);
				} else {
					ticketnameLabel.setText(ResManager.loadKDString("余额为零的非资金池账户数","AccountInformationPlugin_2","tmc-mon-formplugin"));
					ticketmoneyLabel.setText(getNumberFormatAccount(balanceZeroAcct));
					ticketcountLabel.setText(null);
					countLabel.setText(null);
				}
			} else {
				ticketnameLabel.setText(ResManager.loadKDString("资金池账户数","AccountInformationPlugin_3","tmc-mon-formplugin"));
				ticketmoneyLabel.setText(getNumberFormatAccount(sumCashPool));
				if (BigDecimal.ZERO.compareTo(balanceZeroAcct) == 0) {
					ticketcountLabel.setText(null);
					countLabel.setText(null);
				} else {
					ticketcountLabel.setText(ResManager.loadKDString("余额为零的非资金池账户数","AccountInformationPlugin_2","tmc-mon-formplugin"));
					countLabel.setText(getNumberFormatAccount(balanceZeroAcct));
				}
			}
		} else {
			this.getView().showTipNotification(ResManager.loadKDString("请设置组织本位币种","AccountInformationPlugin_1","tmc-mon-formplugin"));
		}
	}

	/**
	 * 统计资金池账户数及余额为零的非资金池账户数
	 * @param bankAccts 银行账户集合
	 * @param orgList 当前组织集合
	 */
	private HashMap<String, BigDecimal> sumCashPoolAccts(DynamicObject[] bankAccts, List<Long> orgList) {
		// Account groups are matched by the same org list, not by the loaded accounts. Pool ids
		// can therefore include accounts outside the normal or closing set.
		QFilter idsFilter = new QFilter("company", QCP.in, orgList.toArray());
		DynamicObject[] acctgroups = BusinessDataServiceHelper.load("fca_acctgroup",
				"id,accountbank,currency,entrys,entrys.bankacct",
				new QFilter[] {idsFilter});

		// Each group that has a header account contributes that account and every non-null entry
		// account. The set removes repeats, so an account in two groups counts once.
		HashSet<Object> acctSet = new HashSet<Object>(acctgroups.length);
		for (DynamicObject acctgroup : acctgroups) {
			if(acctgroup.getDynamicObject("accountbank") != null) {
				Long accountbank = (Long) acctgroup.getDynamicObject("accountbank").getPkValue();
				DynamicObjectCollection entrys = acctgroup.getDynamicObjectCollection("entrys");
				acctSet.add(accountbank);
				for (DynamicObject entry : entrys) {
					DynamicObject bankacct = entry.getDynamicObject("bankacct");
					if (bankacct != null) {
						Long bankacctId = (Long) bankacct.getPkValue();
						acctSet.add(bankacctId);
					}
				}
			}
		}
		// 资金池账户
		BigDecimal sumAccts = new BigDecimal(acctSet.size());
		// Accounts that appear in no group are the ones checked for a zero balance.
		ArrayList<Long> outPoolids = new ArrayList<Long>(10);
		for (DynamicObject bankAcct : bankAccts) {
			Long accountbank = (Long) bankAcct.getPkValue();
			if(!acctSet.contains(accountbank)) {
				outPoolids.add(accountbank);
			}
		}
		QFilter bankaccountQf = new QFilter("bankaccount", QCP.in, outPoolids.toArray());

		DynamicObject[] accountbalanceAll = BusinessDataServiceHelper.load("cas_accountbalance",
				"id,bankaccount,currency,amount,bookdate", new QFilter[] {bankaccountQf});
		// 取最新的银行账户余额数据
		DynamicObject[] accountbalances = getDynamicRecentData(accountbalanceAll);

		HashSet<Long> hasMoneyacct = new HashSet<Long>();
		HashSet<Long> notMoneyacct = new HashSet<Long>();
		// Each non-pool id is compared with each balance row's account through string forms, so
		// Long boxing does not affect the match.
		for (Long bankAcctId: outPoolids) {
			for (DynamicObject accountbalance : accountbalances) {
				Long bankaccountId = (Long) accountbalance.getDynamicObject("bankaccount").getPkValue();
				if(String.valueOf(bankAcctId).equals(String.valueOf(bankaccountId))) {
					BigDecimal amount = accountbalance.getBigDecimal("amount");
					// Only a non-null amount equal to zero marks an account as empty. A null or
					// non-zero amount marks it as having money.
					if(amount != null && amount.compareTo(BigDecimal.ZERO) == 0) {
						notMoneyacct.add(bankaccountId);
					}else {//有余额的账户存入集合
						hasMoneyacct.add(bankaccountId);
					}
				}
			}
		}
		// 余额为零的账户数
		BigDecimal balanceZeroAcctCount = BigDecimal.ZERO;
		// An account is counted only if none of its balance rows had money. Rows 0 and 100 for one
		// account give a count of 0; a single row of 0 gives 1.
		for (Long notMoneyAcctId : notMoneyacct) {
			if(!hasMoneyacct.contains(notMoneyAcctId)) {
				balanceZeroAcctCount = balanceZeroAcctCount.add(BigDecimal.ONE);
			}
		}

		HashMap<String, BigDecimal> returnData = new HashMap<>(2);
		returnData.put("sumPoolAcct", sumAccts);
		returnData.put("balanceZeroAcct", balanceZeroAcctCount);
		return returnData;
	}

	/**
	 * 统计本位币银行账户数，以及非本位币中银行账户数最多的币种id和账户数
	 */
	private HashMap<String, Object> sumAcctsNotMainCurrency(DynamicObject[] bankAccts, Long currency) {

		// 同一币种下银行账户数最多的币种Id
		Long maxCurrencyId = null;
		// 同一币种下银行账户的最大数目
		BigDecimal maxTotal = BigDecimal.ZERO;
		// Accounts with no default currency count toward neither figure.
		BigDecimal sumMainCurrencyAccts = BigDecimal.ZERO;
		HashMap<String, Object> returnData = new HashMap<String, Object>();

		// For a null or empty array the result is 0 main-currency accounts, a top count of 0 and a
		// null currency id.
		if (bankAccts != null && bankAccts.length > 0) {

			// 存放币种相同的银行账户在List中，key为币种的id
			HashMap<Long, List<DynamicObject>> dataMap = new HashMap<Long, List<DynamicObject>>();
			for (DynamicObject bankAcct : bankAccts) {
				DynamicObject defaultCurrency = bankAcct.getDynamicObject("defaultcurrency");
				if (defaultCurrency != null && (!EmptyUtil.isEmpty(defaultCurrency.getPkValue()))) {
					Long currencyId = (Long) defaultCurrency.getPkValue();
					// The ids are compared as strings, which also covers a null main currency.
					if (!String.valueOf(currency).equals(String.valueOf(currencyId))) {
						List<DynamicObject> acctList = dataMap.get(currencyId);
						if (acctList == null || acctList.size() < 1) {
							acctList = new ArrayList<DynamicObject>();
							acctList.add(bankAcct);
							dataMap.put(currencyId, acctList);
						} else {
							acctList.add(bankAcct);
							dataMap.put(currencyId, acctList);
						}
					} else {
						sumMainCurrencyAccts = sumMainCurrencyAccts.add(BigDecimal.ONE);
					}
				}
			}

			// 最大为同一币种下银行账户数
			for (Map.Entry<Long, List<DynamicObject>> entry : dataMap.entrySet()) {
				List<DynamicObject> acctList = entry.getValue();
				if (maxTotal == null) {
					maxTotal = new BigDecimal(acctList.size());
					maxCurrencyId = entry.getKey();
				}
				// The running top count becomes the larger of itself and this currency's count.
				// The id switches whenever the counts are equal, so on ties the currency met later
				// in map order wins. Counts 3 and 5 give top 5 and that currency's id.
				maxTotal = maxTotal.compareTo(new BigDecimal(acctList.size())) > 0 ? maxTotal
						: new BigDecimal(acctList.size());
				maxCurrencyId = maxTotal.compareTo(new BigDecimal(acctList.size())) > 0 ? maxCurrencyId
						: entry.getKey();
			}
		}
		returnData.put("maxTotal", maxTotal);
		returnData.put("maxCurrencyId", maxCurrencyId);
		returnData.put("MainCurrency", sumMainCurrencyAccts);
		return returnData;
	}

	/**
	 * 显示账户汇总报表
	 */
	private void showFormCapitalSumRpt() {

		ReportShowParameter showParameter = new ReportShowParameter();
		showParameter.setFormId("am_acctsummaryrpt");
		Map<String, Object> params = new HashMap<>();
		showParameter.setCustomParams(params);
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		ReportQueryParam queryParam = new ReportQueryParam();
		FilterInfo filter = new FilterInfo();
		filter.addFilterItem("filter_queryway", "org");
		filter.addFilterItem("filter_company_id", super.getOrgList());
		filter.addFilterItem("filter_status", "normal,closing");
		filter.addFilterItem("filter_isincludefinorg", Boolean.TRUE);
		queryParam.setFilter(filter);
		showParameter.setQueryParam(queryParam);
		showParameter.setLinkQuery(true);
		// The report page id is this view's page id plus a fixed suffix, so repeat clicks from one
		// card reuse the same id.
		showParameter.setPageId(this.getView().getPageId() + "fromacct");
		this.getView().showForm(showParameter);

	}

	/**
	 * 事件监听
	 * @param evt
	 *            控件点击事件
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control c = (Control) evt.getSource();
		// The key is lower-cased before the match, so a key written in any case still opens the
		// report.
		String key = c.getKey().toLowerCase();
		if ("summoney".equals(key)) {
			showFormCapitalSumRpt();
		}
	}

}
