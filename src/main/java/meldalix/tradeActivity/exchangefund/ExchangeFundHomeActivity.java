/*
 * Supplies only the four hooks. onCreate, the adapter and the click handling come from
 * ETFFundHomeActivity, so the positions 0 to 4 of these rows become optIndex.
 */
package meldalix.tradeActivity.exchangefund;

import meldalix.tradeActivity.etffund.ETFFundHomeActivity;

import solnevio.viewActivity.R;

/**
 * 场内基金 menu of the trade menu: each row opens ExchangeFundOperationActivity with its optIndex
 * (0 认购, 1 申购, 2 赎回, 3 合并, 4 分拆) and the account passed in; the ETF menu does the rest.
 */
public class ExchangeFundHomeActivity extends ETFFundHomeActivity {

	/**
	 * Position in this array is the optIndex sent, so the order must match the operations listed
	 * for the operation screen.
	 */
	private final String[] menu_items = { "基金认购", "基金申购", "基金赎回", "基金合并", "基金分拆" };

	@Override
	protected String[] getMenuItems() {
		return menu_items;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.trade_exchange_fund_menu_layout;
	}

	@Override
	protected String getTitleText() {
		return "场内基金";
	}

	@Override
	protected Class<?> getOperationClass() {
		return ExchangeFundOperationActivity.class;
	}
}
