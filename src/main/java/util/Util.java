/*
 * Static helpers that decode zero-terminated byte fields, XOR-mask buffers with a four-byte key,
 * format Calendar fields as zero-padded text, convert between dip and pixels, and read one tag's
 * text from XML. Each method works only on its arguments.
 */
package util;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

public class Util {
	/**
	 * xxx,xxx,xxx,\0,\0字节数据结构
	 */
	public static String StringBytesToString(byte[] bSrc,int nStartPos,int nLen)
	{
		try {
			// The field ends at the first zero byte within nLen; an empty field gives "--", and
			// any failure, such as reading past the array, gives "".
			for(int i = 0; i < nLen; i++)
			{
				if(bSrc[nStartPos + i] == 0)
				{
					nLen = i;
					break;
				}
			}
			return nLen == 0 ? "--" : new String(bSrc,nStartPos,nLen,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * xxx,xxx,xxx,\0,\0字节数据结构
	 */
	public static long StringBytesToLong(byte[] bSrc,int nStartPos,int nLen)
	{
		long lRet = 0;
		// Bytes are read as ASCII decimal digits until a zero byte or nLen, so '1','2',0 gives 12.
		for(int i = nStartPos, nEnd = nStartPos + nLen; i < nEnd; i++)
		{
			if(bSrc[i] == 0)
			{
				break;
			}
			else
			{
				lRet *= 10;
				lRet += bSrc[i] - '0';
			}
		}
		return lRet;
	}
	
	// 按key[3],key[2],key[1],key[0]循环异或
	public static void Dencrypt( byte[] b, byte[] key)
	{
		// Key bytes go in the order 3, 2, 1, 0 and repeat, so key needs at least four bytes; XOR
		// undoes itself, so running this again restores the buffer in place.
		int	i,nKeyPos=3,nLen=b.length;
		for(i=0;i<nLen;i++)
		{
			b[i] ^= key[nKeyPos]; 
			nKeyPos--;
			if(nKeyPos<0)
				nKeyPos=3;
		}
	}
	public static void Encrypt( byte[] b, byte[] key)
	{
		// Same steps as Dencrypt, so each reverses the other.
		int	i,nKeyPos=3,nLen=b.length;
		for(i=0;i<nLen;i++)
		{
			b[i]^=key[nKeyPos]; 
			nKeyPos--;
			if(nKeyPos<0)
				nKeyPos=3;
		}
	}

	public static String getYear(Calendar c) {
		return "" + c.get(Calendar.YEAR);
	}

	public static String getMonth(Calendar c) {
		// Calendar months start at 0.
		int month = c.get(Calendar.MONTH) + 1;
		return month < 10 ? "0" + month : month + "";
	}

	public static String getTime(Calendar c) {
		String time = "";
		String zoneId = c.getTimeZone().getID();
		// Any other zone is replaced by GMT+8:00 on the caller's Calendar, which stays changed.
		if (!zoneId.equals("GMT+8:00") && !zoneId.equals("北京")
				&& !zoneId.equals("UTC")) {
			c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		}

		int hour = c.get(Calendar.HOUR_OF_DAY);
		if (hour < 10) {
			time = "0" + String.valueOf(hour);
		} else {
			time = String.valueOf(hour);
		}
		time = time + ":";
		int minute = c.get(Calendar.MINUTE);
		if (minute < 10) {
			time = time + "0" + String.valueOf(minute);
		} else {
			time = time + String.valueOf(minute);
		}

		return time;
	}

	public static String getDay(Calendar c) {
		int day = c.get(Calendar.DAY_OF_MONTH);
		return day < 10 ? "0" + day : day + "";
	}

	public static String getYYYYMMDD(Calendar c) {
		return getYear(c) + getMonth(c) + getDay(c);
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) ((pxValue - 0.5f) / scale);
	}

	/**
	 * 计算两个时间的之差
	 * 
	 * @param s
	 *            原来时间
	 * @param e
	 *            后来时间
	 * @return 时间差
	 */
	public static int calcTimeDiffer(int s, int e) {
		// Both times are HHMM integers and the result is in minutes: 930 to 1045 gives 60 + 15 =
		// 75.
		return (e / 100 - s / 100) * 60 + (e % 100 - s % 100);
	}
	
	/**从一个xml结构里获取特定str的叶子str
	 * @param strData  里面一定是xml的文本
	 * @param str 字段
	 * @return 取出的字符串
	 */
	public static String getLeaf(String strData,String str)
	{
		String value = null;
		int nStart = strData.indexOf("<" + str + ">");
		if(nStart >= 0)
		{
			// Skips the opening tag, which is the name plus "<" and ">"; null means that tag was
			// not found.
			nStart += str.length() + 2;
			int nEnd = strData.indexOf("</" + str + ">",nStart);
			value = strData.substring(nStart,nEnd);
		}
		return value;
	}
}
