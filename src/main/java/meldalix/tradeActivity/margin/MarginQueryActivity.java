/*
 * Overrides only TradeQueryActivity's hooks. "queryType" is read in onCreate and written in
 * doQuery under the same key, and confirm starts MarginQueryResultActivity.
 */
package meldalix.tradeActivity.margin;

import meldalix.tradeActivity.TradeQueryActivity;

import solnevio.viewActivity.R;

/**
 * 融资融券查询日期选择: the date range of the margin account's ranged queries (当前委托, 成交,
 * 资金流水, 已平仓合约). The range and queryType go on to MarginQueryResultActivity, which sends the
 * request; TradeQueryActivity does the rest (autosearch, the default range of the last seven days).
 */
public class MarginQueryActivity extends TradeQueryActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.margin_trade_query_layout;
	}

	@Override
	protected String getIndexKey() {
		return "queryType";
	}

	@Override
	protected Class<?> getResultClass() {
		return MarginQueryResultActivity.class;
	}

	@Override
	protected String getQueryTitle(int queryType) {
		switch (queryType) {
		case MarginQueryResultActivity.MARGIN_QUERY_TRUST_QUERY:
			return "委托查询";
		case MarginQueryResultActivity.MARGIN_QUERY_TURNOVER_QUERY:
			return "成交查询";
		case MarginQueryResultActivity.MARGIN_QUERY_FUNDFLOWING_QUERY:
			return "资金流水";
		case MarginQueryResultActivity.MARGIN_QUERY_OBSOLETE:
			return "已平仓合约查询";
		}
		return "查询";
	}
}
