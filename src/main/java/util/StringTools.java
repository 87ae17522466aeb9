/*
 * Static helpers that cut delimited text into arrays, count and replace substrings, take the text
 * between two markers, zero-pad numbers and turn chars into bytes. The one-delimiter split sizes
 * its array with getCount before slicing, the two-level split applies it to rows and then to each
 * row, and getLeftString reuses getRightString on reversed strings.
 */
package util;

import java.util.Vector;

/**
 * 字符串工具类
 */
public class StringTools
{
	//解析二维的分隔字符串
	public static String[][] split(String strData,String strRowItem,String strColItem)
	{
		// Rows may differ in length: "a,b;c" with ";" and "," gives [[a,b],[c]].
		String[] strArr = split(strData,strRowItem);
		int nLen = strArr.length;
		String[][] strRet = new String[nLen][];
		for(int i = 0 ; i < nLen ; i++)
		{
			strRet[i] = split(strArr[i], strColItem);
		}
		return strRet;
	}
	
	//将十六进制的字符串转换为Long
	public static long hex2Long(String hex)
	{
       long val = 0;
       int len = hex.length();
       // More than 16 digits cannot fit in 64 bits; each digit shifts the total four bits left, so
       // "1F" gives 1, then 16 + 15 = 31.
       if (len > 16)
       {
    	   throw new NumberFormatException(hex);
       }
       for (int i = 0; i < len; ++i)
       {
          char ch = hex.charAt(i);
          switch (ch)
          {
          case '0':
          case '1':
          case '2':
          case '3':
          case '4':
          case '5':
          case '6':
          case '7':
          case '8':
          case '9':
             val = (val << 4) | ((ch - '0') & 0xF);
             break;
          case 'a':
          case 'b':
          case 'c':
          case 'd':
          case 'e':
          case 'f':
       	  val = (val << 4) | ((ch - 'a' + 10) & 0xF);

             break;
          case 'A':
          case 'B':
          case 'C':
          case 'D':
          case 'E':
          case 'F':
       	  val = (val << 4) | ((ch - 'A' + 10) & 0xF);
             break;
          default:
        	  throw new NumberFormatException(hex);
          }
       }
       return val;
	}
	
	//解析分隔字符串
	public static String[] split(String strData,String strItem)
	{
		// Each slot takes the text before the next delimiter, and text after the last one is added
		// only when non-empty, so "a,b,c" gives [a,b,c], "a,b," gives [a,b] and "" gives an empty
		// array.
		int nLen = getCount(strData,strItem);
		String[] strRet = new String[nLen];
		int nStart = 0;
		int nEnd = 0;
		for(int i = 0 ; i < nLen ; i++)
		{
			 
			nEnd = strData.indexOf(strItem, nStart);
			strRet[i] = strData.substring(nStart,nEnd);
			nStart = nEnd + strItem.length();
		}
		if(nStart < strData.length())
		{
			String[] sTemp = new String[nLen + 1];
			System.arraycopy(strRet, 0, sTemp, 0, nLen);
			sTemp[nLen] = strData.substring(nStart);
			strRet = sTemp;
		}
		return strRet;
	}
	
	//查找字符串中子串的个数
	public static int getCount(String strData,String strSub)
	{
		int nRet = 0;
		int nStart = 0;
		int nEnd = 0;
		while(true)
		{
			// The search resumes after each match, so matches never overlap: "aaa" holds "aa"
			// once.
			nEnd = strData.indexOf(strSub, nStart);
			if(nEnd < 0)
			{
				break;
			}
			nStart = nEnd + strSub.length();
			nRet++;
		}
		return nRet;
	}
	
	//将一个字符串中的某些字符转换成目标字符串
	public static String replace(String str,String sSrc,String sDes)
	{
		String ret = "";
		int nStart = 0;
		int nEnd = 0;
		while(true)
		{
			// The text between matches is copied with sDes in place of each match; a string with
			// no match is copied whole by the tail step.
			nEnd = str.indexOf(sSrc, nStart);
			if(nEnd < 0)
			{
				break;
			}
			ret += str.substring(nStart, nEnd) + sDes;
			nStart = nEnd + sSrc.length();
		}
		if(nStart < str.length())
		{
			ret += str.substring(nStart);
		}
		return ret;
	}
	
	//根据左右字符串获取中间字符串：中间字符串是从左字符串出现后到右字符串出现之前的字符串
	public static String getRightString(String str,String strStart,String strEnd)
	{
		// Only the first strStart counts; "x[ab]y" with "[" and "]" gives "ab", and a missing
		// marker gives "".
		int sPos = str.indexOf(strStart);
		if (sPos >= 0)
		{
			// The search for the end string starts just after strStart.
			int ePos = str.indexOf(strEnd,sPos + strStart.length());
			if (sPos < ePos)
			{
				return str.substring(sPos + strStart.length(),ePos);
			}
		}
		return "";
	}
	
	//根据左右字符串获取中间字符串：中间字符串是从右字符串往左到出现左字符串的字符串
	public static String getLeftString(String str,String strStart, String strEnd)
	{
		// Reversing everything turns this into a forward search from the last strEnd back to the
		// nearest strStart before it: "[a][b]" with "[" and "]" gives "b".
		StringBuffer strBuf = new StringBuffer(str);
		strBuf.reverse();
		String reversedStr = strBuf.toString();
		StringBuffer strBufStart = new StringBuffer(strStart);
		strBufStart.reverse();
		String reversedStart = strBufStart.toString();
		StringBuffer strBufEnd = new StringBuffer(strEnd);
		strBufEnd.reverse();
		String reversedEnd = strBufEnd.toString();
		StringBuffer strBufResult = new StringBuffer(getRightString(reversedStr,reversedEnd,reversedStart));
		strBufResult.reverse();
		return strBufResult.toString();
	}
	
	//在某个字符串中查找某个子串第nCount个出现的位置(下标)
	public static int findPos(String strData,String strSub,int nCount)
	{
		// Returns the index just past the nCount-th match, not its start, or -1 if there are fewer
		// matches: "a,b,c" with "," and 2 gives 4.
		int nRet = -1;
		int nStart = 0;
		int nEnd = 0;
		while(true)
		{
			nEnd = strData.indexOf(strSub, nStart);
			if(nEnd < 0)
			{
				break;
			}
			nStart = nEnd + strSub.length();
			nRet++;
			if(nRet == nCount - 1)
				break;
		}
		if(nRet != nCount - 1)
			nStart = -1;
		return nStart;
	}
	
	public static String intToString(int num, int len)
	{
		// For non-negative num, 42 with len 5 gives "00042"; with more digits than len the
		// negative start skips the leading ones, so 12345 with len 3 gives "345".
		String s = String.valueOf(num);
		char[] chars = new char[len];
		for(int i = 0; i < len - s.length(); i ++)
		{
			chars[i] = '0';
		}
		
		for(int i = len - s.length(),j = 0;i< len; i ++,j++)
		{
			if(i >= 0)
			{
				chars[i] = (char)('0' + Byte.parseByte(s.substring(j,j+1)));
			}
		}
		return new String(chars);
	}
	
	public static String[] getArrContent(String[][] str, String title)
	{
		// Row 0 is the header; every later row gives its value in the first column titled title,
		// or the result is null if none matches.
		String[] titleArr = str[0];
		String[] content = new String[str.length - 1];
		
		int index = -1;
		for(int i = 0; i < titleArr.length; i++)
		{
			if(titleArr[i].equals(title))
			{
				index = i;
				break;
			}
		}
		
		if(index >= 0)
		{
			for(int i = 0; i < content.length; i++)
			{
				content[i] = str[i + 1][index];
			}
		}
		else
		{
			content = null;
		}
		
		return content;
	}
	
	//字符串转换
	public static byte[] stringToBytes(String s)
	{
		byte[] result = new byte[s.length()];
 		for(int i = 0; i < s.length(); i ++)
 		{
 			// Only the low eight bits of each char are kept, so 'A' becomes 65.
 			result[i] = (byte)((int)s.charAt(i));
 		}
 		return result;
 	}
	 /**
	 * 根据字符截取字符串成多个字符串
	 * 
	 * @param str
	 *            需要解析的源字符串 2_123456_3_2_3
	 * @param mark
	 *            分隔符 示例"_"
	 * @return vector 返回装有多个字符串的Vector
	 */
	public static Vector cutString(String str, String mark) {
		Vector vector = new Vector();
		int flag = 0;// 标记刚开始的分割出来的字符串头部
		int tempIndex = 0;
		// A mark at index 0 fails flag > 0, so such a string, like one with no mark, returns as
		// one element; an empty string gives null.
		flag = str.indexOf(mark, 0);
		if (flag > 0) {
			while (flag > 0) {// 刚开始有几个分隔符就有几个子字符串
				// 依照第一个分隔符的位置，将其字符串头部取出
				vector.addElement(str.substring(tempIndex, flag));
				tempIndex = flag + mark.length();
				// 标记好下一个分隔符的字符串的第一位
				flag = str.indexOf(mark, tempIndex);
				// 根据现在的位置重新找分隔符的位置，直到-1说明没有找到
			}

			// Added even when empty, so a trailing mark yields a final "".
			vector.addElement(str.substring(tempIndex));// 最后一个分隔符的字符串尾部赋入向量
		} else {
			if (str.equals("") || str.equals(null)) {
				vector = null;
			} else {
				vector.addElement(str);
			}
		}
		return vector;
	}
	public static String[] cutString(String str, int len)
	{
		// len must lie between 0 and the string length, or substring throws.
		return new String[]{
				str.substring(0,len),
				str.substring(len)
		};
	}
}
