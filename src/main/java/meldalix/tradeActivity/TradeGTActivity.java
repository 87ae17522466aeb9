/*
 * Base trade activity that locks the trade screens after a period without touches. Each touch-down
 * stores its time in the static mLockedStartTime, shared by every subclass, including
 * TradeLockActivity. Once startTradeLockTimer has been called, a Timer task checks the idle time
 * every minute. When it exceeds AppInfo.mTradeIntLockTime minutes, the task sends message 1 to
 * UpDateTradeHandler, which marks trading as locked and opens TradeLockActivity.
 * stopTradeLockTimer ends the timer, and finish closes the shared TradeOper network link.
 */
package meldalix.tradeActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import app.AppInfo;
import app.GtActivity;

import java.util.Timer;
import java.util.TimerTask;

import tradeData.TradeOper;

public class TradeGTActivity extends GtActivity {
	
	public static TradeOper m_TradeOper;					// 长链接协议类
	
	/** 最后一次点击屏幕的时间	 */
	public static long mLockedStartTime = 0;
	private TradeLockTask mTradeLockTask;
	private Timer timer;
	
	private final int LOCK_TIME_PRE = 60; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if( ev.getAction() == MotionEvent.ACTION_DOWN){	
			// The field is static, so a touch in any subclass resets the one idle clock that all
			// of them share.
			mLockedStartTime = System.currentTimeMillis();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * The timer thread sends messages here so that the lock flag update and the activity start run
	 * on the thread that created this activity.
	 */
	Handler UpDateTradeHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int what = msg.what;
			switch(what)
			{
				case 0:
				break;
				
				case 1:{
					AppInfo.mTradeIsLocked = true;
					if( AppInfo.mIsInTrade )
						GoToSuoScreen();
					
					break;
					}
			}
		}
	};
	
	public void GoToSuoScreen(){
		// A negative lock time turns locking off, so the flag is cleared and no lock screen opens.
		if( AppInfo.mTradeIntLockTime >= 0 )
		{
			Intent intent = new Intent();
			intent.setClass(TradeGTActivity.this, TradeLockActivity.class);
			startActivity(intent);
		}
		else
		{
			AppInfo.mTradeIsLocked = false;
		}
	}
	
	class TradeLockTask extends TimerTask
	{
		public void run()
		{
			System.out.println("--!--TradeLockTask run!!!");
			// When the user is logged out or locking is off, the task cancels itself and never
			// runs again.
			if( AppInfo.hasLogin && AppInfo.mTradeIntLockTime >= 0)
			{
				Message msg = new Message();
				long unLockInterval = 0;
				// This is skipped while already locked, so message 1 is not sent again each
				// minute.
				if( AppInfo.mTradeIsLocked == false && AppInfo.mTradeIntLockTime >= 0){
					System.out.println("--!--lock time:" + (System.currentTimeMillis() - mLockedStartTime) / 1000);
					unLockInterval = System.currentTimeMillis() - mLockedStartTime;
					// For example, a lock time of 5 gives 300000 ms, so an idle time of 301 s
					// sends the lock message; with checks a minute apart, the lock can arrive up
					// to a minute late.
					if( unLockInterval > AppInfo.mTradeIntLockTime * 60 * 1000 )	// 单位为毫秒
					{
						msg.what = 1;
						UpDateTradeHandler.sendMessage(msg);
					}
				}
			}
			else
				cancel();
		}
	}
	
	// 锁屏计时开始
	protected void startTradeLockTimer()
	{
		if( timer == null )
			timer = new Timer();
		// The old task is cancelled first so a restart leaves only one task counting.
		if( mTradeLockTask != null )
			mTradeLockTask.cancel();
		mTradeLockTask = new TradeLockTask();
		mLockedStartTime = System.currentTimeMillis();
		// The first check runs at once, then every 60 s.
		timer.schedule(mTradeLockTask, 0, 60 * 1000);
		AppInfo.mTradeIsLocked = false;
	}
	
	// 锁屏计时停止
	public void stopTradeLockTimer()
	{
		if( mTradeLockTask != null )
		{
			mTradeLockTask.cancel();
			mTradeLockTask = null;
		}
		if( timer != null )
		{
			// A cancelled Timer cannot schedule again, so it is set to null and
			// startTradeLockTimer builds a new one.
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public void finish()
	{
		if( m_TradeOper != null )
		{
			m_TradeOper.cancelNet();
		}
		
		super.finish();
	}
	
}
