package dataStructure;

/** 实时行情点(分时、竞价) */
public abstract class InfoPoint {

	/** 代码信息 */
	public CodeInfo m_CodeInfo = new CodeInfo();

	/** 成交 */
	public int m_nCur;

	/** 最高 */
	public int m_nHigh;

	/** 最低 */
	public int m_nLow;

	/** 开盘 */
	public int m_nOpen;

	/** 总手 */
	public long m_nTotalVol;

	/** 总额 */
	public long m_nTotalSum;

	/** 现手 */
	public long m_nCur_vol;

	/** 内盘 */
	public long m_nInside;

	/** 外盘 */
	public long m_nOutside;

	/** 昨收 */
	public int m_nPreCls;

	/** 涨速 */
	public int m_nvelo;

	/** 换手率(%) */
	public int m_nSwap;

	/** 委卖价 */
	public int m_nAsk;

	/** 委买价 */
	public int m_nBid;

	/** 委买数 */
	public long m_nbidVol1;

	/** 委卖数 */
	public long m_naskVol1;

	/** 托单压力 */
	public int m_nvolRate;

	/** 委卖价2 */
	public int m_naskPri2;

	/** 委买价2 */
	public int m_nbidPri2;

	/** 委买数2 */
	public long m_nbidVol2;

	/** 委卖数2 */
	public long m_naskVol2;

	/** 委卖价3 */
	public int m_naskPri3;

	/** 委买价3 */
	public int m_nbidPri3;

	/** 委买数3 */
	public long m_nbidVol3;

	/** 委卖数3 */
	public long m_naskVol3;

	/** 委卖价4 */
	public int m_naskPri4;

	/** 委买价4 */
	public int m_nbidPri4;

	/** 委买数4 */
	public long m_nbidVol4;

	/** 委卖数4 */
	public long m_naskVol4;

	/** 委卖价5 */
	public int m_naskPri5;

	/** 委买价5 */
	public int m_nbidPri5;

	/** 委买数5 */
	public long m_nbidVol5;

	/** 委卖数5 */
	public long m_naskVol5;

	/** 成交价格(基金) */
	public int m_nExecutePrice;

	/** 明细点数 */
	public DetailedPoints m_DetailedPoints[];

}
