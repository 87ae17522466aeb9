/*
 * Lock screen that asks for the trade password before trading can go on. A correct entry clears
 * AppInfo.mTradeIsLocked, sends a back key press to leave this screen and restarts the idle clock.
 * A wrong entry shows an alert dialog. The back logo, the cancel button and the back key while
 * locked all open HomeViewActivity and finish this screen. The settings button opens
 * SystemSetActivity and leaves this screen open underneath.
 */
package meldalix.tradeActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.AppInfo;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;
import solnevio.viewActivity.SystemSetActivity;

public class TradeLockActivity extends TradeGTActivity {
	private EditText mPwEditText; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.trade_suo_layout);
		
		// backLogo and queryLogo are inherited fields.
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setBackgroundResource(R.drawable.backhome);
		backLogo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent();
		    	intent.setClass(TradeLockActivity.this, HomeViewActivity.class);
		    	startActivity(intent);
				finish();
				
				return false;
			}
		});
		
		// 设置按钮  
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setBackgroundResource(R.drawable.setbutton);
		queryLogo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent();
		    	// finish is not called here, so returning from settings comes back to this lock
		    	// screen.
		    	intent.setClass(TradeLockActivity.this, SystemSetActivity.class);		    	
		    	startActivity(intent);
				
				return false;
			}
		});
		
		mPwEditText = (EditText) findViewById(R.id.pwdEditText);

		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = mPwEditText.getText().toString();
				// Input is checked against the static TradeHomeActivity.password, and empty input
				// is rejected before that comparison.
				if (!str.equals("") && str.equals(TradeHomeActivity.password)) {
					AppInfo.mTradeIsLocked = false;
					// The flag is cleared before the key is sent, so onKeyDown passes the back key
					// to the superclass instead of redirecting to the home screen.
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

					// Without this reset, the old start time would still exceed the limit, and the
					// next timer check would lock again at once.
					mLockedStartTime = System.currentTimeMillis(); // 置当前时间为锁屏时间起始点
				} else {
					Message ms = new Message();
					// alertNoticeHandler shows this text in an alert dialog.
					ms.obj = "交易密码错误";
					alertNoticeHandler.sendMessage(ms);
				}
			}
		});

		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TradeLockActivity.this, HomeViewActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While still locked, back goes to the home screen instead of returning to the locked
		// trade screen beneath.
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK && AppInfo.mTradeIsLocked == true)
		{
			Intent intent = new Intent();
	    	intent.setClass(TradeLockActivity.this, HomeViewActivity.class);
	    	startActivity(intent);
			finish();
			
			return false;
		}

		
		return super.onKeyDown(keyCode, event);
	}
	
	private Handler alertNoticeHandler = new Handler() {
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			showAlertDialog(str);
		}
	};
}
