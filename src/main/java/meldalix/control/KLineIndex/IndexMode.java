package meldalix.control.KLineIndex;

/**
 * 指标的模式如下
 */
public class IndexMode {
	// 量
	public static final byte VOLUME = 0x00;

	// MACD
	public static final byte MACD = 0x01;

	// DMI
	public static final byte DMI = 0x02;

	// DMA
	public static final byte DMA = 0x03;

	// RSI
	public static final byte RSI = 0x04;

	// WR
	public static final byte WR = 0x05;

	// SAR
	public static final byte SAR = 0x06;

	// KDJ
	public static final byte KDJ = 0x07;

	// MCST
	public static final byte MCST = 0x09;

	// BOLL
	public static final byte BOLL = 0x08;
}
