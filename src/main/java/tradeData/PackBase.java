package tradeData;

public abstract class PackBase {
	/**
	 * Set by subclasses; size throws if pack was never assigned.
	 */
	public byte[] pack;

	public PackBase() {
	}

	/**
	 * 打包
	 * 
	 * @return byte[] 返回打好包的字节数组
	 */
	public abstract byte[] pack();

	/**
	 * 拆包
	 */
	public abstract void unpack(byte[] bSrc);

	/**
	 * sizeOf
	 */
	public int size() {
		return pack.length;
	}
}
