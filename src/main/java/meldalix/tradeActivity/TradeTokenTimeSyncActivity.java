/*
 * Collects the account (prefilled from the "account" extra), two successive token codes and the
 * token serial number. It checks them in a fixed order and sends them through AppInfo.tradeOper
 * with TOKEN_USER_TYPE and an empty password argument. Replies and failures reach the listener
 * methods off the UI thread. Each one posts a Message to replyHandler, which closes the wait
 * dialog and shows msg.obj when it is set.
 */
package meldalix.tradeActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppInfo;
import app.DisplayUtil;

import solnevio.viewActivity.R;

import tradeData.TradeHead;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

/**
 * 动态令牌同步, from the trade login: the account's token serial number and two successive token
 * codes are sent with AskTokenStateSync (req 78) so the server can catch up with the token's clock.
 */
public class TradeTokenTimeSyncActivity extends TradeGTActivity implements View.OnClickListener,
		TradeOperCallBackListener {

	/** 客户号 login type, the one a dynamic token belongs to */
	private final int TOKEN_USER_TYPE = 5;

	private EditText accEditText;
	private EditText currentToken;
	private EditText nextToken;
	private EditText serialNumber;

	private Handler replyHandler = new Handler() {
		public void handleMessage(Message msg) {
			closeWait();
			if (msg.obj != null) {
				showAlertDialog((String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_token_sync_layout);

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView.setText("令牌同步");

		accEditText = (EditText) findViewById(R.id.accEditText);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getString("account") != null) {
			accEditText.setText(bundle.getString("account"));
		}
		currentToken = (EditText) findViewById(R.id.currenttoken);
		nextToken = (EditText) findViewById(R.id.nexttoken);
		serialNumber = (EditText) findViewById(R.id.tokenserialnumber);

		((Button) findViewById(R.id.confirm)).setOnClickListener(this);
		((Button) findViewById(R.id.cancle)).setOnClickListener(this);
	}

	/**
	 * Anything other than cancel is handled as confirm, since only the two buttons are given this
	 * listener.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.cancle) {
			finish();
			return;
		}
		String account = accEditText.getText().toString().trim();
		String cur = currentToken.getText().toString().trim();
		String next = nextToken.getText().toString().trim();
		String serial = serialNumber.getText().toString().trim();
		// The checks stop at the first failure, so only one alert shows. The order is: account,
		// both codes present, codes different, then serial. For example, codes 123456 and 123456
		// are refused before the serial is looked at.
		if (account.length() == 0) {
			showAlertDialog("请输入资金账号!");
		} else if (cur.length() == 0 || next.length() == 0) {
			showAlertDialog("请输入连续两个令牌动态码!");
		} else if (cur.equals(next)) {
			showAlertDialog("两个令牌动态码不能相同，请等待令牌刷新后再输入!");
		} else if (serial.length() == 0) {
			showAlertDialog("请输入令牌序列号!");
		} else {
			showWaiting();
			// The third argument, in the position of a password, is always sent as "".
			AppInfo.tradeOper.AskTokenStateSync(TOKEN_USER_TYPE, account, "", cur, next, serial, this);
		}
	}

	public void receiveData(TradeHead head, TradeResultBodyPackBase body) {
		Message msg = new Message();
		// A null body leaves obj null, so the wait closes silently. "0000" with an empty or null
		// message shows "令牌同步成功!". Any other case shows the server's message, and nothing when
		// that message is null.
		if (body != null) {
			msg.obj = "0000".equals(body.m_sResultCode) && (body.m_sResultMsg == null || body.m_sResultMsg.length() == 0)
					? "令牌同步成功!" : body.m_sResultMsg;
		}
		replyHandler.sendMessage(msg);
	}

	public void cancel() {
		replyHandler.sendMessage(new Message());
	}

	public void timeOut() {
		Message msg = new Message();
		msg.obj = "网络连接超时，请重试!";
		replyHandler.sendMessage(msg);
	}
}
