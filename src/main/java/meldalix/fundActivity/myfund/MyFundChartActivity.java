/*
 * Shows one fund's chart and price panel, with a bottom toolbar and a pop-up fund menu. onResume
 * either redraws from the cached FundQuoteData or starts a thread that posts "request", so
 * requestData sends the quote packet from the UI thread. Quote replies arrive in receiveData and
 * info-text replies arrive in an anonymous callback; both hand their results to setDataHandler.
 * Both packet builders set the request and pack types in the static DefHash fields before reading
 * them, because these fields are shared with other requests.
 */
package meldalix.fundActivity.myfund;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.AppView;
import app.DisplayUtil;
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.Stock;

import dataStructure.CodeInfo;
import dataStructure.DefHash;
import dataStructure.FundQuoteData;
import dataStructure.RelInfoData;

import meldalix.control.FundChart;
import meldalix.control.FundInfoAndPrice;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;
import meldalix.tradeActivity.fund.FundHomeActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import netEngine.NetEngine;
import netEngine.NetEngineItem;
import netEngine.ReceiveData;

import talriria.QuoteDataEng;
import talriria.UnPackHead;

import util.BytesTools;
import util.StringTools;

/**
 * 基金图表界面
 */
public class MyFundChartActivity extends GtActivity implements AppOper, ReceiveData {
	// 屏幕类型
	private boolean HVGAFlag;
	private LinearLayout mLayout;
	private ViewFlipper mViewFlipper;
	private GridView mGridView;

	private GridView toolbarGrid;
	private FundChart mc;

	private NetEngineItem item;
	/**
	 * Only replaced when the launching intent has extras, and then the extra's own default is 1.
	 * Market 10 chooses the history URL in requestData and is refused by "加入基金".
	 */
	private byte stockMarketID = 9;
	private String stockCode;
	/**
	 * The stock code left-padded with spaces to six characters, for example "1234" becomes "
	 * 1234". Both request packets send this form, not stockCode.
	 */
	private String stockCode_temp;
	private CodeInfo m_CodeInfo;
	private short pageNo;
	/**
	 * Sent as a 16-bit value with pageNo in the quote request body.
	 */
	private short pageSize = 100;
	private FundQuoteData fData;

	private String stkName;
	private PopupWindow popup;

	private FundInfoAndPrice minfoAndPrice;

	// 底部功能栏显示文字
	private String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };

	// 底部功能栏显示图片
	private int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan, R.drawable.info,
			R.drawable.trade, R.drawable.more };

	/**
	 * Info text from the second reply. It stays null until that reply is unpacked, and cleanData
	 * clears it again.
	 */
	private String rinfoDataT;

	private Handler initWebViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ("request".equals(msg.obj)) {
				// Requests only while the activity is visible and no L2 notice page has been
				// opened. Otherwise a late "request" message would start a network call for a
				// screen the user has left.
				if (isShow && !L2noticeFlag) {
					requestData();
				}
			} else if ("updateTitle".equals(msg.obj)) {
				// Builds the title as "name code" from m_CodeInfo and keeps the name for the
				// "加入基金" toast.
				String ss = m_CodeInfo.m_sName + " " + m_CodeInfo.m_sCode;
				stkName = m_CodeInfo.m_sName;
				titleView.setText(ss);
			}
		}
	};
	private Handler setDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (fData != null && mc != null) {
				// Landscape drawing is used only when the HVGAFlag field is true and the device is
				// in landscape. In every other case the chart gets false.
				boolean landMode = ((HVGAFlag) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? true
						: false;
				mc.setData(fData, landMode);
			}
			if (minfoAndPrice != null && mc != null && fData != null) {
				// The info panel shows the point under the chart's vertical cursor next to the
				// point before it. The index is clamped so cursor 0 compares point 0 with itself
				// rather than reading index -1.
				int index = mc.getPosPlumb();
				int preIndex = index - 1;
				if (preIndex < 0)
					preIndex = 0;
				minfoAndPrice.setData(fData.f_points[index], fData.f_points[preIndex], fData.m_CodeInfo);
			}
			// The info text is shown only when non-empty. An empty string from the reply leaves
			// the panel's current text in place.
			if (rinfoDataT != null && rinfoDataT.length() > 0) {
				minfoAndPrice.setStockInfo(rinfoDataT);
			}
		}
	};

	private Handler showErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeWait();
			String info = msg.obj.toString();
			if (info.startsWith("goto::error::")) {
				// 13 is the length of "goto::error::", so only the message after the prefix is
				// shown.
				showAlertDialog(info.substring(13));
			} else if (info.startsWith("goto::html::") || info.startsWith("goto::page::")) {
				if (isShow && !L2noticeFlag) {
					// Setting the flag before starting the page lets the notice open only once. It
					// also stops initWebViewHandler from sending further quote requests.
					L2noticeFlag = true;
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "L2提示");
					mBundle.putString("url", info);
					intent.putExtras(mBundle);
					intent.setClass(MyFundChartActivity.this, GTLoginAuthActivity.class);
					startActivity(intent);
				}
			} else {
				showAlertDialog(info);
			}
		}

	};

	@Override
	public void OnAction(BaseControl self, int type, Object arg) {
		// Type 0 comes when the chart cursor moves and refreshes the panel with the same clamped
		// index pair as setDataHandler. Type 1 opens a news page whose URL is the argument plus
		// AppInfo.getKeyInfo("&").
		if (type == 0) {
			if (minfoAndPrice != null && mc != null) {
				int index = mc.getPosPlumb();
				int preIndex = index - 1;
				if (preIndex < 0)
					preIndex = 0;
				minfoAndPrice.setData(fData.f_points[index], fData.f_points[preIndex], fData.m_CodeInfo);
			}
		} else if (type == 1) {
			AppView appView = new AppView();
			appView.OnChangeActivity(this, 1);

			Bundle mBundle = new Bundle();
			mBundle.putString("title", "个股资讯");
			String temp = arg.toString() + AppInfo.getKeyInfo("&");
			mBundle.putString("url", temp);
			appView.putExtras(mBundle);
			startActivity(appView);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int temp = this.getResources().getConfiguration().orientation;
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {
			// setContentView replaces every view, so initViews must run again to rebind the chart,
			// panel, toolbar and title to the new layout.
			this.setContentView(R.layout.fundchart_layout_land);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.setContentView(R.layout.fundchart_layout);
		}
		initViews(temp);
		Message ms = new Message();
		reinitControlHandler.sendMessage(ms);
	}

	@Override
	public void showWaiting() {

		// The last two flags make the dialog indeterminate and cancelable. timeOut, cancel and
		// error all close it through closeWait.
		dialog = ProgressDialog.show(MyFundChartActivity.this, "", "正在请求数据...", true, true);

	}

	public void timeOut() {
		closeWait();
	}

	public void cancel() {
		closeWait();
	}

	public void error() {
		closeWait();
	}

	@Override
	public void receiveData(byte[] data) {
		boolean landScreen = true;
		// The info request is sent before this reply is unpacked. Its callback later fills
		// rinfoDataT and has setDataHandler show it in the info panel.
		requestRealInfoData();
		closeWait();
		UnPackHead hPack = new UnPackHead();
		// The header is unpacked first. Its getStartPos gives the offset where FundQuoteData
		// begins in the same buffer.
		hPack.unpack(data, 0, null, true);
		System.out.println(new String(hPack.getData()));
		// A fresh object replaces the cached data, so onResume can redraw from it after a pause
		// without a new request.
		fData = new FundQuoteData();
		fData.unpack(hPack.getData(), hPack.getStartPos(), null);
		// The reply comes on the network thread: the chart and panel are set on the UI thread,
		// so a frame never draws a chart whose data is half set.
		setDataHandler.sendMessage(new Message());
	}

	public void errorReport(String info) {
		// Callers may be on the network thread, so the text goes through showErrorHandler. Dialogs
		// and activity starts then happen on the UI thread.
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int temp = this.getResources().getConfiguration().orientation;
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {
			this.setContentView(R.layout.fundchart_layout_land);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.setContentView(R.layout.fundchart_layout);
		}

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			stockCode = bundle.getString("stkCode");
			// A missing or empty code falls back to "000001".
			if (stockCode == null || stockCode.length() == 0)
				stockCode = "000001";
			stockCode_temp = stockCode;
			// The bound uses stockCode, which does not grow, so the loop adds exactly 6 minus the
			// code length spaces. A code of six or more characters gets none.
			for (int i = 0; i < 6 - stockCode.length(); i++)
				stockCode_temp = " " + stockCode_temp;
			stockMarketID = bundle.getByte("stkMarketID", (byte) 1);
			stkName = bundle.getString("stkName");
		}
		// Clears any cached quote and info, so the first onResume takes the request path instead
		// of redrawing.
		cleanData();

		initViews(temp);
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
	}

	@Override
	protected void onPause() {
		isShow = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		boolean landScreen = true;
		isShow = true;
		// Redraws from the cached data only when returning from a pause with data already loaded.
		// The first resume, or a resume with no data, starts a new request.
		if (isPause && fData != null) {
			isPause = false;

			if (mc != null) {
				boolean landMode = ((HVGAFlag) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? landScreen
						: false;
				mc.setData(fData, landMode);
			}
			if (minfoAndPrice != null) {
				if (mc != null) {
					int index = mc.getPosPlumb();
					int preIndex = index - 1;
					if (preIndex < 0)
						preIndex = 0;
					minfoAndPrice.setData(fData.f_points[index], fData.f_points[preIndex], fData.m_CodeInfo);
				}
				// Passed even when rinfoDataT is null or empty, unlike setDataHandler, which skips
				// empty text.
				minfoAndPrice.setStockInfo(rinfoDataT);
			}
		} else {
			new RequestData().start();
		}
		super.onResume();
	}

	protected void reinitControlsSize() {
		// This local hides the HVGAFlag field. Only the sizes below depend on it.
		boolean HVGAFlag = false;
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			HVGAFlag = true;
		}
		if (HVGAFlag) {
			LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
			ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
			// Sizes are raw pixel values for the HVGA screen: a 30 title bar and a 120 panel. The
			// panel is set as a width in landscape and as a layout height in portrait.
			lp_lyTitle.height = 30;
			lyTitle.setLayoutParams(lp_lyTitle);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ViewGroup.LayoutParams lp_lyInfoAndPrice = minfoAndPrice.getLayoutParams();
				lp_lyInfoAndPrice.width = 120;
				minfoAndPrice.setLayoutParams(lp_lyInfoAndPrice);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				LinearLayout ly_PriceAndInfo = (LinearLayout) findViewById(R.id.myminHorizontalLayout);
				ViewGroup.LayoutParams lp_ly_PriceAndInfo = ly_PriceAndInfo.getLayoutParams();
				lp_ly_PriceAndInfo.height = 120;
				ly_PriceAndInfo.setLayoutParams(lp_ly_PriceAndInfo);
			}

			if (minfoAndPrice != null)
				minfoAndPrice.setPriceBigHeight(40);
		}

		Message ms = new Message();
		// Redraws the chart and panel after resizing, so data already loaded is laid out with the
		// new sizes.
		setDataHandler.sendMessage(ms);
	}

	private void initViews(final int temp) {
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		mc = (FundChart) findViewById(R.id.myminchart);
		mc.setListener(this);
		minfoAndPrice = (FundInfoAndPrice) findViewById(R.id.myMinInfoAndPrice);
		minfoAndPrice.setListener(this);
		// Tells the info panel which layout it is in. The caller passes the orientation read just
		// after setContentView.
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {
			minfoAndPrice.setScreenLandFlag(true);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			minfoAndPrice.setScreenLandFlag(false);
		}
		initPopupMenu();
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:// 首页
					Intent intent = new Intent();
					intent.setClass(MyFundChartActivity.this, HomeViewActivity.class);
					startActivity(intent);
					MyFundChartActivity.this.finish();
					break;
				case 1:// 自选股
					intent = new Intent();
					intent.setClass(MyFundChartActivity.this, HomeViewActivity.class);
					startActivity(intent);
					// Uses the static HomeViewActivity instance right after startActivity, so that
					// instance must already exist. The third argument picks the tab: 2 for
					// favourites, 0 for news, 1 for trading.
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					MyFundChartActivity.this.finish();
					break;
				case 2:// 资讯
					intent = new Intent();
					intent.setClass(MyFundChartActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					MyFundChartActivity.this.finish();
					break;
				case 3:// 交易
					intent = new Intent();
					intent.setClass(MyFundChartActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					MyFundChartActivity.this.finish();
					break;
				case 4:// 更多
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// The y offset is the toolbar height, so the menu opens just above the
							// toolbar and does not cover it.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation((View) findViewById(R.id.myminchart), Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				}
			}
		});

		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView.setText(stkName + " " + stockCode);
	}

	/**
	 * The thread only posts a message. The request itself runs in initWebViewHandler on the UI
	 * thread, where showWaiting can create its dialog.
	 */
	private class RequestData extends Thread {
		@Override
		public void run() {
			Message ms = new Message();
			ms.obj = "request";
			initWebViewHandler.sendMessage(ms);
		}
	}

	private void requestData() {
		showWaiting();
		// Cancels running quote refreshes in QuoteDataEng before this screen's request is handed
		// to the net engine.
		QuoteDataEng.getInstance().flashAllCancel();
		try {
			NetEngine.setNetEngineItem();
			String url;
			if (stockMarketID == 10) {
				url = AppInfo.ADD_HistoryNav;
			} else {
				url = AppInfo.ADD_QSOpenNav;
			}
			// This activity is the callback, so the reply reaches receiveData, timeOut, cancel or
			// error.
			item = new NetEngineItem(this, url, setFundSend(), false);
			NetEngine.getInstance().setWapGateway(false);
			NetEngine.getInstance().setNetEngineItem(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestRealInfoData() {
		QuoteDataEng.getInstance().flashAllCancel();
		try {
			NetEngine.setNetEngineItem();
			NetEngineItem item;
			String url = AppInfo.ADD_EndFundInfo;
			// Uses its own callback, so the info reply does not go through receiveData. That would
			// send another info request and overwrite fData.
			item = new NetEngineItem(new ReceiveData() {
				@Override
				public void cancel() {
					closeWait();
				}

				@Override
				public void error() {
					closeWait();
				}

				@Override
				public void receiveData(byte[] data) {
					// A null reply leaves rinfoDataT and the panel unchanged.
					if (data != null) {
						UnPackHead hPack = new UnPackHead();
						hPack.unpack(data, 0, null);
						RelInfoData relInfo = new RelInfoData();
						int tempPos = hPack.getStartPos();
						// The info data is told the pack type from the header before unpacking,
						// since it needs this to read the body.
						relInfo.setPackType(hPack.m_nMinPackType);
						relInfo.unpack(hPack.getData(), tempPos, null);
						rinfoDataT = relInfo.xmlData;
						setDataHandler.sendMessage(new Message());
					}
				}

				@Override
				public void timeOut() {
					closeWait();
				}
			}, url, setFundRealInfoSend(), false);

			NetEngine.getInstance().setWapGateway(false);
			NetEngine.getInstance().setNetEngineItem(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] setFundSend() {
		// 请求类型
		DefHash.m_nRequestType = 0x39;
		// 包类型
		DefHash.m_nMinPackType = 0x01;
		// 标记
		DefHash.m_nMark = 1;

		// Body: six-character code, one market byte, page number, then page size (100). For a
		// six-byte code this is 11 bytes.
		byte[] b = StringTools.stringToBytes(stockCode_temp);
		b = BytesTools.appendByte(b, stockMarketID);
		b = BytesTools.appendBytes(b, BytesTools.shortToBytes(pageNo));
		b = BytesTools.appendBytes(b, BytesTools.shortToBytes(pageSize));

		// The argument order puts each header field in front of what has been built so far, so
		// fields are added last-first. The finished packet reads: pack type, mark, min pack type,
		// session ID, the short 1, version byte 5, request type, language, then the body.
		b = BytesTools.appendByte(DefHash.m_nLanguage, b);
		b = BytesTools.appendByte(DefHash.m_nRequestType, b);
		b = BytesTools.appendByte((byte) 5, b);
		b = BytesTools.appendBytes(BytesTools.shortToBytes((short) 1), b);
		b = BytesTools.appendBytes(DefHash.m_nSessionID, b);

		b = BytesTools.appendByte(DefHash.m_nMinPackType, b);
		b = BytesTools.appendByte(DefHash.m_nMark, b);
		b = BytesTools.appendByte(DefHash.m_nPackType, b);

		// Adds a 4-byte length in front holding the packet size minus one; for a 30-byte packet it
		// holds 29.
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	private byte[] setFundRealInfoSend() {
		byte[] bs;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(baos);
			// 请求类型
			DefHash.m_nRequestType = 0x2C;
			// 包类型
			DefHash.m_nMinPackType = 0x01;
			outStream.writeByte(DefHash.m_nPackType);
			outStream.writeByte(DefHash.m_nMark);
			outStream.writeByte(DefHash.m_nMinPackType);
			// 包长度
			outStream.writeShort(0);
			// 设置版本号
			outStream.writeByte((byte) 0x05);
			// 请求类型
			outStream.writeByte(DefHash.m_nRequestType);
			// 语言
			outStream.writeByte(DefHash.m_nLanguage);
			// verifyCode
			outStream.writeShort(1000);
			// The code is forced to exactly six bytes, for example "   123" as it is.
			outStream.write(this.checkStock(stockCode_temp));
			// 市场
			outStream.writeByte(stockMarketID);
			// 信息类型
			outStream.writeByte(3);
			// TimeStamp
			outStream.writeLong(0);

			// The byte array is read only after close, so every buffered write is in it.
			outStream.close();
			byte[] b = baos.toByteArray();
			bs = BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);

		} catch (Exception ex) {
			ex.printStackTrace();
			// On a write failure the method returns null, and that null is passed as the request
			// body to NetEngineItem.
			bs = null;
		}
		return bs;
	}

	private byte[] checkStock(String code) {
		byte[] sCode = StringTools.stringToBytes(code);
		// Codes shorter than six bytes are padded with zero bytes at the end and longer ones are
		// cut to the first six. For example "123" gives its three bytes plus three zeros.
		int p = 6 - sCode.length;
		if (p >= 0) {
			for (int i = 0; i < p; i++) {
				sCode = BytesTools.appendByte(sCode, (byte) 0);
			}
		} else {
			sCode = BytesTools.subBytes(sCode, 0, 6);
		}
		return sCode;
	}

	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		String[] menu_title = new String[] { "认购", "申购", "赎回", "加入基金", "基金行情", "基金净值", "基金公司", "我的基金" };
		int[] menu_image = new int[] { R.drawable.fundbuy, R.drawable.fundorder, R.drawable.fundsell,
				R.drawable.addfund, R.drawable.fundquote, R.drawable.licaiketang, R.drawable.anxinlicai,
				R.drawable.myfund };
		mGridView.setAdapter(getMenuAdapter(menu_title, menu_image));
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The menu closes before any action, so it is not left open over the next screen.
				popup.dismiss();

				// Positions 0–2 map to trade indexes 2–4. A logged-in user goes straight to the
				// fund trade screen with the stored credentials; otherwise the login screen gets
				// the index as tradeType.
				if (position == 0 || position == 1 || position == 2) {
					int index = -1;
					switch (position) {
					case 0:
						index = 2;
						break;
					case 1:
						index = 3;
						break;
					case 2:
						index = 4;
						break;
					}
					if (AppInfo.hasLogin) {
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putInt("selectIndex", index);
						mBundle.putInt("userType", TradeHomeActivity.userType);
						mBundle.putString("userName", TradeHomeActivity.userName);
						mBundle.putString("password", TradeHomeActivity.password);
						intent.putExtras(mBundle);
						intent.setClass(MyFundChartActivity.this, FundHomeActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putInt("tradeType", index);
						intent.putExtras(mBundle);
						intent.setClass(MyFundChartActivity.this, TradeLoginActivity.class);
						startActivity(intent);
					}
				}

				if (position == 3) {
					// Market 10 cannot be added, and the message goes out through errorReport as
					// an alert dialog.
					if (stockMarketID == 10) {
						errorReport("该品种不能加入我的基金。");
						return;
					}
					Stock stk = new Stock();
					stk.setMarketID(stockMarketID);
					stk.setStockCode(stockCode);
					stk.setStockName(stkName);
					String ss = stkName + " " + stockCode;
					// addMyFunds returns false for a fund already in the list, and the toast text
					// says so.
					if (MyFundOptionActivity.addMyFunds(stk)) {
						ss += "添加到我的基金！";
					} else {
						ss += "已是自选基金，无需添加！";
					}
					Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_SHORT).show();
				}
				// Positions 4 and 5 open the fund main screen with actionIndex 2 and 1, and
				// positions 6 and 7 open the fund list with indexID 3 and 4. Each closes this
				// screen.
				if (position == 4) {
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putInt("actionIndex", 2);
					intent.putExtras(mBundle);
					intent.setClass(MyFundChartActivity.this, MyFundMainActivity.class);
					startActivity(intent);
					MyFundChartActivity.this.finish();
				}
				if (position == 5) {
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putInt("actionIndex", 1);
					intent.putExtras(mBundle);
					intent.setClass(MyFundChartActivity.this, MyFundMainActivity.class);
					startActivity(intent);
					MyFundChartActivity.this.finish();
				}
				if (position == 6) {
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "基金公司");
					mBundle.putInt("indexID", 3);
					intent.putExtras(mBundle);
					intent.setClass(MyFundChartActivity.this, MyFundListActivity.class);
					startActivity(intent);
					MyFundChartActivity.this.finish();
				}
				if (position == 7) {
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "我的基金");
					mBundle.putInt("indexID", 4);
					intent.putExtras(mBundle);
					intent.setClass(MyFundChartActivity.this, MyFundListActivity.class);
					startActivity(intent);
					MyFundChartActivity.this.finish();
				}
			}
		});
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		// The flipper has one child and is never started, so the 60-second interval does not
		// change what is shown.
		mViewFlipper.setFlipInterval(60000);
		popup = new PopupWindow(mViewFlipper, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		// The popup takes focus so it receives touch and key events while it is open.
		popup.setFocusable(true);
		popup.update();
	}

	private void cleanData() {
		// With fData null, onResume takes the request path, and setDataHandler skips the chart and
		// panel until a new reply arrives.
		fData = null;
		rinfoDataT = null;
	}
}
