/*
 * Android screen for moving money between a user's linked fund accounts, collecting funds into the
 * main account, and paging through transfer and fund-detail query results. One activity switches
 * between four tab views and a result view by setting curIndex and calling showView, which
 * rebuilds the layout and rebinds the widget fields each time. User actions send requests through
 * the shared tradeOper with the userType, userName and password taken from the launching intent.
 * Replies come back in receiveData, which hands the data to Handler fields that update the screen.
 * The account table shared through TradeHomeActivity.moreBankInfo is parsed into BankItem rows by
 * createItems whenever the transfer view is built or a bank-info reply is stored.
 */
package meldalix.tradeActivity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.control.DateOperateView;
import meldalix.control.ToolsBar;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.control.newlistctrl.NewSubItem;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * 更多银行主界面。<br>
 */
public class TradeMoreBankActivity extends TradeGTActivity implements View.OnClickListener, TradeOperCallBackListener,AppOper{

	/**
	 * 无资金密码
	 */
	private static final String PASSWORD_NULL = "0";
	
	/**
	 * 银行密码
	 */
	private static final String PASSWORD_ONLY = "1";
	
	/**
	 * 和银行密码相同
	 */
	private static final String BANKPASSWORD_ONLY = "2";
	
	/**
	 * 银行密码、资金密码均有
	 */
	private static final String PASSWORD_BOTH = "3";
	
	/**
	 * 交易主界面的toolbar
	 */
	private ToolsBar tb;
	/**
	 * Position in bItems of the account row whose type is "主", used by the spinner pairing
	 * listeners, the auto-transfer checkbox and the collect confirmation; stays 0 when no row has
	 * that type.
	 */
	private int mainAccIndex = 0; //主资金账户的索引值
	
	private DateOperateView datefrom;
	private DateOperateView dateto;
	private Button confirm;
	private CheckBox autoTransFund;
	private MyListCtrl m_ListCtrl;
	/**
	 * One-based page number of the current paged query; reset to 1 when the query form or the
	 * detail tab is opened, and moved up or down by OnAction paging.
	 */
	private int curPage=1;
	private final int pageSize=15;
	/**
	 * Set from tradeHead.NextPages in receiveData: true only when the reply carries "1".
	 */
	private boolean hasNextPage=false;
	
	private TradeOper tradeOper;
	/**
	 * 各界面的索引值
	 */
	private final int SHOW_2_MAIN = 0;
	private final int SHOW_2_IMPLODE = 1;
	private final int SHOW_2_REQUEST = 2;
	/**
	 * Values 0 to 3 equal both the tab positions passed to OnAction and the indexes into items
	 * used for titles; SHOW_2_REQUEST_RESULT is 4 and has no tab of its own.
	 */
	private final int SHOW_2_REQUEST_RESULT = 4;
	private final int SHOW_2_FUND_DETAIL = 3;
	
	private Spinner spinnerMoneyType;
	private Spinner spinnerIn;
	private Spinner spinnerOut;
	private EditText priceEditText;
	/**
	 * Currency names shown in the currency spinners; onCreate fills it with a single entry, so
	 * position 0 is the only index read from it.
	 */
	private String[] moneyTypeStrs=null;
	/**
	 * Parsed account rows in reply order; spinner positions index straight into this array because
	 * both account spinners share one adapter built from it.
	 */
	private BankItem[] bItems;
	/**
	 * Four titles shared by the title bar and the tab bar, indexed by curIndex.
	 */
	private String[] items={"资金转账","资金归集","转账查询","资金明细"};
	/**
	 * -1 until onCreate selects the transfer view.
	 */
	private int curIndex=-1;
	
	
	private PopupWindow popup;
	private ViewFlipper mViewFlipper;
	
	private GridView toolbarGrid;
	/**
	 * Positions 0 to 4 of the bottom bar; the click handler in showView maps each position to a
	 * HomeViewActivity action.
	 */
	private String[] menu_toolbar_name_array = { "主页","自选", "资讯", "交易", "更多" };
	private int[] menu_toolbar_image_array = { R.drawable.home,
			R.drawable.zixuan, R.drawable.info, R.drawable.trade, R.drawable.more };
	
	private GridView mGridView;
	private LinearLayout mLayout;
	
	/**
	 * 上次请求的信息
	 */
	private String userName;
	/**
	 * Credentials from the launching intent, passed unchanged to every tradeOper request made
	 * here.
	 */
	private int userType;
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tradeOper = AppInfo.tradeOper;
		moneyTypeStrs = new String[1];
		moneyTypeStrs[0]="人民币";
		
		
		// The empty message is queued and handled only after onCreate returns, by which time
		// showView below has set the first layout.
		if(AppInfo.SCREEN_TYPE.equals("HVGA"))
       {
       Message ms=new Message();

      	reinitControlHandler.sendMessage(ms);
       }
		
		
		// The launching intent must carry extras; getExtras returns null otherwise and the reads
		// below would throw.
		Bundle bundle = this.getIntent().getExtras();
		userType = bundle.getInt("userType");
    	userName = bundle.getString("userName");
    	password = bundle.getString("password");
		curIndex = SHOW_2_MAIN;
		showView();	
		if(AppInfo.mTradeIsLocked)  //direct on go to suo screen
		{
			GoToSuoScreen();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the query result view returns to the query form instead of leaving the activity;
		// any other key or view falls through to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&curIndex==SHOW_2_REQUEST_RESULT)
		{
			curIndex=SHOW_2_REQUEST;
			showView();	
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Rebuilds the screen for curIndex: sets the matching layout, rebinds that view's widgets,
	 * then the shared title, tab bar, popup menu and bottom toolbar. Widget fields from earlier
	 * views still refer to the old views after setContentView, so code must only use fields
	 * belonging to the current view.
	 */
	private void showView(){
		
		switch (curIndex) {
		case SHOW_2_MAIN:
			setContentView(R.layout.trade_more_bank_layout);
			backLogo = (ImageView) findViewById(R.id.backLogo);
			backLogo.setOnTouchListener(this);
			queryLogo = (ImageView) findViewById(R.id.queryLogo);
			queryLogo.setOnTouchListener(this);
			titleView = (TextView) findViewById(R.id.TitleText);
			
			// Rows are re-parsed from the shared table on each visit, so balances reflect the last
			// stored reply.
			bItems=createItems(TradeHomeActivity.moreBankInfo);
			boolean isMoreAccount=false;
			// The pairing listeners are attached only with two or more accounts, because each of
			// them moves the other spinner to position 0 or 1.
			if(bItems.length>1)
			{
				isMoreAccount=true;
			}
			spinnerIn = (Spinner)findViewById(R.id.spinnerInAcc);
			spinnerOut = (Spinner)findViewById(R.id.spinnerOutAcc);
			if(isMoreAccount)
			{
			spinnerIn.setOnItemSelectedListener(inListener);
			spinnerOut.setOnItemSelectedListener(outListener);
			}
			spinnerMoneyType = (Spinner)findViewById(R.id.spinnerMoneyType);
			priceEditText = (EditText)findViewById(R.id.priceEditText);
			passwordOutEditText = (EditText)findViewById(R.id.passwordoutEditText);
			autoTransFund = (CheckBox) findViewById(R.id.autoTransFund);
			confirm = (Button) findViewById(R.id.confirm);
			confirm.setOnClickListener(this);
			largestTransferFund = (TextView) findViewById(R.id.totalPrice);
			
			ArrayList<String> moneyType = new ArrayList<String>();
			int i;
			for (i = 0; i < moneyTypeStrs.length; i++) {
				moneyType.add(moneyTypeStrs[i]);
			}
			ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item, moneyType);
			allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
			spinnerMoneyType.setAdapter(allKAdp);
			
			ArrayList<String> outInfo = new ArrayList<String>();
			// Records the main account position while collecting the account names; if several
			// rows are "主", the last one wins.
			for (i = 0; i < bItems.length; i++) {
				if("主".equals(bItems[i].bankAccType))
				{
					mainAccIndex=i;
				}
				outInfo.add(bItems[i].accontName);
			}


			ArrayAdapter<String> outKAdp = new ArrayAdapter<String>(this,
					R.layout.my_simple_spinner_item, outInfo);
			outKAdp
					.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
			// Both spinners share one adapter, so a position means the same BankItem in either.
			spinnerIn.setAdapter(outKAdp);
			spinnerOut.setSelection(mainAccIndex,true);
			spinnerOut.setAdapter(outKAdp);
			// Starts the in spinner on an account other than the main one: with mainAccIndex 0 it
			// picks 1, otherwise 0. For example, mainAccIndex 2 gives in at 0 and out at 2.
			if(isMoreAccount)
			{
			if(mainAccIndex==0)
			{
				spinnerIn.setSelection(1,true);
			}
			else
			{
				spinnerIn.setSelection(0,true);
			}
			}
			autoTransFund.setChecked(true);
			spinnerOut.postInvalidate();
			titleView.setText(items[0]);
			// Appends the selected out account's transferable amount to the label text that comes
			// from the layout.
			largestTransferFund.setText(largestTransferFund.getText()
					+ bItems[spinnerOut.getSelectedItemPosition()].banlance);
			findViewById(R.id.Trade2BackLayout).postInvalidate();
			break;
			
			
		case SHOW_2_IMPLODE:
			setContentView(R.layout.trade_morebank_implode_layout);
			spinnerMoneyType = (Spinner)findViewById(R.id.spinnerMoneyType);
			
			ArrayList<String> moneyType1 = new ArrayList<String>();
			int j;
			for (j = 0; j < moneyTypeStrs.length; j++) {
				moneyType1.add(moneyTypeStrs[j]);
			}
			ArrayAdapter<String> allKAdp1 = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item, moneyType1);
			allKAdp1.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
			spinnerMoneyType.setAdapter(allKAdp1);
			confirm = (Button) findViewById(R.id.confirm);
			confirm.setOnClickListener(this);
			passwordEditText = (EditText)findViewById(R.id.passwordEditText);
			break;
			
		case SHOW_2_REQUEST:
			setContentView(R.layout.trade_morebank_flowing_layout);
			curPage=1;
			confirm = (Button) findViewById(R.id.confirm);
			confirm.setOnClickListener(this);
			 datefrom = (DateOperateView)findViewById(R.id.dateFrom);
			 // Start date defaults to seven days before now (7 × DAY_IN_MILLIS); Calendar.MONTH is
			 // zero-based, the same convention DatePickerDialog uses.
			 long startMillis=System.currentTimeMillis()- 7 * DateUtils.DAY_IN_MILLIS;
			  Calendar calendar = Calendar.getInstance();
	          calendar.setTimeInMillis(startMillis);
			  
			  datefrom.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			  // The start and end labels open managed date dialogs supplied by onCreateDialog and
			  // onPrepareDialog below.
			  datefrom.init("起始时间：", new View.OnClickListener() {
				
				public void onClick(View v) {
					showDialog(DATE_DIALOG_ID_FROM);
				}
			});
			  
			  dateto = (DateOperateView)findViewById(R.id.dateTo);
				dateto.init("结束时间：", new View.OnClickListener() {
					
					public void onClick(View v) {
						showDialog(DATE_DIALOG_ID_TO);
					}
				});
			  break;
			  
			  // The detail list starts empty; updateListCtrlHandler fills it.
			  case SHOW_2_FUND_DETAIL:
				  setContentView(R.layout.trade_morebank_detail_result_layout);
				  m_ListCtrl = (MyListCtrl) findViewById(R.id.fundDetailResultList);
			        m_ListCtrl.setListener(this);
			        break;
			
		case SHOW_2_REQUEST_RESULT:
			setContentView(R.layout.trade_morebank_flowing_result_layout);
			 m_ListCtrl = (MyListCtrl) findViewById(R.id.QueryResultList);
		        m_ListCtrl.setListener(this);
			break;

		default:
			break;
		}
		
		// Title, tabs and menus exist in every layout, so they are bound after the switch for
		// whichever layout was just set.
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		// items has four entries, so the result view (index 4) uses the query title at index 2
		// rather than indexing past the array.
		if(curIndex==SHOW_2_REQUEST_RESULT)
		{
			titleView.setText(items[2]);
		}
		else
		{
		titleView.setText(items[curIndex]);
		}
		
		
		// Tab labels are added on every rebuild because each setContentView inflates a new toolbar
		// view.
		tb = (ToolsBar) findViewById(R.id.mytoolsbar);
		tb.addData(items[0]);
		tb.addData(items[1]);
		tb.addData(items[2]);
		tb.addData(items[3]);
		
		tb.setListener(this);
		
		// focusIndex picks the highlighted tab; the result view highlights the query tab.
		if(curIndex==SHOW_2_REQUEST_RESULT)
		{
		titleView.setText(items[2]);
		tb.focusIndex=2;
		}
		else
		{
		titleView.setText(items[curIndex]);
		tb.focusIndex=curIndex;
		}
		
		// A new popup is created on every rebuild and stored in popup, replacing the previous one.
		initPopupMenu(); //初始化弹出菜单
		
		/** 主页底部的toolsbar */
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5); // 设置Grid间的距离
		toolbarGrid.setAdapter(this.getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Positions 0 to 3 start HomeViewActivity and finish this activity; positions 1, 2
				// and 3 also call HomeViewActivity.HomeInstance.OnAction with 2, 0 and 1
				// respectively. Position 4 toggles the popup menu.
				switch (arg2) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(TradeMoreBankActivity.this, HomeViewActivity.class);
					startActivity(intent);
					finish();
					break;
				case 1:
					Intent intent0 = new Intent();
					intent0.setClass(TradeMoreBankActivity.this, HomeViewActivity.class);
					startActivity(intent0);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
					break;
				case 2:
					Intent intent1 = new Intent();
					intent1.setClass(TradeMoreBankActivity.this, HomeViewActivity.class);
					startActivity(intent1);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
					break;
				case 3:
					Intent intent2 = new Intent();
					intent2.setClass(TradeMoreBankActivity.this, HomeViewActivity.class);
					startActivity(intent2);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
					break;
				case 4:
					if(popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// The popup is shown above the bottom bar by offsetting it upward by
							// the bar's height.
							int pos = toolbarGrid.getHeight(); // 找到底部的top
							popup.showAtLocation(
									(View) TradeMoreBankActivity.this.findViewById(R.id.mytoolsbar),
									Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				}
			}
		});
	}
	
	/**
	 * Builds the "more" popup: a four-column grid inside a vertical layout inside a ViewFlipper,
	 * wrapped in a focusable full-width PopupWindow. Grid positions 0 to 3 open HomeViewActivity
	 * with action 4, 5, 6 or 3, dismiss the popup and finish this activity.
	 */
	private void initPopupMenu() {
		// ==========弹出菜单布局封装==============
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
		ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item); // 重写GridView的选择器
		mGridView.setNumColumns(4); // 设置每行列数
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH); // 设置宽度拉伸模式
		mGridView.setVerticalSpacing(10); // 设置GridView间的纵向间隔
		mGridView.setHorizontalSpacing(10); // 设置GridView间的横向间隔
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setAdapter(this.getMenuAdapter(new String[] { "基金超市",
				"客户服务", "我的空间", "综合选股" }, new int[] { R.drawable.zhanghuzhenduan,
				R.drawable.licaizhongxin, R.drawable.my_space,
				R.drawable.zonghexuangu }));
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(arg2==0)
					{
						Intent intent0 = new Intent();
						intent0.setClass(TradeMoreBankActivity.this, HomeViewActivity.class);
						startActivity(intent0);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
						popup.dismiss();
						finish(); 
					}
					if(arg2==1)
					{
						Intent intent1= new Intent();
						intent1.setClass(TradeMoreBankActivity.this, HomeViewActivity.class);
						startActivity(intent1);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
						popup.dismiss();
						finish(); 
					}
					if(arg2==2)
					{
						Intent intent2= new Intent();
						intent2.setClass(TradeMoreBankActivity.this, HomeViewActivity.class);
						startActivity(intent2);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
						popup.dismiss();
						finish(); 
					}
					if(arg2==3)
					{
						Intent intent3= new Intent();
						intent3.setClass(TradeMoreBankActivity.this, HomeViewActivity.class);
						startActivity(intent3);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
						popup.dismiss();
						finish(); 
					}
			}
		});

		mLayout.addView(mGridView);

		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);

		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.menu_bg));
		popup.setFocusable(true); // 设置PopupWindow可获得焦点
		popup.update(); // 用于刷新当前的PopupWindow
	}


	/**
	 * On the transfer view the amount must be non-blank and not just ".", so " 12 " passes and "."
	 * fails; the fund password is required only while its field is shown. A summary of out
	 * account, in account, amount and currency then goes to showConfirmDialog, and nothing is sent
	 * until the user accepts it there.
	 */
	public void onClick(View v) {
         if(v.getId()==R.id.confirm)
         {
			switch (curIndex) {
			case SHOW_2_MAIN:
			String count = priceEditText.getText().toString();

			if (count.trim().length() < 1 || count.trim().equals(".")) {
				errorReport("请填写金额");
			} else {
				if (this.passwordOutEditText != null && passwordOutEditText.isShown())
                {
					String password=passwordOutEditText.getText().toString();
					if (password==null||password.trim().length()<1) {
						errorReport("请输入资金密码");
						return;
					}
                }
				StringBuffer sb = new StringBuffer();
				sb.append("转出账户： " + bItems[spinnerOut.getSelectedItemPosition()].accontName + "\n");
				sb.append("转入账户： " + bItems[spinnerIn.getSelectedItemPosition()].accontName + "\n");
				sb.append("转账金额： " + count + "\n");
				sb.append("币种： " + moneyTypeStrs[spinnerMoneyType.getSelectedItemPosition()] + "\n");
				showConfirmDialog("请确认您的转账操作", sb.toString());
			}
			break;
			case SHOW_2_IMPLODE:
				try {
					// Collecting requires a non-empty fund password; the confirmation text names
					// the main account's fund account from bItems[mainAccIndex].
					boolean condition = passwordEditText != null && passwordEditText.getText().length()!=0;
					if (!condition) {
						errorReport("请输入资金密码!");
					} else{
						showConfirmDialog("请确认您的归集操作", "您是否将" + "<"
									+ moneyTypeStrs[spinnerMoneyType.getSelectedItemPosition()]
									+ ">" + "资金归集到主账户" + "<" + bItems[mainAccIndex].moneyAccount + ">下?");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_2_REQUEST:
				requestFlowingQuery();
				break;
			default:
				break;
			}
		} else if (v.getId() == R.id.cancle) {
			// On the collect view the cancle button requests fund account data instead of closing
			// the activity.
			if (curIndex == SHOW_2_IMPLODE) {
				showWaiting();
				tradeOper.AskFundAccount(userType, userName, password, this);
			} else {
				finish();
			}
        }
	}

	public void cancel() {
		closeWait();
	}
	
	/**
	 * A missing data table is replaced by a one-row table of the message split on "\0", so the
	 * handlers always receive at least one row. Any result code other than "0000" shows msgCode as
	 * an error. Otherwise the branch is chosen by the operation type tradeOper reports, and screen
	 * updates are posted to Handlers rather than done here.
	 */
	public void receiveData(TradeHead tradeHead, TradeResultBodyPackBase tradeResultBodyPackBase) {
		int index = tradeOper.getCurTradeOperType();
		String[][] info = null;
		if (tradeResultBodyPackBase != null) {
			String headCode = tradeResultBodyPackBase.m_sResultCode;
			String msgCode = tradeResultBodyPackBase.m_sResultMsg;
			info = tradeResultBodyPackBase.m_sData;
			if (info == null) {
				info = new String[][] { StringTools.split(msgCode, "\0") };
			}
			// The wait dialog closes before either branch, so both error and data replies unblock
			// the screen.
			closeWait();
			if (headCode.equals("0000")) {
				switch (index) {
				// Stores the table as the shared bank info, records whether more pages follow, and
				// passes the rows to updateListCtrlHandler.
				case 4158:
				{
					TradeHomeActivity.moreBankInfo = info;
						if(tradeHead.NextPages.equals("1"))
						{
							hasNextPage=true;
						}
						else
						{
							hasNextPage=false;
						}
					 
					 Message msg=new Message();
					 msg.obj=info;
					 this.updateListCtrlHandler.sendMessage(msg);
				}
					break;
				// Replaces the shared bank info, re-parses bItems, and refreshes the
				// maximum-transferable label from the out spinner's current position, which must
				// still fall inside the new array.
				case 4162:
				{
					TradeHomeActivity.moreBankInfo=info;
					bItems=createItems(TradeHomeActivity.moreBankInfo);
					 Message msg=new Message();
					 msg.obj="最大可转："+bItems[spinnerOut.getSelectedItemPosition()].banlance;
					 updateTotalPrice.sendMessage(msg);
				}
				break;
				// Both types clear the input fields, then show the server message in a dialog
				// whose OK button requests a bank-info refresh.
				case 4156:
				case 4157:
				{
					cleanEditTextHandler.sendMessage(new Message());
					Message msg=new Message();
					 msg.obj=msgCode;
					 this.refreshFundBanlance.sendMessage(msg);
				}
					break;
				// Records the next-page flag and passes the rows to
				// updateFundFlowingListCtrlHandler to show the flowing query result.
				case 4101:
						if(tradeHead.NextPages.equals("1"))
						{
							hasNextPage=true;
						}
						else
						{
							hasNextPage=false;
						}
					 
					 Message msg1=new Message();
					 msg1.obj=info;
					 this.updateFundFlowingListCtrlHandler.sendMessage(msg1);
					break;
				default:
					break;
				}
			}
			else
			{
				errorReport(msgCode);
			}
		}
	}
	
	/**
	 * 查询异常：<br>
	 * [功能说明] 当交易查询异常时，调用此方法，关闭等待界面<br>
	 */
	public void timeOut() {
		closeWait();
	}
	
		
	/**
	 * 控件事件回调<br>
	 * [参数说明] 
	 * int type：1表示切换tab的时候调用，4表示列表翻页时调用 <br>
	 */
	public void OnAction(BaseControl self, int type, Object arg) {
		// Type 1 is a tab switch: input fields are cleared, and curIndex and the tab focus follow
		// the tab position before showView rebuilds the screen. Tab 3 does not rebuild here; it
		// starts a fund account request, and updateListCtrlHandler moves to the detail view when a
		// page-1 reply arrives.
		if(type==1)
		{
			clean();
			int optIndex=(Integer) arg;
			switch (optIndex) {
			case 0:
				curIndex = SHOW_2_MAIN;
				tb.focusIndex=0;
				break;
			case 1:
				curIndex = SHOW_2_IMPLODE;
				tb.focusIndex=1;
				break;
			case 2:
				curIndex = SHOW_2_REQUEST;
				tb.focusIndex=2;
				break;
			case 3:
				curIndex = SHOW_2_FUND_DETAIL;
				tb.focusIndex=3;
				showWaiting();
				curPage=1;
				tradeOper.AskFundAccount(userType, userName,password, this);
				break;
			default:
				break;
			}
			if(optIndex!=3)
			{
			showView();	
			}
		}
		else if(type==4)
		{
			// Type 4 is a paging request: an arg of 1 moves forward only when hasNextPage is set,
			// and any other value moves back only above page 1. For example, on page 2 with no
			// next page, 1 shows the last-page message and 0 loads page 1. Both reuse the dates in
			// datefrom and dateto.
			int temp=(Integer)arg;
			if(temp==1) 
			{
				if(hasNextPage)
				{
				curPage+=1;
				requestFlowingQuery();
				}
				else
				{
				errorReport("已到最后一页！");
				}
			}
			else
			{
				if(curPage>1)
				{
				curPage-=1;
				requestFlowingQuery();
				}
				else
				{
				errorReport("已到第一页！");
				}
			}
			
		}
		
	}
	
	/**
	 * Turns a table whose first row holds column names into BankItem objects, one per following
	 * row, in order. Each cell is stored by matching its column's header text; unknown columns are
	 * ignored, and two spellings are accepted for the bank account and fund account columns. For
	 * example, {{"银行代码","币种"},{"001","人民币"}} gives one item with bankID "001" and moneyType "人民币".
	 * A null table yields null; an empty or header-only table yields an empty array.
	 */
	private BankItem[] createItems(String[][] info) {
		Vector<BankItem> items = new Vector<BankItem>();
		if (info != null) {
			int i;
			BankItem item;
			if (info != null) {
				String[] titles = null;
				for (i = 0; i < info.length; i++) {
					String[] strs = info[i];
					item = null;
					// The header row, row 0, fixes how many column titles exist.
					if (titles == null) {
						titles = new String[strs.length];
					}
					for (int j = 0; j < strs.length; j++) {
						if (i == 0) {
							titles[j] = strs[j];
						} else {
							// A new item starts at the first cell of each non-empty data row, so
							// such a row produces one item even when none of its columns match.
							if (j == 0) {
								item = new BankItem();
								items.addElement(item);
							}
							if (titles[j].equals("银行代码")) {
								item.bankID = strs[j];
							} else if (titles[j].equals("银行名称")) {
								item.bankName = strs[j];
							} else if (titles[j].equals("银行账号") || titles[j].equals("银行帐号")) {
								item.bankCode = strs[j];
							} else if (titles[j].equals("币种")) {
								item.moneyType = strs[j];
							} else if (titles[j].equals("转入密码")) {
								item.in = strs[j];
							} else if (titles[j].equals("转出密码")) {
								item.out = strs[j];
							} else if (titles[j].equals("密码标志")) {
								item.passwordID = strs[j];
							} else if (titles[j].equals("资金账号") || titles[j].equals("资金账户")) {
								item.moneyAccount = strs[j];
							} else if(titles[j].equals("账号名称")) {
								item.accontName = strs[j];
							} else if(titles[j].equals("账户类别")) {
								item.bankAccType = strs[j];
							}else if(titles[j].equals("可划转金额")){
								item.banlance = strs[j];
							}

						}
					}
					if (item != null) {
						// Prints each parsed item to standard output through BankItem.toString.
						System.out.println(item);
					}
				}
			}
			BankItem[] items1 = new BankItem[items.size()];
			for (i = 0; i < items1.length; i++) {
				items1[i] = items.elementAt(i);
			}
			return items1;
		} else {
			return null;
		}
	}
	
	/**
	 * Shows a two-button dialog. OK shows the wait dialog and sends the transfer (requestZZ) or
	 * the collect (requestGJ), depending on which view is still showing. Cancel clears the amount
	 * and password fields without sending anything.
	 */
	public void showConfirmDialog(String title, String content) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setResult(RESULT_OK);
								showWaiting();
								if(curIndex==SHOW_2_MAIN)
								{
									requestZZ();
								}
								else if(curIndex==SHOW_2_IMPLODE)
								{
									requestGJ();
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setResult(RESULT_CANCELED);
								clean();
							}
						}).show();
	}

	/**
	 * Keeps the main account on one side of the transfer. Picking the main account as source moves
	 * the destination to position 1 if the main account is at 0, or to 0 otherwise; picking any
	 * other source moves the destination to the main account. The auto-transfer checkbox shows
	 * only when the source is the main account, and the maximum label shows the chosen source's
	 * transferable amount. Exceptions are printed and ignored.
	 */
	private OnItemSelectedListener outListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			try {
				if("主".equals(bItems[position].bankAccType))
				{
					spinnerIn.setSelection(position == 0 ? 1 : 0);
				}
				else
				{
					spinnerIn.setSelection(mainAccIndex);
				}
				if(spinnerOut.getSelectedItemPosition() == mainAccIndex) {
					autoTransFund.setVisibility(LinearLayout.VISIBLE);
				} else {
					autoTransFund.setVisibility(LinearLayout.GONE);
				}
				largestTransferFund.setText("最大可转："+bItems[position].banlance);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Mirrors outListener for the destination spinner: a main-account destination moves the source
	 * to the other of positions 0 and 1 and updates the maximum label; any other destination moves
	 * the source to the main account. Checkbox visibility again follows whether the source is the
	 * main account.
	 */
	private OnItemSelectedListener inListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			try {
				if("主".equals(bItems[position].bankAccType))
				{
					spinnerOut.setSelection(position == 0 ? 1 : 0);
					largestTransferFund.setText("最大可转："+bItems[spinnerOut.getSelectedItemPosition()].banlance);
				}
				else
				{
					spinnerOut.setSelection(mainAccIndex);
				}
				if(spinnerOut.getSelectedItemPosition() == mainAccIndex) {
					autoTransFund.setVisibility(LinearLayout.VISIBLE);
				} else {
					autoTransFund.setVisibility(LinearLayout.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Sends the transfer with the fund accounts of the two selected rows, the fund password text,
	 * and the amount text exactly as typed. autoBankTrans is 1 only when the source is the main
	 * account and the checkbox is ticked, so a non-main source always sends 0.
	 */
	private void requestZZ()  //资金转账
	{
		int autoBankTrans = 0;
		if(spinnerOut.getSelectedItemPosition() == mainAccIndex && autoTransFund.isChecked()) {
			autoBankTrans = 1;
		}
		tradeOper.AskZZ(userType, userName, password, bItems[spinnerOut.getSelectedItemPosition()].moneyAccount, bItems[spinnerIn.getSelectedItemPosition()].moneyAccount,passwordOutEditText.getText().toString(),"","0", priceEditText.getText().toString(), autoBankTrans, this);
	}
	
	/**
	 * Sends the collect request with the fund password text; the other values are fixed.
	 */
	private void requestGJ() //资金归集
	{
		tradeOper.AskGJ(userType, userName,password,"0","0",passwordEditText.getText().toString(),this);
	}
	
	/**
	 * Shows the wait dialog and requests page curPage of flowing records between the two picker
	 * dates, 15 per page; datefrom and dateto must already be bound by the query view.
	 */
	private void requestFlowingQuery() //资金流水查询
	{
		this.showWaiting();
		tradeOper.AskFundFlowing(userType, userName, password, datefrom.getDate(), dateto.getDate(),2 ,curPage, pageSize, this);
	}
	
	//更多银行查询相关的数据
	private EditText passwordOutEditText = null;
	private EditText passwordEditText = null;
	private TextView largestTransferFund = null;
	
	/**
	 * One account row parsed by createItems; a field stays null when its column is absent from the
	 * reply, and banlance holds the transferable amount text as received.
	 */
	private class BankItem {
		public String bankID = null;
		public String bankName = null;
		public String bankCode = null;
		public String moneyType = null;
		public String bankAccType = null;
		public String moneyAccount = null;
		public String accontName = null;
		public String in = null;
		public String out = null;
		public String passwordID = null;
		public String banlance = null;
		
		public String toString() {
			return "bankID:" + bankID + "  bankName:" + bankName + "  bankCode:" + bankCode 
				+ "   moneyType:" + moneyType + "   bankAccType:" + bankAccType 
				+ "   moneyAccount:" + moneyAccount + "   accontName:" + accontName
				+ "   in:" + in + "  out:" + out + "   passwordID:" + passwordID 
				+ "   banlance:" + banlance;
		}
	}
	/**
	 * Dialog ids for the start and end date pickers, passed to showDialog from the query view.
	 */
	private final int DATE_DIALOG_ID_FROM = 1;
	private final int DATE_DIALOG_ID_TO = 2;
	
	/**
	 * Managed dialogs are created once per id and then reused, so this resets the picker to the
	 * view's current date each time it is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	 switch(id)
	 {
	 case DATE_DIALOG_ID_FROM:
		 
		 ((DatePickerDialog)dialog).updateDate(datefrom.getYear(), datefrom.getMonth(), datefrom.getDay());
		 break;
	 case DATE_DIALOG_ID_TO:
		 ((DatePickerDialog)dialog).updateDate(dateto.getYear(), dateto.getMonth(), dateto.getDay());
		 break;
	 }
	}

	/**
	 * Creates the picker on the first showing of each id, seeded from the matching view and wired
	 * to the listener that writes the chosen date back; any other id gets null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	 switch(id)
	 {
	 case DATE_DIALOG_ID_FROM:
		 return new DatePickerDialog(this, mDateSetFromListener, datefrom.getYear(), datefrom.getMonth(), datefrom.getDay());
		 
	 case DATE_DIALOG_ID_TO:
		 return new DatePickerDialog(this, mDateSetToListener, dateto.getYear(), dateto.getMonth(), dateto.getDay());
	 }
	 return null;
	}
	
	
	/**
	 * Writes the chosen date into the start view, where requestFlowingQuery reads it through
	 * datefrom.getDate.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetFromListener =
        new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
               datefrom.setDate(year,monthOfYear,dayOfMonth);
            }
        };
        
        
        private DatePickerDialog.OnDateSetListener mDateSetToListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear,
                        int dayOfMonth) {
                   dateto.setDate(year,monthOfYear,dayOfMonth);
                }
            };

	/**
	 * Handlers built with the activity's fields are bound to the main thread's looper, so work
	 * queued by errorReport and receiveData runs there. This one shows the message text in an
	 * alert.
	 */
	private Handler alertNoticeHandler = new Handler() {
		/* 在handleMessage中进行消息的处理 */
		public void handleMessage(Message msg) {
			showAlertDialog((String)msg.obj);
		}
	};
	
	 /**
	  * Clears the amount and password fields.
	  */
	 private Handler cleanEditTextHandler=new Handler( ){
			/* 在handleMessage中进行消息的处理 */
		 
			public void handleMessage(Message msg) { 
        	  clean();
       
			}
		 }; 
		 
			/**
			 * Shows the server message; OK shows the wait dialog and asks for refreshed bank info,
			 * whose reply arrives in receiveData.
			 */
			private Handler refreshFundBanlance=new Handler( )
			{ 	/* 在handleMessage中进行消息的处理 */
           public void handleMessage(Message msg)
            { 
        	  new AlertDialog.Builder(TradeMoreBankActivity.this)
        		  	.setTitle("提示")
						.setMessage(msg.obj.toString())
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int whichButton) {
	            	   setResult(RESULT_OK);
	            	   showWaiting();
	            	   tradeOper.askRefreshBankInfo(userType, userName, password,TradeMoreBankActivity.this);
	            	   
	                }
	            }).show();
           
    
            }
          }; 
          
		 
          /**
           * Sets the maximum-transferable label, which is bound only after the transfer view has
           * been built.
           */
          private Handler updateTotalPrice=new Handler( ){
  			/* 在handleMessage中进行消息的处理 */
  		 
  			public void handleMessage(Message msg) { 
          	 largestTransferFund.setText(msg.obj.toString());
         
  			}
  		 }; 
  		 
  		/**
  		 * Shows a fund account table in the detail list. On page 1 it first switches to the detail
  		 * view, which binds a fresh list control. Page-change controls are enabled once more than
  		 * one page is possible, that is, past page 1 or with a next page.
  		 */
  		private Handler updateListCtrlHandler=new Handler(){
        /* 在handleMessage中进行消息的处理 */
 		 
 			public void handleMessage(Message msg) { 
        	 String info[][]=(String[][]) msg.obj;
        	 if(info!=null)
        	 {
				 if(curPage==1)
        		 {
        		 curIndex = SHOW_2_FUND_DETAIL;
				 showView();	
        		 }
				 init(info);
        	 
        	 
	        	 if(curPage>1||hasNextPage)
	        	 {
	        	 m_ListCtrl.setIsPageChange(true);
	        	 }
        	 }
        	 else
        	 {
        		 init(TradeHomeActivity.moreBankInfo);
        	 }
			}
        };
        
        /**
         * Same flow for flowing query results: on page 1 it moves to the result view, and showView
         * binds m_ListCtrl to the result layout before init fills it. Later pages only replace the
         * list rows.
         */
        private Handler updateFundFlowingListCtrlHandler=new Handler(){
            /* 在handleMessage中进行消息的处理 */
     		 
     			public void handleMessage(Message msg) { 
            	 String info[][]=(String[][]) msg.obj;
            	 if(info!=null)
            	 {
    				 if(curPage==1)
            		 {
            		 curIndex = SHOW_2_REQUEST_RESULT;
            		 setContentView(R.layout.trade_morebank_flowing_result_layout);
            		 m_ListCtrl = (MyListCtrl) findViewById(R.id.QueryResultList);
            	     m_ListCtrl.setListener(TradeMoreBankActivity.this);
    				 showView();	
            		 }
    				 init(info);
            	 
            	 
    	        	 if(curPage>1||hasNextPage)
    	        	 {
    	        	 m_ListCtrl.setIsPageChange(true);
    	        	 }
            	 }
            	 else
            	 {
            		 init(TradeHomeActivity.moreBankInfo);
            	 }
    			}
            };

	/**
	 * Closes the wait dialog first so the alert is not hidden behind it; failures while building
	 * the dialog are printed and ignored.
	 */
	public void showAlertDialog(String content) {
		try {
			closeWait();
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage(content)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					setResult(RESULT_OK);
				}
			}).show();
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears whichever of the amount and password fields have been bound; fields of views not yet
	 * built are null and skipped.
	 */
	private void clean() {
		try {
			if (passwordOutEditText != null) {
				passwordOutEditText.setText("");
			}
			if (priceEditText != null) {
				priceEditText.setText("");
			}
			if (passwordEditText != null) {
				passwordEditText.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fixes the title bar height at 30 pixels.
	 */
	@Override
	protected void reinitControlsSize()
	{
		LinearLayout lyTitle = (LinearLayout)findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
	}
	
	/**
	 * Re-measures the window width and redraws the tab bar for it; the list is refilled from the
	 * shared bank info only on the collect view, and only when a list control exists.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		activityWid = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		tb.initPaintX(activityWid);
		tb.repaint();

		if(curIndex==this.SHOW_2_IMPLODE&&m_ListCtrl!=null)
		{
			init(TradeHomeActivity.moreBankInfo);
		}
	}
	
	/**
	 * Fills m_ListCtrl from a table whose row 0 is the header. Existing rows are removed first,
	 * and the header is set only while the list reports no data. Every cell of rows 1 onward is
	 * added in order, so a 3-row table with 4 columns adds 8 cells. The scroll position read
	 * before adding is restored afterwards and row 0 is selected; a null table leaves the list
	 * unchanged.
	 */
	private void init(String info[][]) {
	       if(info!=null)
	       {
	        if (!this.m_ListCtrl.isNoData()) {
	            this.m_ListCtrl.delAllItems();
	        }

	        NewSubItem[] items = new NewSubItem[info[0].length];
	        int i;
	        if (m_ListCtrl.isNoData()) {
	            for (i = 0; i < info[0].length; i++) {
	                items[i] = new NewSubItem(info[0][i], 0xff999898, 0xffe4e4e4,
	                        0xfff9dda6, 0xff686868, -1, m_ListCtrl.getPaint());
	                items[i].setLine(2, 0xffc2c2c2);
	            }
	            m_ListCtrl.setHead(items);
	            m_ListCtrl.setMoveID(1, 1);
	        }

	        m_ListCtrl.initXY();
	        int x0 = m_ListCtrl.getPreX();
	        int y0 = m_ListCtrl.getPreY();
	        for (i = 1; i < info.length; i++) {
	            NewSubItem item = null;
	            String[] row = info[i];
	            for (int j = 0; j < row.length; j++) {
	                    item = new NewSubItem(row[j], 0xff686868, 0xfffffffe,
	                            0xfff9dda6, 0xff686868, -1,
	                            m_ListCtrl.getPaint());
	                    item.setLine(2, 0xffc2c2c2);	
	                m_ListCtrl.addData(item);
	            }
	        }
	        m_ListCtrl.setMoveID(1, 1);
	        m_ListCtrl.setXY(x0, y0);
	        m_ListCtrl.setSelRow(0);
	        m_ListCtrl.repaint();
	     }
	     else
	     {
	         return;
	        }
	    }	
	 
	 
	 
	/**
	 * Stores the cancelable progress dialog in dialog so closeWait can dismiss it; each call
	 * replaces the stored reference.
	 */
	@Override
	public void showWaiting() {
		dialog=ProgressDialog.show(this, "", "正在请求数据...",true,true);
	}
	
	/**
	 * Routes error text through alertNoticeHandler so the alert is shown on the main thread,
	 * whichever thread reports the error.
	 */
	public void errorReport(String info){
		 Message ms=new Message();
   		 ms.obj=info; 
		 
		 this.alertNoticeHandler.sendMessage(ms);
	}

}
