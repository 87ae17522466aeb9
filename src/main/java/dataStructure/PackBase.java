/*
 * Contract for structures that decode themselves from a byte buffer at a given offset.
 */
package dataStructure;

public interface PackBase {

	public  byte[] pack = null;

	/**
	 * 解包
	 * @param bSrc	原始缓冲区
	 * @param start	偏移地址
	 */
	public void unpack(final byte[] bSrc,final int start, Object object);
	
	/**
	 * 获取包的大小
	 * @return	包大小
	 */
	public int size();
}
