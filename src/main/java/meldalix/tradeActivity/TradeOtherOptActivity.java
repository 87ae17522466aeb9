/*
 * Shows the account's home and mobile numbers from the intent extras in two editable fields. On
 * confirm, it sends them with the stored userType, userName, password and name through the shared
 * tradeOper. The outcome comes back through the TradeOperCallBackListener methods, off the UI
 * thread. Each of them builds a Message whose obj is the text to show, and replyHandler closes the
 * wait dialog and shows that text on the UI thread. A Message with no obj only closes the wait
 * dialog.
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
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

/**
 * 其它功能: the account's contact details. The home and mobile numbers passed in can be changed
 * (AskChangeUserInfo, req 35).
 */
public class TradeOtherOptActivity extends TradeGTActivity implements View.OnClickListener,
		TradeOperCallBackListener {

	private TradeOper tradeOper;
	private int userType;
	private String userName = "";
	private String password = "";
	private String name = "";
	private EditText homeTelEditText;
	private EditText mobileTelEditText;

	/** Replies arrive on the network thread; the screen is updated here. */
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
		tradeOper = AppInfo.tradeOper;
		setContentView(R.layout.trade_other_opt_layout);

		String title = "其它功能";
		String homeTel = "";
		String mobileTel = "";
		// Without extras the fields start empty and the login strings keep their "" defaults; the
		// two-argument getString calls fall back to "" when a key is missing.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userType = bundle.getInt("userType");
			userName = bundle.getString("userName");
			password = bundle.getString("password");
			if (bundle.getString("titleStr") != null) {
				title = bundle.getString("titleStr");
			}
			name = bundle.getString("name", "");
			homeTel = bundle.getString("homeTel", "");
			mobileTel = bundle.getString("mobileTel", "");
		}

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView.setText(title);

		homeTelEditText = (EditText) findViewById(R.id.homeTelEditText);
		homeTelEditText.setText(homeTel);
		mobileTelEditText = (EditText) findViewById(R.id.mobileTelEditText);
		mobileTelEditText.setText(mobileTel);

		((Button) findViewById(R.id.confirm)).setOnClickListener(this);
		((Button) findViewById(R.id.cancle)).setOnClickListener(this);

		// The lock check runs after every view is bound, so the screen is fully built before
		// GoToSuoScreen is called.
		if (AppInfo.mTradeIsLocked) {
			GoToSuoScreen();
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			String homeTel = homeTelEditText.getText().toString().trim();
			String mobileTel = mobileTelEditText.getText().toString().trim();
			// Either number alone is enough; only both empty is refused. The check uses trimmed
			// text, so a field holding only spaces counts as empty.
			if (homeTel.length() == 0 && mobileTel.length() == 0) {
				showAlertDialog("请输入联系电话!");
				return;
			}
			// Every callback path ends in replyHandler calling closeWait, so the wait dialog
			// opened here is always closed, whether the reply is data, a cancel or a time-out.
			showWaiting();
			// A field left blank is sent as "", and the three trailing arguments are always sent
			// empty.
			tradeOper.AskChangeUserInfo(userType, userName, password, name, homeTel,
					mobileTel, "", "", "", this);
		} else if (v.getId() == R.id.cancle) {
			finish();
		}
	}

	public void receiveData(TradeHead head, TradeResultBodyPackBase body) {
		Message msg = new Message();
		// A null body sends a Message without obj, so the wait closes and no alert is shown.
		if (body == null) {
			replyHandler.sendMessage(msg);
			return;
		}
		// Any code other than "0000" shows the server's message as it is. With "0000" the server's
		// message is shown when it is non-empty, and otherwise "修改成功!".
		if (!"0000".equals(body.m_sResultCode)) {
			msg.obj = body.m_sResultMsg;
		} else {
			msg.obj = body.m_sResultMsg != null && body.m_sResultMsg.length() > 0 ? body.m_sResultMsg : "修改成功!";
		}
		replyHandler.sendMessage(msg);
	}

	/**
	 * A cancelled request only closes the wait dialog.
	 */
	public void cancel() {
		replyHandler.sendMessage(new Message());
	}

	public void timeOut() {
		Message msg = new Message();
		msg.obj = "网络连接超时，请重试!";
		replyHandler.sendMessage(msg);
	}
}
