/*
 * Runs the trade login screen for an ordinary securities account or a margin credit account, then
 * sends the logged-in user to the screen the launching intent asked for. onCreate fills missing
 * launch values from persisted TradeRecord slots. It also wires the account-kind spinner, the
 * verification-mode spinner, the saved-account popup and the bottom toolbar. Confirm validates the
 * inputs and sends the request through one of two shared TradeOper objects. Replies arrive later
 * in receiveData, which stores session data in static fields of the home activities, updates the
 * saved-account history and starts the next screen. UI work coming from callbacks goes through
 * Handlers created on the main thread.
 */
package meldalix.tradeActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.DisplayUtil;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.MyPopupInterceptor;

import meldalix.tradeActivity.fund.FundOptActivity;
import meldalix.tradeActivity.margin.MarginHomeActivity;
import meldalix.tradeActivity.margin.MarginQueryActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Vector;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeRecord;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * 登录类<br>
 * (1) 普通账户登录<br>
 * (2) 融资融券信用账户登录<br>
 *
 */
public class TradeLoginActivity extends TradeGTActivity implements
	OnClickListener, TradeOperCallBackListener,AppOper{
	/**
	 * Set to the newest instance in onCreate so other code can reach the live login screen;
	 * nothing here clears it.
	 */
	public static TradeLoginActivity tradeLoginInstans = null;
	
	/**无融资融券账户登录状态*/
	public static final int S_NNOACCOUNT_LOGIN = -1;
	/**普通账户登陆状态*/
	public static final int S_NNORMAL_ACCOUNT = 0;
	/**融资融券登录状态*/
	public static final int S_NMARGIN_ACCOUNT = 1;
	
	/**
	 * Starts as no login and becomes S_NNORMAL_ACCOUNT or S_NMARGIN_ACCOUNT only after a
	 * successful login reply.
	 */
	private static int s_nCurrentAccountType = S_NNOACCOUNT_LOGIN;
	
	private TextView checkCodeText;
	private EditText accET;
	private EditText pwdET;
	private EditText checkET;
	private CheckBox saveAccFlag;
	private Spinner accType;
	private Spinner m_spinnerLoginType;
	private Spinner spinnerLoginType;
	private MyPopupInterceptor myPop;
	private GridView toolbarGrid;
	private ViewFlipper mViewFlipper;
	private GridView mGridView;
	private LinearLayout mLayout;
	private PopupWindow popup;

	/**
	 * Parsed from the login reply; both are reset in onResume so a value from an earlier reply is
	 * not forwarded.
	 */
	private String mStrNotice;
	private String mStrAnnounce;

	private int ismargin = -1;
	/**
	 * Gates showWait. It is set true in onCreate and false in onPause, and onResume never sets it
	 * back, so after the first pause dispatch messages no longer close the waiting dialog.
	 */
	private boolean isShow = true;
	private String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };
	/**
	 * Server account-type codes indexed by accType spinner position: position i sends userType[i].
	 * Reverse lookups search this array for a stored code, so a stored "3" selects position 3.
	 */
	private final int[] userType = { 5, 1, 2, 3, 4, 12, 13, 14 };
	private final String[] userTypeStr = { "客户号", "上海A股", "深圳A股", "上海B股","深圳B股" };
	private final String [] m_strMarginUserArray={"客户号"};
	private final String [] m_strloginTypeArray={"普通证券账户","融资融券信用账户"};
	/** 是否是融资融券账号 */
	private boolean m_bIsMarginUser = false;
	/**
	 * These two flags pick the request path and the history list. When both are true, margin code
	 * runs after normal code in the popup and its list wins, while confirm takes the margin path
	 * first.
	 */
	private boolean m_bIsNormalUser = true;
	
	/**
	 * Saved account names with their type codes, most recent first after a login. saveHistoryUser
	 * mirrors them to record slot 12 (ordinary) and slot 13 (margin).
	 */
	private Vector<HistoryUser> m_historyUser = new Vector<HistoryUser>();
	private Vector<HistoryUser> m_marginHistoryUser = new Vector<HistoryUser>();
	private String userName = "";
	private String password = "";
	private int tradeTypeIndex = -1;
	private String curUserType = "";
	private String stockCode = "";
	private String secomName = "";
	private String businesstag = "";
	private String departmentName = "";
	private String departmentId = "";


	/**
	 * True means image verification code mode, where the typed text must match checkCodeText;
	 * false means dynamic token mode.
	 */
	private boolean checkCodeFlag = false;
	/**
	 * Kept as text; Boolean.parseBoolean turns anything other than "true" (ignoring case) into
	 * false.
	 */
	private String savaAcc = "";
	
	/**
	 * Order matters: the verification listener treats position 0 as the image code and position 1
	 * as the token.
	 */
	private String[] loginTypes = new String[]{"验  证  码", "动态令牌"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both TradeOper objects are app-wide and created once. "R" and "M" mark the pack type of
		// ordinary and margin requests, and each operator targets its own address.
		if (AppInfo.tradeOper == null) {
			AppInfo.tradeOper = new TradeOper(this, AppInfo.ADD_Trade);
			AppInfo.tradeOper.setPackType("R");
			AppInfo.tradeOper.setConext(this);
		}
		if (AppInfo.tradeMarginTradeOper == null) {
			AppInfo.tradeMarginTradeOper = new TradeOper(this, AppInfo.ADD_Trade_Margin);
			AppInfo.tradeMarginTradeOper.setPackType("M");
			AppInfo.tradeMarginTradeOper.setConext(this);
		}
		// Requests start on the ordinary operator. Confirm swaps to the margin one when needed, so
		// receiveData reads the state of the operator that sent the request.
		m_TradeOper=AppInfo.tradeOper;
		String check = (String)TradeRecord.getInstance().getRecord(8);
		// Forced true, so the verification block further down is always shown on entry.
		checkCodeFlag = true;
		isShow = true;
		setContentView(R.layout.trade_login_layout);
		tradeLoginInstans = this;
		tradeTypeIndex = -1;
		// A bundle is present when another screen relaunches login with its state, including this
		// screen via chooseBroker.
		Bundle bundle = getIntent().getExtras();
		
		m_spinnerLoginType=(Spinner)findViewById(R.id.spinnerLoginTypenew);
		if (bundle != null) {
			// Bundle.getInt returns 0 for a missing key, so a bundle without "tradeType" sends a
			// successful login to buy/sell rather than to the home screen that -1 selects.
			tradeTypeIndex = bundle.getInt("tradeType");
			stockCode = bundle.getString("stockCode");
			curUserType = bundle.getString("curUserType");
			userName = bundle.getString("userName");
			secomName = bundle.getString("secomName");
			businesstag = bundle.getString("businesstag");
			departmentName = bundle.getString("departmentName");
			departmentId = bundle.getString("departmentId");
			savaAcc = bundle.getString("savaAcc");
			// getBoolean yields false for a missing key. When a caller fixes the account kind, the
			// kind spinner is hidden and the label names that kind.
			m_bIsMarginUser=bundle.getBoolean("marginUser");
			m_bIsNormalUser=bundle.getBoolean("normalUser");
			if(m_bIsMarginUser){
				ismargin=2;
				m_spinnerLoginType.setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.loginTypeTextView)).setText("融资融券信用账户登录");
			}
			// Runs after the margin check, so if both flags arrive true the ordinary label and
			// ismargin value win.
			if(m_bIsNormalUser){
				ismargin=1;
				m_spinnerLoginType.setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.loginTypeTextView)).setText("普通证券账户登录");
			}
		}
		// Only on HVGA screens is an empty message queued on the inherited reinitControlHandler.
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		// Each launch value falls back to its TradeRecord slot: 1 for user type, 3 for secomName,
		// 5 for businesstag, 6 for department name and 7 for department id.
		if(curUserType == null || curUserType.trim().length() < 1){
			curUserType = (String)TradeRecord.getInstance().getRecord(1);
		}
		if(secomName == null || secomName.trim().length() < 1){
			secomName = (String)TradeRecord.getInstance().getRecord(3);
		}
		if(businesstag == null || businesstag.trim().length() < 1){
			businesstag = (String)TradeRecord.getInstance().getRecord(5);
		}
		
		if(departmentName == null || departmentName.trim().length() < 1){
			departmentName = (String)TradeRecord.getInstance().getRecord(6);
		}
		if(departmentId == null || departmentId.trim().length() < 1){
			departmentId = (String)TradeRecord.getInstance().getRecord(7);
			if(departmentId == null || departmentId.trim().length() < 1){
				// "000000" is the placeholder that onClick treats as no branch chosen when
				// businesstag is "1".
				departmentId = "000000";
			}
		}
		if(savaAcc == null || savaAcc.trim().length() < 1){
			savaAcc = (String)TradeRecord.getInstance().getRecord(2);
			if(savaAcc == null || savaAcc.trim().length() < 1){
				savaAcc = "false";
			}
		}
		// Published globally before any request is built.
		TradeHead.DepartmentId = departmentId;

		Button btnConfirm = (Button) findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(this);

		Button btnCancle = (Button) findViewById(R.id.cancle);
		btnCancle.setOnClickListener(this);
		
		Button tokenSync = (Button) findViewById(R.id.tokensync);
		tokenSync.setOnClickListener(this);

		checkCodeText = (TextView) findViewById(R.id.checkCodeText);
		checkCodeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the code text asks for a new code. Unlike requestData, which returns
				// silently, this path tells the user when no trade address is set.
				if(AppInfo.ADD_Trade!=null && AppInfo.ADD_Trade.trim().length() >= 1){
					requestData();				
				}else{
					errorReport("交易地址异常，请联系客服！");
				}
			}
		});
		accET = (EditText) findViewById(R.id.accEditText);
		pwdET = (EditText) findViewById(R.id.pwdEditText);
		checkET = (EditText) findViewById(R.id.checkEditText);

		saveAccFlag = (CheckBox) findViewById(R.id.recordAcc);

		ImageView ib = (ImageView) findViewById(R.id.ib_accbutton);
		ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the name list for the active account kind. With both flags set the margin
				// list replaces the normal one; with neither flag set the popup gets an empty
				// list.
				String[] strs=new String[0];
				if(m_bIsNormalUser){									
					strs = new String[m_historyUser.size()];
					for (int i=0;i<strs.length;i++) {
						strs[i] = m_historyUser.elementAt(i).userName;
					}
				}
				if(m_bIsMarginUser){
					strs=new String[m_marginHistoryUser.size()];
					for(int i=0;i<strs.length;i++){
						strs[i]=m_marginHistoryUser.elementAt(i).userName;
					}
				}
			
				WindowManager wm = getWindowManager();
				myPop = new MyPopupInterceptor(TradeLoginActivity.this, wm, v, strs, new MyPopupInterceptor.OnMyUserInfoListener() {
					@Override
					public void onUserItemClick(int position, int type, String[] strs) {
						// The popup reports its action by type: 0 picks the entry at position, 1
						// passes back the remaining names in their new order, 2 removes the entry
						// at position.
						switch (type){
							case 0:
								HistoryUser hu=null;
								if(m_bIsNormalUser){
								hu = m_historyUser.elementAt(position);
								}
								if(m_bIsMarginUser){
								hu=m_marginHistoryUser.elementAt(position);
								}
								// An empty or null stored type becomes "0". No code in userType
								// equals 0, so the loop leaves the type spinner where it was.
								// Integer.parseInt throws on a non-numeric stored type.
								curUserType = hu.userType;
								if(curUserType == null || curUserType.trim().length() < 1){
									curUserType = "0";
								}
								for(int i = 0; i<userType.length; i++){
									if(userType[i] == Integer.parseInt(curUserType)){
										accType.setSelection(i);
										break;
									}
								}
								accET.setText(hu.userName);
								myPop.dismiss();
								break;
							case 1:
								// Rebuilds the history in the order of strs, keeping only entries
								// whose names appear there; for example, history [A,B,C] with strs
								// [C,A] becomes [C,A].
								Vector<HistoryUser> temp=new Vector<HistoryUser>();
								if(m_bIsNormalUser){
									for(int i=0;i<strs.length;i++){
										for(int j=0;j<m_historyUser.size();j++){
											if(m_historyUser.elementAt(j).userName.equals(strs[i])){
												temp.add(m_historyUser.elementAt(j));
											}
										}
									}
									m_historyUser = temp;
								}
								if(m_bIsMarginUser){
									for(int i=0;i<strs.length;i++){
										for(int j=0;j<m_marginHistoryUser.size();j++){
											if(m_marginHistoryUser.elementAt(j).userName.equals(strs[i])){
												temp.add(m_marginHistoryUser.elementAt(j));
											}
										}
									}
									m_marginHistoryUser = temp;
								}
								// Saving before reading the first entry also clears the save
								// checkbox when the list has become empty.
								saveHistoryUser();
								HistoryUser hu1 = null;
								if(m_bIsNormalUser){
									hu1 = m_historyUser.size() > 0 ? m_historyUser.elementAt(0) : null;
								}
								if(m_bIsMarginUser){
									hu1 = m_marginHistoryUser.size() > 0 ? m_marginHistoryUser.elementAt(0) : null;
								}
								// With no entries left, the account field is cleared and the type
								// spinner keeps its position.
								if(hu1 == null){
									accET.setText("");
									break;
								}

								curUserType = hu1.userType;
								if(curUserType == null || curUserType.trim().length() < 1){
									curUserType = "0";
								}
								for(int i = 0; i<userType.length; i++){
									if(userType[i] == Integer.parseInt(curUserType)){
										accType.setSelection(i);
										break;
									}
								}
								accET.setText(hu1.userName);
								break;
							case 2:
								// Any removal is saved at once. Only removing the first entry
								// changes the account field, because the first entry is the one
								// shown after a login.
								if(m_bIsNormalUser){
									m_historyUser.remove(position);
								}
								if(m_bIsMarginUser){
									m_marginHistoryUser.remove(position);
								}
								
								saveHistoryUser();
								if(position == 0){
									HistoryUser hu2 = null;
									if(m_bIsNormalUser){
										// If the list is now empty: clear the account, try to
										// reset the type to code 0 and close the popup; the break
										// leaves the switch.
										if(m_historyUser.size() < 1){
											accET.setText("");
											curUserType = "0";
											for(int i = 0; i<userType.length; i++){
												if(userType[i] == Integer.parseInt(curUserType)){
													accType.setSelection(i);
													break;
												}
											}
											myPop.dismiss();
											break;
										}
										hu2 = m_historyUser.elementAt(0);
									}
									if(m_bIsMarginUser){
										if(m_marginHistoryUser.size() < 1){
											accET.setText("");
											curUserType = "0";
											for(int i = 0; i<userType.length; i++){
												if(userType[i] == Integer.parseInt(curUserType)){
													accType.setSelection(i);
													break;
												}
											}
											myPop.dismiss();
											break;
										}
										hu2 = m_marginHistoryUser.elementAt(0);
									}

									// Otherwise the new first entry is shown with its stored type.
									curUserType = hu2.userType;
									if(curUserType == null || curUserType.trim().length() < 1){
										curUserType = "0";
									}for(int i = 0; i<userType.length; i++){
										if(userType[i] == Integer.parseInt(curUserType)){
											accType.setSelection(i);
											break;
										}
									}
									accET.setText(hu2.userName);
								}
								myPop.dismiss();
								break;
						}
					}
				});
			}
		});
		// Preselects the margin entry when the launch asked for trade type 7 or 8 or fixed the
		// margin kind.
		LoginSpinnerData m_arrayAdaterLoginType = new LoginSpinnerData(TradeLoginActivity.this,m_strloginTypeArray);
		m_spinnerLoginType.setAdapter(m_arrayAdaterLoginType);
		if(tradeTypeIndex==7||tradeTypeIndex==8||m_bIsMarginUser){
			m_spinnerLoginType.setSelection(1);
		}
		// Switching account kind clears both fields. It then reloads the saved name, save flag and
		// type from that kind's slots: 0, 2 and 1 for ordinary, 9, 10 and 11 for margin.
		m_spinnerLoginType.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				accET.setText("");
				boolean saveFlag;
				String [] a_strUsrTypeArray;
				if(position==0){
					savaAcc = (String) TradeRecord.getInstance().getRecord(2);
					saveFlag = Boolean.parseBoolean(savaAcc);
					if(saveFlag){
						accET.setText((String) TradeRecord.getInstance().getRecord(0));
					}
					curUserType = (String)TradeRecord.getInstance().getRecord(1);
					m_bIsNormalUser=true;
					m_bIsMarginUser = false;
					pwdET.setText("");
					a_strUsrTypeArray=userTypeStr;
				}else{
					savaAcc = (String) TradeRecord.getInstance().getRecord(10);
					saveFlag = Boolean.parseBoolean(savaAcc);
					if(saveFlag){
						accET.setText((String) TradeRecord.getInstance().getRecord(9));
					}
					curUserType = (String)TradeRecord.getInstance().getRecord(11);
	
					a_strUsrTypeArray=m_strMarginUserArray;
					m_bIsNormalUser=false;
					m_bIsMarginUser = true;
					pwdET.setText("");
				}
				ArrayList<String> accInfo = new ArrayList<String>();
				
				for(int i=0;i<a_strUsrTypeArray.length;i++){
					accInfo.add(a_strUsrTypeArray[i]);
				}
				LoginSpinnerData allKAdp = new LoginSpinnerData(TradeLoginActivity.this,a_strUsrTypeArray);
				// The type spinner gets five labels for ordinary accounts and one for margin.
				// accType is only assigned further down in onCreate, so this listener relies on
				// the selection callback arriving after onCreate has run.
				accType.setAdapter(allKAdp);
				if(curUserType == null || curUserType.trim().length() < 1){
					curUserType = "0";
				}
				for(int i = 0; i<userType.length; i++){
					if(userType[i] == Integer.parseInt(curUserType)){
						accType.setSelection(i);
						break;
					}
				}
				saveAccFlag.setChecked(saveFlag);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		// The type spinner starts with the ordinary labels; the kind listener swaps them later.
		accType = (Spinner) findViewById(R.id.spinnerAcc);
		LoginSpinnerData m_arrayAdaterLoginType1 = new LoginSpinnerData(TradeLoginActivity.this,userTypeStr);
		accType.setAdapter(m_arrayAdaterLoginType1);
		if(tradeTypeIndex==7||tradeTypeIndex==8){
			m_spinnerLoginType.setSelection(1);
		}
		// Same code-to-position lookup as elsewhere: a stored "4" selects position 4, while an
		// empty value becomes "0" and matches nothing.
		if(curUserType == null || curUserType.trim().length() < 1){
			curUserType = "0";
		}
		for(int i = 0; i<userType.length; i++){
			if(userType[i] == Integer.parseInt(curUserType)){
				accType.setSelection(i);
				break;
			}
		}
		
		// The save checkbox and prefilled account come from the ordinary slots here, whatever the
		// kind; the kind listener overwrites them for margin.
		boolean saveFlag = Boolean.parseBoolean(savaAcc);
		saveAccFlag.setChecked(saveFlag);
		if(saveFlag){
			accET.setText((String)TradeRecord.getInstance().getRecord(0));
		}

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView=(TextView)findViewById(R.id.TitleText);
		titleView.setText("委托交易");
		initPopupMenu();

		// Slots 12 and 13 hold rows of {name, type code}, as written by saveHistoryUser.
		String[][] tempUser = (String[][])TradeRecord.getInstance().getRecord(12);
		if(tempUser != null){
			for(int i = 0; i<tempUser.length; i++){
				HistoryUser hu = new HistoryUser();
				hu.userName = tempUser[i][0];
				hu.userType = tempUser[i][1];
				m_historyUser.add(hu);
			}
		}
		String[][] tempMarginUser = (String[][])TradeRecord.getInstance().getRecord(13);
		if(tempMarginUser != null){
			for(int i = 0; i<tempMarginUser.length; i++){
				HistoryUser hmu = new HistoryUser();
				hmu.userName = tempMarginUser[i][0];
				hmu.userType = tempMarginUser[i][1];
				m_marginHistoryUser.add(hmu);
			}
		}
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Positions 0 to 2 open HomeViewActivity and pass OnAction a code through its
				// static HomeInstance. Position 3 does nothing here, and position 4 toggles the
				// more-menu popup.
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(TradeLoginActivity.this,
							HomeViewActivity.class);
					startActivity(intent);		
					finish();
				} else if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(TradeLoginActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);				
					finish();
				} else if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(TradeLoginActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);				
					finish();

				}

				if (arg2 == 4) {
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// Shown at the bottom of the scroll view, raised by the toolbar height
							// so it sits above the toolbar.
							int pos = toolbarGrid.getHeight();
							popup
									.showAtLocation(
											(View) findViewById(R.id.scrollView),
											Gravity.BOTTOM, 0, pos);
						}
					}
				}
			}
		});
		if (checkCodeFlag) {
			findViewById(R.id.checklinearLayout).setVisibility(View.VISIBLE);
			spinnerLoginType = (Spinner) findViewById(R.id.spinnerLoginType);
			spinnerLoginType.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Changing mode clears the typed value. Image mode asks for a fresh
							// code; token mode shows the sync button instead of the code text.
							checkET.setText("");
							spinnerLoginType.setSelection(position);
							((TextView) findViewById(R.id.loginTypeLabel))
									.setText(spinnerLoginType.getItemAtPosition(position).toString() + "：");
							if (position == 0) {
								checkCodeFlag = true;
								checkCodeText.setVisibility(View.VISIBLE);
								findViewById(R.id.tokensync).setVisibility(View.GONE);
								requestData();
							} else if (position == 1) {
								checkCodeFlag = false;
								checkCodeText.setVisibility(View.GONE);
								findViewById(R.id.tokensync).setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
			
			// The adapter is set after the listener, so the first automatic selection of position
			// 0 goes through the listener and asks for a code when the screen opens.
			LoginSpinnerData m_arrayAdaterLoginTypeNew = new LoginSpinnerData(TradeLoginActivity.this,loginTypes);
			spinnerLoginType.setAdapter(m_arrayAdaterLoginTypeNew);
		} else {
			findViewById(R.id.checklinearLayout).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		mStrNotice = null;
		mStrAnnounce = null;
		// Every label, field and button below is resized on each resume, using the pixel size
		// AppInfo.SIZE_MEDIUM converted to sp.
		super.onResume();
		/*非自适应适配*/
		((TextView) findViewById(R.id.loginTypeTextView)).setTextSize(DisplayUtil.
				px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.acount_type)).setTextSize(DisplayUtil.
				px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.acount_num)).setTextSize(DisplayUtil.
				px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.passwordTV)).setTextSize(DisplayUtil.
				px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.clear_way)).setTextSize(DisplayUtil.
				px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.loginTypeLabel)).setTextSize(DisplayUtil.
				px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.checkCodeText)).setTextSize(DisplayUtil.
				px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.tradeServiceNumber)).setTextSize(DisplayUtil.
				px2sp(this, AppInfo.SIZE_MEDIUM));
		((CheckBox) findViewById(R.id.recordAcc)).setTextSize(DisplayUtil.
				px2sp(this, AppInfo.SIZE_MEDIUM));
		((Button) findViewById(R.id.tokensync)).setTextSize(DisplayUtil.
				px2sp(this, AppInfo.SIZE_MEDIUM));
		((Button) findViewById(R.id.confirm)).setTextSize(DisplayUtil.
				px2sp(this, AppInfo.SIZE_MEDIUM));
		((Button) findViewById(R.id.cancle)).setTextSize(DisplayUtil.
				px2sp(this, AppInfo.SIZE_MEDIUM));
		((EditText) findViewById(R.id.accEditText)).setTextSize(DisplayUtil.
				px2sp(this, AppInfo.SIZE_MEDIUM));
		((EditText) findViewById(R.id.pwdEditText)).setTextSize(DisplayUtil.
				px2sp(this, AppInfo.SIZE_MEDIUM));
		((EditText) findViewById(R.id.checkEditText)).setTextSize(DisplayUtil.
				px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView.setTextSize(DisplayUtil.
				px2sp(this, AppInfo.SIZE_MEDIUM));
	}

	//请求认证码
	private void requestData() {
		// Without a trade address, nothing is sent and no dialog is shown. The reply arrives in
		// receiveData, which puts the code into checkCodeText.
		if(AppInfo.ADD_Trade==null||AppInfo.ADD_Trade.trim().length()<=0)
			return;
		showWaiting();
		m_TradeOper.AskAuthCode("0","4","0",this);
	}

	/**
	 * Reached from the trade layer, so it only posts to showWait instead of touching views.
	 */
	public void dispatch(int OrderID, Object arg) {
		Message msg = new Message();
		showWait.sendMessage(msg);
	}

	private void fillData() {
	}

	/**
	 * Handlers built with the no-argument constructor during construction are bound to the main
	 * looper, so their handleMessage runs on the UI thread.
	 */
	private Handler showWait = new Handler() {
		public void handleMessage(Message msg) {
			if (isShow) {
				fillData();
				closeWait();
			}
		}
	};
	private Handler alertNoticeHandler = new Handler() {
		public void handleMessage(Message msg) {
			showAlertDialog((String) msg.obj);
		}
	};
	/**
	 * Shows the code text from the reply; in image mode the user must type it exactly.
	 */
	private Handler updateCheckCodeValue=new Handler(){
		public void handleMessage(Message msg){
			checkCodeText.setText(msg.obj.toString());
		}
	};
	/**
	 * Can be called from any thread, because the alert is shown by alertNoticeHandler on the UI
	 * thread.
	 */
	public void errorReport(String info) {
		Message ms = new Message();
		ms.obj = info;
		alertNoticeHandler.sendMessage(ms);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShow = false;
	}

	@Override
	public void OnAction(BaseControl self, int type, Object arg) {

	}

	@Override
	public void showWaiting() {
		// Stored in the inherited dialog field that closeWait dismisses; the dialog can be
		// cancelled with back.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	@Override
	public void onClick(View v) {
		// Checks run in a fixed order and stop at the first failure: trade address, branch (only
		// when businesstag is "1"), account, password, code or token, then the image code match.
		if (v.getId() == R.id.confirm) {
			if(AppInfo.ADD_Trade==null||AppInfo.ADD_Trade.trim().length()<1){
				chooseBroker(TradeBrokerAreaActivity.SHOW_BROKER_LIST); // 请先选择券商
				return;
			}
			if("1".equals(businesstag)){
				if((departmentId == null) || (departmentId.equals("")) || (departmentId.equals("000000"))){

						chooseBroker(TradeBrokerAreaActivity.SHOW_AREA_LIST); // 请先选择营业部
						return;	
				}
			}
			String accStr = accET.getText().toString();
			String pwdStr = pwdET.getText().toString();
			String checkStr = checkET.getText().toString();
			String checkStrR = checkCodeText.getText().toString();
			
			if (accStr.trim().length() == 0) {
				showAlertDialog("账号不能为空");
				return;
			}
			if(pwdStr.trim().length() == 0){
				showAlertDialog("密码不能为空");
				return;
			}
			if (checkStr.trim().length() == 0) {
				if(checkCodeFlag){
					showAlertDialog("验证码不能为空");
				}else{
					showAlertDialog("动态令牌不能为空");
				}
				return;
			}
			// Only image mode is checked here, by exact case-sensitive comparison with the shown
			// code; a token is sent as typed.
			if(checkCodeFlag && !checkStrR.equals(checkStr)){
				showAlertDialog("验证码错误，请重新输入");
				return;
			}
			showWaiting();
			userName = accStr;
			password = pwdStr;
			// "2" marks an image-code login and "3" a token login for AskLogin. The margin request
			// takes only account and password, with fixed type code 6.
			String a_strType = checkCodeFlag?"2":"3";
			if(m_bIsMarginUser){
				m_TradeOper=AppInfo.tradeMarginTradeOper;
				m_TradeOper.AskCreditAccountMethod(6,accStr, pwdStr, this);
			}else if(m_bIsNormalUser){
				m_TradeOper=AppInfo.tradeOper;
				m_TradeOper.AskLogin(userType[accType.getSelectedItemPosition()], accStr,
						pwdStr, a_strType, checkStr, 1, this);
			}
			
		}
		// Passes the typed account to the token time sync screen; this screen stays open
		// underneath.
		if (v.getId() == R.id.tokensync) {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("account", accET.getText().toString());
			intent.putExtras(mBundle);
			intent.setClass(TradeLoginActivity.this, TradeTokenTimeSyncActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.cancle) {
			Intent intent = new Intent();
			intent.setClass(TradeLoginActivity.this, HomeViewActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/** Opens the broker or branch choice, which starts a new login screen with the one chosen. */
	private void chooseBroker(int indexID) {
		Intent intent = new Intent(this, TradeBrokerAreaActivity.class);
		intent.putExtra("indexID", indexID);
		// The extras use the same keys onCreate reads. marginUser and normalUser are not passed,
		// so the relaunched screen reads both as false.
		intent.putExtra("tradeType", tradeTypeIndex);
		intent.putExtra("stockCode", stockCode);
		intent.putExtra("secomName", secomName);
		intent.putExtra("businesstag", businesstag);
		intent.putExtra("departmentName", departmentName);
		intent.putExtra("departmentId", departmentId);
		intent.putExtra("curUserType", curUserType);
		intent.putExtra("userName", accET.getText().toString());
		intent.putExtra("savaAcc", savaAcc);
		startActivity(intent);
		finish();
	}

	@Override
	public void cancel() {

	}

	@Override
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase) {
		// Read before the dialog is closed. It is the operation type of whichever operator onClick
		// or requestData last used.
		int index = m_TradeOper.getCurTradeOperType();
		closeWait();
		if(tradeResultBodyPackBase==null){
			return;
		}
		String headCode=tradeResultBodyPackBase.m_sResultCode;
		String msgCode = tradeResultBodyPackBase.m_sResultMsg;

		String[][] info = tradeResultBodyPackBase.m_sData;
		//主要获取第一个错误信息的第一条
		if(info == null)info = new String[][]{StringTools.split(msgCode, "\0")};
		switch(index){
			case 4097:
			case 4131:
			case 4144:
				// Any result code other than "0000" is a failure; "5015" fails without an alert.
				if (!headCode.equals("0000")&& !headCode.equals("0000")) {
					closeWait();
					if(!headCode.equals("5015")){
					    Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
					}
					
				} else {
					if(info != null){
						int aIndex = -1;
						int nIndex = -1;
						// Row 0 holds column names. The two wanted columns are found there and
						// their values are read from later rows, so the last row wins:
						// {{"弹出公告","x"},{"a","b"},{"c","d"}} gives mStrAnnounce "c".
						for (int i = 0; i < info.length; i++) {
							String [] temp = info[i];
							for (int j = 0; j < temp.length; j++) {
								if(i == 0){
									if(temp[j].equals("弹出公告")){
										aIndex = j;
									}
									if(temp[j].equals("风险提示")){
										nIndex = j;
									}
								}
								else{
									if(aIndex > -1){
										mStrAnnounce = temp[aIndex];
									}
									if(nIndex > -1){
										mStrNotice = temp[nIndex];
									}
								}
							}
						}
					}

					// Session data goes into static fields of the home activities. The save flag
					// and type code go to slots 10 and 11 for margin, or 2 and 1 for ordinary.
					if(m_bIsMarginUser){
						MarginHomeActivity.m_strUserInfoArray=tradeResultBodyPackBase.m_sData;
						AppInfo.hasMarginLogin=true;
						s_nCurrentAccountType=S_NMARGIN_ACCOUNT;
						TradeRecord.getInstance().addRecord(
								10,String.valueOf(saveAccFlag.isChecked()));
						TradeRecord.getInstance().addRecord(
								11,String.valueOf(userType[accType.getSelectedItemPosition()]));
					}else if(m_bIsNormalUser){
						TradeHomeActivity.userInfo=tradeResultBodyPackBase.m_sData;
						AppInfo.hasLogin=true;
						s_nCurrentAccountType=S_NNORMAL_ACCOUNT;
						TradeRecord.getInstance().addRecord(
								2,String.valueOf(saveAccFlag.isChecked()));
						TradeRecord.getInstance().addRecord(
								1,String.valueOf(userType[accType.getSelectedItemPosition()]));
					}
					// A checked box stores the name in slot 9 or 0 and moves it to the front of
					// the history without duplicates: [B,A,C] after logging in as A becomes
					// [A,B,C]. An unchecked box only deletes the saved name; the history is kept.
					if (saveAccFlag.isChecked()) {
						if(m_bIsMarginUser){
							TradeRecord.getInstance().addRecord(
									9, userName);
							HistoryUser hmu=new HistoryUser();
							hmu.userName=userName;
							hmu.userType=String.valueOf(userType[accType.getSelectedItemPosition()]);
							Vector<HistoryUser> temp=new Vector<HistoryUser>();
							temp.add(hmu);
							for(int i=0;i<m_marginHistoryUser.size();i++){
								if(!m_marginHistoryUser.elementAt(i).userName.equals(userName))
								temp.add(m_marginHistoryUser.elementAt(i));
							}
							m_marginHistoryUser=temp;
							saveHistoryUser();
						}else if(m_bIsNormalUser){
							TradeRecord.getInstance().addRecord(
									0, userName);
							HistoryUser hmu = new HistoryUser();
							hmu.userName = userName;
							hmu.userType = String.valueOf(userType[accType.getSelectedItemPosition()]);
							Vector<HistoryUser> temp = new Vector<HistoryUser>();
							temp.add(hmu);
							for (int i=0;i<m_historyUser.size();i++) {
								if(!m_historyUser.elementAt(i).userName.equals(userName))
								temp.add(m_historyUser.elementAt(i));
							}
							m_historyUser = temp;
							saveHistoryUser();
						}
					} else {
						if(m_bIsMarginUser){
							TradeRecord.getInstance().deleteRecord(
									9);
						}else if(m_bIsNormalUser){
							TradeRecord.getInstance().deleteRecord(
									0);
						}
					}
					// Started only after a successful login, before navigating away.
					startTradeLockTimer();
					// tradeTypeIndex picks the next screen: 2 to 4 for fund operations, 0 or 1 for
					// buy/sell, 5 for turnover query, 8 for margin query, negative for the account
					// home. Other values start nothing, and the screen just finishes.
					if ((tradeTypeIndex == 2)
							|| (tradeTypeIndex == 3)
							|| (tradeTypeIndex == 4)) {
						TradeHomeActivity.userType = userType[accType
								.getSelectedItemPosition()];
						TradeHomeActivity.userName = userName;
						TradeHomeActivity.password = password;
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						// Fund screens get optIndex 0, 1 or 2 for index 2, 3 or 4, with the
						// matching title.
						mBundle.putInt("optIndex", tradeTypeIndex - 2);
						mBundle.putInt("userType", TradeHomeActivity.userType);
						mBundle.putString("userName", TradeHomeActivity.userName);
						mBundle.putString("password", TradeHomeActivity.password);
						if (mStrNotice != null) {
							mBundle.putString("notice", mStrNotice);
						}
						String a_strTitle="基金申购";
						if(tradeTypeIndex == 3){
							a_strTitle="基金认购";
						}else if(tradeTypeIndex == 4){
							a_strTitle="基金赎回";
						}
						mBundle.putString("titleStr", a_strTitle);
						intent.putExtras(mBundle);
						intent.setClass(TradeLoginActivity.this,
								FundOptActivity.class);
						startActivity(intent);
					} else if ((tradeTypeIndex == 0)
							|| (tradeTypeIndex == 1)) {
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putInt("buysellIndex", tradeTypeIndex);
						mBundle.putString("userName", userName);
						mBundle.putString("password", password);
						mBundle.putString("stockCode", stockCode);
						if (mStrNotice != null) {
							mBundle.putString("notice", mStrNotice);
						}
						// Margin buy/sell always uses type code 6 and marks the request "M",
						// sharing the margin session data with TradeBuySellActivity.
						if(m_bIsMarginUser){
								MarginHomeActivity.m_nUserType=6;
								MarginHomeActivity.m_strUserName = userName;
								MarginHomeActivity.m_strPassword = password;
								TradeBuySellActivity.userInfo=MarginHomeActivity.m_strUserInfoArray;
								mBundle.putString("loginType","M" );
								mBundle.putInt("userType",6);
								intent.setClass(TradeLoginActivity.this,TradeBuySellActivity.class);
							}else{
								TradeHomeActivity.userType = userType[accType
														.getSelectedItemPosition()];
								TradeHomeActivity.userName = userName;
								TradeHomeActivity.password = password;
								TradeBuySellActivity.userInfo=TradeHomeActivity.userInfo;
								mBundle.putInt("userType",userType[accType.getSelectedItemPosition()]);
								intent.setClass(TradeLoginActivity.this, TradeBuySellActivity.class);
							}
						intent.putExtras(mBundle);
						startActivity(intent);
					} else if (tradeTypeIndex == 5) {
						TradeHomeActivity.userType = userType[accType
								.getSelectedItemPosition()];
						TradeHomeActivity.userName = userName;
						TradeHomeActivity.password = password;
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putInt("index", TradeQueryResultActivity.TURNOVER_QUERY);
						mBundle.putInt("userType", TradeHomeActivity.userType);
						mBundle.putString("userName", userName);
						mBundle.putString("password", password);
						mBundle.putBoolean("autosearch", true);
						intent.putExtras(mBundle);
						intent.setClass(TradeLoginActivity.this,
								TradeQueryActivity.class);
						startActivity(intent);
					}else if(tradeTypeIndex==8){
							MarginHomeActivity.m_nUserType = 6;
							MarginHomeActivity.m_strUserName = userName;
							MarginHomeActivity.m_strPassword = password;
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putInt("queryType",10);
							mBundle.putInt("userType", MarginHomeActivity.m_nUserType);
							mBundle.putString("userName", userName);
							mBundle.putString("password", password);
							mBundle.putBoolean("autosearch", true);
							intent.putExtras(mBundle);
							intent.setClass(TradeLoginActivity.this,MarginQueryActivity.class);
							startActivity(intent);
					} else if (tradeTypeIndex < 0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The announcement may be null; firstlogin tells the home screen this is a
						// fresh login.
						bundle.putString("message", mStrAnnounce);
						bundle.putString("userName", userName);
						bundle.putString("password", password);
						if (mStrNotice != null) {
							bundle.putString("notice", mStrNotice);
						}
						if(m_bIsMarginUser){
							bundle.putInt("userType", 6);
							bundle.putBoolean("firstlogin", true);
							intent.setClass(TradeLoginActivity.this,
									MarginHomeActivity.class);
						}else{
							bundle.putInt("userType", userType[accType
									.getSelectedItemPosition()]);
							bundle.putBoolean("firstlogin", true);
							intent.setClass(TradeLoginActivity.this,
									TradeHomeActivity.class);
						}
						intent.putExtras(bundle);
						startActivity(intent);
					}
					// The record store is finalized only after all of this login's slot writes.
					finish();
					TradeRecord.getInstance().finalized();
				}
				break;
			case 4132://验证码返回
				// The code is read from row 1, column 0, so the reply needs at least two rows; on
				// failure the server message is shown instead.
				if (headCode.equals("0000")) {
					Message message=new Message();
					message.obj=info[1][0];
					updateCheckCodeValue.sendMessage(message);
				} else {
					errorReport(msgCode);
				}	
				break;
		}
	}

	@Override
	public void timeOut() {
		// On timeout the dialog is closed and a network failure alert is posted through the
		// handler.
		closeWait();
		Message ms = new Message();
		ms.obj = "网络连接失败！";
	
		alertNoticeHandler.sendMessage(ms);
	}

	@Override
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout)findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		// Sets a fixed 30-pixel height for the title bar.
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
		
	}

	/**
	 * Builds the more-menu popup once; the toolbar's fifth cell shows and hides it.
	 */
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		String[] menu_item_name_array = { "基金超市", "客户服务", "我的空间", "综合选股" };
		int[] menu_item_image_array = { R.drawable.zhanghuzhenduan,
				R.drawable.licaizhongxin, R.drawable.my_space,
				R.drawable.zonghexuangu };

		mGridView.setAdapter(getMenuAdapter(menu_item_name_array,
				menu_item_image_array));
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Positions 0 to 3 pass OnAction codes 4, 5, 6 and 3 to the home screen, then
				// close the popup and this screen.
				if (arg2 == 0) {
					
					Intent intent = new Intent();
					intent.setClass(TradeLoginActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);					
					popup.dismiss();
					finish();
				}
				if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(TradeLoginActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);					
					popup.dismiss();
					finish();
				}
				if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(TradeLoginActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);					
					popup.dismiss();
					finish();
				}
				if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(TradeLoginActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					finish();
				}
			}
		});
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60 * 1000);
		// Fills the width and wraps its height; made focusable so it receives key events while
		// shown.
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}
	/**
	 * One saved account: its name and its type code as text, where an empty or null type is read
	 * as "0".
	 */
	private class HistoryUser{
		public String userName;
		public String userType;
	}
    /**
     * Spinner adapter that inflates my_simple_spinner_item for both the closed and the
     * dropped-down view and sizes the text from AppInfo.SIZE_MEDIUM.
     */
    private class LoginSpinnerData extends ArrayAdapter<String> {
		private Context mContext;
		private String[] mStringArray;

		public LoginSpinnerData(Context context, String[] stringArray) {
			super(context, R.layout.my_simple_spinner_item, stringArray);
			mContext = context;
			mStringArray = stringArray;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// Reuses convertView when one is given; the text comes from the array passed in, by
			// position.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.my_simple_spinner_item,
						parent, false);
			}

			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(mStringArray[position]);
			tv.setTextSize(DisplayUtil.px2sp(TradeLoginActivity.this, AppInfo.SIZE_MEDIUM));
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.my_simple_spinner_item,
						parent, false);
			}

			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(mStringArray[position]);
			tv.setTextSize(DisplayUtil.px2sp(mContext, AppInfo.SIZE_MEDIUM));
			return convertView;
		}
	}
    /**
     * Writes the active kind's history as an n-by-2 array of {name, type}. An empty list deletes
     * the slot, unchecks the save box and stores a false save flag, so the next launch does not
     * prefill the account.
     */
    private void saveHistoryUser(){
    	if(m_bIsNormalUser){
    	int n[] = new int[] { m_historyUser.size(), 2};
    	String[][] hustr = (String[][]) Array.newInstance(String.class, n);
    	for (int i = 0; i < m_historyUser.size(); i++) {
			HistoryUser hu=m_historyUser.elementAt(i);
			hustr[i][0] = hu.userName;
			hustr[i][1] = hu.userType;
		}
		if(hustr.length>0)
		TradeRecord.getInstance().addRecord(12, hustr);
		else{
			TradeRecord.getInstance().deleteRecord(12);
			// Posted through runOnUiThread so the checkbox changes on the UI thread, whichever
			// thread calls this.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					saveAccFlag.setChecked(false);
				}
				
			});
			TradeRecord.getInstance().addRecord(2, String.valueOf(false));
		}
    	}
    	// Both blocks run when both flags are set; each one saves only its own list and slots.
    	if(m_bIsMarginUser){
    		int n[] = new int[] { m_marginHistoryUser.size(), 2};
        	String[][] hmustr = (String[][]) Array.newInstance(String.class, n);
        	for (int i = 0; i < m_marginHistoryUser.size(); i++) {
    			HistoryUser hu=m_marginHistoryUser.elementAt(i);
    			hmustr[i][0] = hu.userName;
    			hmustr[i][1] = hu.userType;
    		}
    		if(hmustr.length>0)
    		TradeRecord.getInstance().addRecord(13, hmustr);
    		else{
    			TradeRecord.getInstance().deleteRecord(13);
    			runOnUiThread(new Runnable(){
    				@Override
    				public void run() {
    					saveAccFlag.setChecked(false);
    				}
    				
    			});
    			TradeRecord.getInstance().addRecord(10, String.valueOf(false));
    		}
    	}
    }
}
