/*
 * Reverses arrays in place. The public entry checks the runtime type of its argument and passes it
 * to one of six private helpers, for byte, char, short, int, long and String arrays, and all six
 * use the same two-ended swap loop.
 */
package util;

/** 
 * 数组操作工具类
 */
public class ArrayTools {
	
	/**
	 * 对数组进行颠倒操作
	 * @param array
	 */
	public static void ArrayExchange(Object array)
	{
		// An argument of any other type, such as a float[] or null, matches no branch and is
		// returned from untouched without an error.
		if(array instanceof byte[])
			byteArrayExchange((byte[])array);
		else			
			if(array instanceof char[])
				charArrayExchange((char[])array);
			else
				if(array instanceof short[])
					shortArrayExchange((short[])array);
				else
					if(array instanceof int[])
						intArrayExchange((int[])array);
					else
						if(array instanceof long[])
							longArrayExchange((long[])array);
						else
							if(array instanceof String[])
								stringArrayExchange((String[])array);
	}
	
	
	private final static void  byteArrayExchange(byte[] array)
	{
		int nCount = array.length;
		// Only the first half is walked, so for an odd length the middle element stays put: length
		// 5 gives nLen 2, which swaps 0 with 4 and 1 with 3.
		final int nLen = nCount/2;
		// nCount now holds the last index, so nCount-i mirrors i. An empty array gives nLen 0 and
		// the loop never runs.
		nCount--;
		for (int i=0;i<nLen;i++)
		{
			byte nTemp = array[i];
			array[i] = array[nCount-i];
			array[nCount-i] = nTemp;
		}	
	}
	
	private final static void  charArrayExchange(char[] array)
	{
		int nCount = array.length;
		final int nLen = nCount/2;
		nCount--;
		for (int i=0;i<nLen;i++)
		{
			char nTemp = array[i];
			array[i] = array[nCount-i];
			array[nCount-i] = nTemp;
		}	
	}
	
	private final static void  shortArrayExchange(short[] array)
	{
		int nCount = array.length;
		final int nLen = nCount/2;
		nCount--;
		for (int i=0;i<nLen;i++)
		{
			short nTemp = array[i];
			array[i] = array[nCount-i];
			array[nCount-i] = nTemp;
		}	
	}
	
	private final static void  intArrayExchange(int[] array)
	{
		int nCount = array.length;
		final int nLen = nCount/2;
		nCount--;
		for (int i=0;i<nLen;i++)
		{
			int nTemp = array[i];
			array[i] = array[nCount-i];
			array[nCount-i] = nTemp;
		}	
	}
	
	private final static void  longArrayExchange(long[] array)
	{
		int nCount = array.length;
		final int nLen = nCount/2;
		nCount--;
		for (int i=0;i<nLen;i++)
		{
			long nTemp = array[i];
			array[i] = array[nCount-i];
			array[nCount-i] = nTemp;
		}	
	}
	
	private static void stringArrayExchange(String[] array) {
		int nCount = array.length;
		final int nLen = nCount/2;
		nCount--;
		for (int i=0;i<nLen;i++)
		{
			String nTemp = array[i];
			array[i] = array[nCount-i];
			array[nCount-i] = nTemp;
		}		
	}
}
