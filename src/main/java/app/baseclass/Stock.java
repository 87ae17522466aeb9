/*
 * Plain holder for one security's code, market id, name, type and pinyin. The name reads "--"
 * until it is set.
 */
package app.baseclass;

/**
 * @Description: 证券信息
 */

public class Stock {

	private String stockCode;// 证券代码
	private byte marketID;// 市场编码
	private String stockName = "--";// 证券名称
	private byte stockType;// 证券类型
	private String stockPinyin;// 证券拼音

	public Stock() {

	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public byte getMarketID() {
		return marketID;
	}

	public void setMarketID(byte marketID) {
		this.marketID = marketID;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public byte getStockType() {
		return stockType;
	}

	public void setStockType(byte stockType) {
		this.stockType = stockType;
	}

	public String getStockPinyin() {
		return stockPinyin;
	}

	public void setStockPinyin(String stockPinyin) {
		this.stockPinyin = stockPinyin;
	}

	/**
	 * Two stocks are equal when their codes match, and two null codes count as equal. Market id
	 * and the other fields are ignored, so the same code in two markets compares equal.
	 */
	public boolean equals(Object o) {

		if (o == null) {
			return false;
		}

		if (o instanceof Stock) {
			String otherCode = ((Stock) o).stockCode;
			if (this.stockCode == null ? otherCode == null : this.stockCode.equals(otherCode)) {
				return true;
			}
		}
		return false;
	}

}
