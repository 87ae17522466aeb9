/*
 * Maps price changes and order-side codes to 32-bit ARGB colour ints, and parses hex colour
 * strings. Most methods read the shared AppInfo.styleColor setting. A value of 0 means red for a
 * rise and green for a fall, and any other value swaps the two.
 */
package util;

import app.AppInfo;

/** 
 * 颜色工具类
 */ 
public class ColorTools {
	/**
	 * 涨跌颜色: 跌为绿, 涨为红, 平为黑
	 * @param nCur
	 * @param nPreCls
	 * @return
	 */
	public static int getUpDownColor2(int nCur, int nPreCls)
    {
		// Ignores styleColor: a fall gives 0xFF008000, a rise gives 0xFFFF0000 and no change gives
		// opaque black.
		return  nCur != nPreCls ? (nCur < nPreCls ? 0xFF008000 : 0xFFFF0000) : 0xFF000000;
    }
	
	public static int getUpDownColor(int nCur, int nPreCls)
	{
		// Green is the default, so only the red case and the equal case need assigning. With
		// styleColor 0, a current value of 9 against a previous 10 stays green; with any other
		// styleColor the same fall turns red.
		int color = 0xFF00E600;
		
		if(AppInfo.styleColor == 0) //红涨绿跌
		{
			if(nCur != nPreCls)	
			{				
				if(nCur > nPreCls) color = 0xFFFF0000;
			}
			else  color = 0xFFFFFFFE;	
		}
		else 
		{
			if(nCur != nPreCls)	
			{				
				if(nCur < nPreCls) color = 0xFFFF0000;
			}
			else  color = 0xFFFFFFFE;	
		}			
		return color;					
	}
	
	public static int getUpDownColor(float nCur, float nPreCls)
	{
		int color = 0xFF00E600;
		
		if(AppInfo.styleColor == 0) //红涨绿跌
		{
			if(nCur == nPreCls) color = 0xFFFFFFFE;
			else 
			{
				if(nCur < nPreCls) color = 0xFF00E600;
				else  color = 0xFFFF0000;	
			}
		}
		else 
		{
			if(nCur == nPreCls) color = 0xFFFFFFFE;
			else 
			{
				if(nCur > nPreCls) color = 0xFF00E600;
				else  color = 0xFFFF0000;	
			}
		}			
		return color;					
	}
	
	public static int getUpDownColor(long nCur, long nPreCls)
	{
		int color = 0xFF00E600;
		
		if(AppInfo.styleColor == 0) //红涨绿跌
		{
			if(nCur != nPreCls)	
			{				
				if(nCur < nPreCls) color = 0xFF00E600;
				else  color = 0xFFFF0000;
			}
			else  color = 0xFFFFFFFE;	
		}
		else 
		{
			if(nCur != nPreCls)	
			{				
				if(nCur > nPreCls) color = 0xFF00E600;
				else  color = 0xFFFF0000;
			}
			else  color = 0xFFFFFFFE;	
		}			
		return color;					
	}
	
	
	public static int getDownColor()
	{
		// With styleColor 0 a fall is 0xFF00FFFF, and otherwise it is the red used for rises.
		// getUpColor returns the same pair the other way round.
		return (AppInfo.styleColor == 0) ? 0xFF00FFFF : 0xFFFF0000;
	}
	
	
	public static int getUpColor()
	{
		return (AppInfo.styleColor == 0) ? 0xFFFF0000 : 0xFF00FFFF;
	}
	
	
	public static int getWind(byte code)
	{
		// Codes other than 'B', 'S' and 'F' fall back to 0xFFFFFFFE, the same value the up/down
		// methods use for no change.
		int ret = 0xFFFFFFFE;
		
		if(code == 'B') ret = 0xFFFF0000;
		else if(code == 'S') ret = 0xFF339900;   //委托色
		else if(code == 'F') ret = 0xFF333333;   //委托色
		
		return ret;
	}	
	
	/**
	 * 将十六进制颜色字符串(大写字母)转换成颜色(格式不对会带来严重的后果),如 32FF88
	 * 6位时前面补FF作为透明度
	 * @param sColor 颜色值
	 * @return	颜色
	 */
	public static int ColorTools_HexToColor(String sColor)
	{
		
		// Expects an even count of uppercase hex digits. Six digits get an FF alpha prefix, so
		// 32FF88 parses as 0xFF32FF88.
		byte[] pSrc= sColor.length() == 6 ? ("FF" + sColor).getBytes(): sColor.getBytes();
        int pDes = 0;
		int i = 0;
		while(i < pSrc.length){
			if ((pSrc[i] >= '0') && (pSrc[i] <= '9'))
				pDes += (pSrc[i] - '0') << 4;
			else
				pDes += (pSrc[i] - 'A' + 10) << 4;
			i++;
			if ((pSrc[i] >= '0') && (pSrc[i] <= '9'))
				pDes |= (pSrc[i] - '0');
			else
				pDes |= (pSrc[i] - 'A' + 10);
			
			// Returning before the shift keeps the last pair in the low byte, while every earlier
			// pair has been moved up eight bits.
			if (i == (pSrc.length - 1))
				return pDes;
			pDes = pDes << 8;
			i ++;
		}
		return pDes;
	}
}
