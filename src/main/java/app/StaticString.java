/*
 * MyLog forwards error, verbose, info and warning messages to android.util.Log only while the
 * private isLog flag is true. It starts true, so every call logs.
 */
package app;

import android.util.Log;

public class StaticString 
{
    public static class MyLog
    {
    	public static void e(String tag, String text)
        {
            if (isLog)
                Log.e(tag, text);
        }
    	public static void v(String tag, String text)
    	{
    		if (isLog)
    			Log.v(tag, text);
    	}
    	
    	public static void i(String tag, String text)
    	{
    		if (isLog)
    			Log.i(tag, text);
    	}
    	
    	public static void w(String tag, String text)
    	{
    		if (isLog)
    			Log.w(tag, text);
    	}
    }
    
    private static boolean isLog=true;
    
}
