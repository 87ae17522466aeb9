/*
 * Hosts a WebView screen whose links double as commands: shouldOverrideUrlLoading catches every
 * navigation, runs the custom "goto::" schemes itself (stock charts, home tabs, SMS, server XML
 * requests) and loads anything else explicitly. XML requests go out through NetEngine with this
 * activity as the ReceiveData callback. receiveData parses the reply in parserStructDOM, which
 * stores login fields in AppInfo and posts any action text to dealActionHandler. That handler
 * passes it to changePage, which mirrors part of the same scheme dispatch. The bottom toolbar and
 * a popup menu mostly relaunch HomeViewActivity and pass a tab index to its static instance.
 */
package meldalix.infoActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.AppView;
import app.DisplayUtil;
import app.GtActivity;
import app.StaticString;

import meldalix.quoteActivity.StockActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import netEngine.NetEngine;
import netEngine.NetEngineItem;
import netEngine.ReceiveData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import talriria.QuoteDataEng;

import recordStore.RecordStoreManager;

import util.StringTools;

public class GTinformationActivity extends GtActivity implements ReceiveData {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this activity exists.
	 */
	public static GTinformationActivity InfoInstance = null;
	WebView browser;
	GridView mGridView;
	private LinearLayout mLayout;
	private ViewFlipper mViewFlipper;
	private PopupWindow popup;
	GridView toolbarGrid;
	/**
	 * The names and images are matched by index, and the toolbar click switch relies on the same
	 * order (0 home through 4 more).
	 */
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan, R.drawable.info, R.drawable.trade,
			R.drawable.more };

	String manufacturer = "";// 品牌
	String deviceid = "";// 设备编号
	String devicetype = "";// 设备型号
	String client_version = "";// 系统版本
	String networkoperator = "";// 运营商
	/**
	 * Set to true in onPause and reset in onResume; nothing else reads it.
	 */
	private boolean isStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gt_info_show_layout);
		// 标题栏图标监听
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		// On HVGA screens an empty message goes to the handler inherited from GtActivity.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}

		// 获取设备信息
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		deviceid = tm.getDeviceId();
		// manufacturer is still empty at this point, so devicetype is the model followed by a bare
		// underscore.
		devicetype = Build.MODEL + "_" + manufacturer;
		client_version = android.os.Build.VERSION.RELEASE;
		networkoperator = tm.getNetworkOperator();

		// 获取Activity传入的URL
		InfoInstance = this;
		Bundle bundle = this.getIntent().getExtras();

		// 初始化菜单项
		initPopupMenu();
		// 底部按钮
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// Positions 1 to 3 start HomeViewActivity and then call OnAction on its static
				// HomeInstance with 2, 0 or 1 as the last argument, before finishing this screen.
				switch (arg2) {
				case 0:// 主页
					Intent intent = new Intent();
					intent.setClass(GTinformationActivity.this, HomeViewActivity.class);
					GTinformationActivity.this.startActivity(intent);
					GTinformationActivity.this.finish();
					break;
				case 1:
					intent = new Intent();
					intent.setClass(GTinformationActivity.this, HomeViewActivity.class);
					GTinformationActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					GTinformationActivity.this.finish();
					break;
				case 2:
					intent = new Intent();
					intent.setClass(GTinformationActivity.this, HomeViewActivity.class);
					GTinformationActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					GTinformationActivity.this.finish();
					break;
				case 3:
					intent = new Intent();
					intent.setClass(GTinformationActivity.this, HomeViewActivity.class);
					GTinformationActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					GTinformationActivity.this.finish();
					break;
				case 4:// 更多
					// The y offset equals the toolbar height, so with BOTTOM gravity the popup
					// opens just above the toolbar. A second tap closes it.
					if (popup != null) {
						if (popup.isShowing())
							popup.dismiss();
						else {

							int pos = toolbarGrid.getHeight();
							popup.showAtLocation((View) findViewById(R.id.infoWebkit), Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				default:
					break;
				}
			}
		});

		browser = (WebView) findViewById(R.id.infoWebkit);
		WebSettings webSettings = browser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);

		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		// The launching intent must carry a "url" extra. Without any extras, bundle is null and
		// this line throws.
		String url = bundle.getString("url");
		StaticString.MyLog.e("", "aijianfuwu_url " + url);
		// 加载用户要打开的连接地址
		browser.loadUrl(url);

		browser.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The URL is split on commas, for example "goto::quote::kline,600000,1" gives code
				// "600000" and market 1. If the third field is missing or not a byte, the
				// exception is swallowed and the market stays 1.
				if (url.startsWith("goto::quote")) {
					String[] tt = StringTools.split(url, ",");
					String code = tt[1];
					byte marketID = 1;
					try {
						marketID = Byte.parseByte(tt[2]);
					} catch (Exception e) {
					}
					if (url.startsWith("goto::quote::kline")) {

						// Each chart type maps to a chart index and a screen id: kline to (2, 1),
						// min to (0, 0), price to (3, 2).
						gotoChart(2, code, marketID, 1);
					} else if (url.startsWith("goto::quote::min")) {
						gotoChart(0, code, marketID, 0);
					} else if (url.startsWith("goto::quote::price")) {
						gotoChart(3, code, marketID, 2);
					}

				} else if (url.indexOf("localhost_gt.jsp") >= 0) {
					// The eight characters after "sid=" are read as market plus code, for example
					// "sid=sz000001" gives market 2 and code "000001". A URL that is too short
					// makes substring throw, and an alert then shows the tail from "sid=".
					int pos = url.indexOf("sid=");
					int start = pos + 4;
					int end = pos + 4;
					try {
						String info = url.substring(start, end + 8);
						Intent intent1 = new Intent();
						Bundle mBundle = new Bundle();

						mBundle.putString("stkCode", info.substring(2));
						String tempS = info.substring(0, 2);
						// A prefix other than sh or sz adds no stkMarketID extra.
						if (tempS.toLowerCase().startsWith("sh")) {
							mBundle.putByte("stkMarketID", (byte) 1);
						} else if (tempS.toLowerCase().startsWith("sz")) {
							mBundle.putByte("stkMarketID", (byte) 2);
						}
						mBundle.putByte("stkType", (byte) 2);
						intent1.putExtras(mBundle);
						intent1.setClass(GTinformationActivity.this, StockActivity.class);
						startActivity(intent1);
					} catch (Exception e) {

						showAlertDialog("参数错误：" + url.substring(pos));
						e.printStackTrace();
					}

				} else if (url.startsWith("goto:home")) {
					Intent intent1 = new Intent();
					intent1.setClass(GTinformationActivity.this, HomeViewActivity.class);
					startActivity(intent1);
					finish();
				} else if (url.startsWith("goto::order::http")) {
					Intent intent1 = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "订购");
					// 13 is the length of "goto::order::", so the remaining "http..." address is
					// handed on as the url extra.
					mBundle.putString("url", url.substring(13));
					intent1.putExtras(mBundle);
					intent1.setClass(GTinformationActivity.this, GTLoginAuthActivity.class);
					startActivity(intent1);
					finish();
				} else if (url.startsWith("goto::reinit")) {
					// 清空行情数据
					QuoteDataEng.getInstance().setNull();
					// 保存用户类型
					RecordStoreManager.getInstance().insertRecord("userTypeTab", url);
					// 判断当前地址是否在产品地址列表中存在
					int rel = -1;

					// Finds the ADD_Quotes row whose column 1 or column 2 equals the current
					// ADD_Quote, so the same row is kept when switching between the two versions.
					if (AppInfo.ADD_Quotes != null) {
						for (int j = 0; j < AppInfo.ADD_Quotes.length; j++) {
							if (AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][1])
									|| AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][2])) {
								rel = j;
								break;
							}
						}
					}

					// Level2 uses column 2 of the matched row and the standard version uses column
					// 1. With no match, row 0 is used. If ADD_Quotes is null, ADD_Quote is left
					// unchanged.
					if (url.startsWith("goto::reinit::1")) {
						// Level2版
						AppInfo.Level2Flag = true;
						if (rel < 0 && AppInfo.ADD_Quotes != null)
							AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][2];
						else if (rel >= 0)
							AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][2];
					} else // 标准版
					{
						AppInfo.Level2Flag = false;
						if (rel < 0 && AppInfo.ADD_Quotes != null)
							AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][1];
						else if (rel >= 0)
							AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][1];
					}

					Intent intent2 = new Intent();
					intent2.setClass(GTinformationActivity.this, HomeViewActivity.class);
					startActivity(intent2);
					finish();

				} else if (url.startsWith("goto::back")) {
					// Steps back in page history while there is one, and otherwise closes the
					// screen.
					if (browser.canGoBack()) {
						browser.goBack();
					} else {
						GTinformationActivity.this.finish();
					}
				} else if (url.startsWith("goto::close")) {
					GTinformationActivity.this.finish();
				} else if (url.startsWith("goto::xml::http")) {
					// 11 is the length of "goto::xml::". The query part after "?" becomes the POST
					// body rather than part of the address.
					String tempURL = url.substring(11);
					int pos = tempURL.indexOf("?");
					if (pos > 0) {
						String content = tempURL.substring(pos + 1);
						int paraPos = content.indexOf("::");
						if (paraPos >= 0) {
							String para = content.substring(paraPos + 2);
							// Text after "::" lists local fields to append. For example
							// "a=1::userid" becomes "a=1&userid=..." when AppInfo.isAppHost
							// accepts the address, and just "a=1" otherwise.
							content = content.substring(0, paraPos) + (AppInfo.isAppHost(tempURL) ? getLocalInfo(para) : "");
						}
						showWaiting();
						// The body is sent without the "?" and the address is cut at it. A URL
						// with no query sends the fixed body "p=p".
						requestHttpXML(tempURL.substring(0, pos), content);
					} else {
						showWaiting();
						requestHttpXML(tempURL, "p=p");
					}
				} else if (url.startsWith("goto::page::http")) {
					// 12 is the length of "goto::page::". Unlike the xml and gtreg commands, this
					// rebuilds the query and loads the page in the WebView.
					String tempURL = url.substring(12);
					int pos = tempURL.indexOf("?");
					if (pos > 0) {
						String content = tempURL.substring(pos + 1);
						int paraPos = content.indexOf("::");
						if (paraPos >= 0) {
							String para = content.substring(paraPos + 2);
							content = content.substring(0, paraPos) + (AppInfo.isAppHost(tempURL) ? getLocalInfo(para) : "");
						}
						view.loadUrl(tempURL.substring(0, pos) + "?" + content);
					} else {
						view.loadUrl(tempURL);
					}
				} else if (url.startsWith("goto::gtreg::http")) {
					// 13 is the length of "goto::gtreg::". Apart from the prefix length, the
					// handling is the same as the xml command.
					String tempURL = url.substring(13);
					int pos = tempURL.indexOf("?");
					if (pos > 0) {
						String content = tempURL.substring(pos + 1);
						int paraPos = content.indexOf("::");
						if (paraPos >= 0) {
							String para = content.substring(paraPos + 2);
							content = content.substring(0, paraPos) + (AppInfo.isAppHost(tempURL) ? getLocalInfo(para) : "");
						}
						showWaiting();
						requestHttpXML(tempURL.substring(0, pos), content);
					} else {
						showWaiting();
						requestHttpXML(tempURL, "p=p");
					}

				} else if (url.startsWith("mailto:") || url.startsWith("tel:")) {// 发邮件或拨号
					// mailto and tel links are handed to whatever app handles ACTION_VIEW for
					// them.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("goto::sms::")) {// 调用短信界面
					// Everything after "goto::sms::" up to the first comma is the number, and the
					// rest is URL-decoded as the body. For example "123,hello%20there" sends body
					// "hello there" to "123".
					String tempURL = url.substring(11);
					int index = tempURL.indexOf(",");
					if (index < 0) {
						sendSms(tempURL, "");
					} else {
						String ss = URLDecoder.decode(tempURL.substring(index + 1));

						sendSms(tempURL.substring(0, index), ss);
					}

				} else {
					// Any other URL is loaded explicitly, because returning true below stops the
					// WebView from loading it by itself.
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Without this, the progress dialog opened in onPageStarted would stay up after a
				// failed load.
				closeWait();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 避免多次加载动画，需要将之前的加载动画 关闭
				closeWait();
				// showWaiting also closes any open dialog first, so each page start leaves at most
				// one dialog up.
				showWaiting();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				closeWait();
				// The title bar follows the title of the loaded page.
				titleView.setText(browser.getTitle());
				super.onPageFinished(view, url);
			}
		});
		// Web 弹出框窗口设置
		browser.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

				// All three dialog hooks defer to the default WebChromeClient behaviour.
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
					final JsPromptResult result) {

				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
	}

	/**
	 * Builds "&name=value" pairs for each known key found in para. The check is a substring test,
	 * so "qsuserid" also adds userid and "qssessionid" also adds sessionid. A null or empty para
	 * gives "".
	 */
	private String getLocalInfo(String para) {
		String content = "";
		if (para != null && para.length() > 0) {
			if (para.indexOf("userid") >= 0) {
				content += "&userid=" + AppInfo.userid;
			}
			if (para.indexOf("sessionid") >= 0) {
				content += "&sessionid=" + AppInfo.SessionID;
			}
			if (para.indexOf("deviceid") >= 0) {
				content += "&deviceid=" + deviceid;
			}
			if (para.indexOf("devicetype") >= 0) {
				content += "&devicetype=" + devicetype;
			}
			if (para.indexOf("os") >= 0) {
				content += "&os=" + "Android" + "_" + client_version;
			}
			if (para.indexOf("clientversion") >= 0) {
				content += "&clientversion=" + "aj_android_aj01_1.0.0.1_001";
			}
			if (para.indexOf("resolution") >= 0) {
				// The width and height come from fields inherited from GtActivity, joined with
				// "*".
				content += "&resolution=" + activityWid + "*" + activityHei;
			}
			if (para.indexOf("operator") >= 0) {
				content += "&operator=" + networkoperator;
			}
			if (para.indexOf("mobile") >= 0) {
				content += "&mobile=" + RecordStoreManager.getInstance().readRecord("mobileTab");
			}
			if (para.indexOf("certificate") >= 0) {
				content += "&certificate=" + RecordStoreManager.getInstance().readRecord("certificateTab");
			}
			if (para.indexOf("qsuserid") >= 0) {
				content += "&qsuserid=" + RecordStoreManager.getInstance().readRecord("QSuseridTab");
			}
			if (para.indexOf("qssessionid") >= 0) {
				content += "&qssessionid=" + AppInfo.QS_SessionID;
			}
		}
		return content;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first, and only leaves the activity when there is no page
		// to return to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && browser.canGoBack()) {
			browser.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event); // 如果到最后一页则退出
	}

	@Override
	protected void onResume() {
		WebView.enablePlatformNotifications();
		if (this.isStart && browser != null) {
			isStart = false;
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		// WebView platform notifications are switched off while paused and back on in onResume.
		WebView.disablePlatformNotifications();
		super.onPause();
		this.isStart = true;
	}

	// 初始化PopupWindow
	private void initPopupMenu() {
		// The ViewFlipper holds one layout with a four-column grid. It is wrapped in a PopupWindow
		// that the toolbar's "more" item toggles.
		mViewFlipper = new ViewFlipper(this);

		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);

		String[] menu_name_array = { "刷新", "基金超市", "客户服务", "我的空间" };
		int[] menu_image_array = { R.drawable.reflesh, R.drawable.zhanghuzhenduan, R.drawable.licaizhongxin,
				R.drawable.my_space };

		mGridView.setAdapter(getMenuAdapter(menu_name_array, menu_image_array));
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Item 0 reloads the page. Items 1 to 3 start HomeViewActivity, pass 4, 5 or 6 to
				// OnAction, close the popup and finish.
				if (arg2 == 0) {
					browser.reload();
					popup.dismiss();
				}
				if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(GTinformationActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					GTinformationActivity.this.finish();
				}
				if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(GTinformationActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					GTinformationActivity.this.finish();
				}
				if (arg2 == 3) {

					Intent intent = new Intent();

					intent.setClass(GTinformationActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					GTinformationActivity.this.finish();

				}

			}

		});

		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60 * 1000);

		// The popup is full width and only as tall as its grid.
		popup = new PopupWindow(mViewFlipper, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true); // 如果不设置，PopupWindow中的内容将不可点击

		popup.update();
	}

	@Override
	public void showWaiting() {
		try {
			closeWait();
			dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void reinitControlsSize() {
		// Sets the title bar height to 30 pixels, since LayoutParams heights are in pixels.
		LinearLayout lyTitle = (LinearLayout) this.findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
	}

	private void gotoChart(int chartIndex, String stockCode, byte stockMarketID, int screenid) {
		// AppView carries the stock extras with a fixed placeholder name "--" and stock type 2,
		// and OnChangeActivity receives the chart index before the activity starts.
		AppView intent = new AppView();
		Bundle mBundle = new Bundle();

		mBundle.putString("stkName", "--");
		mBundle.putString("stkCode", stockCode);
		mBundle.putByte("stkMarketID", stockMarketID);
		mBundle.putInt("screenid", screenid);
		mBundle.putByte("stkType", (byte) 2);
		intent.putExtras(mBundle);
		intent.OnChangeActivity(this, chartIndex);
		startActivity(intent);
	}

	private void requestHttpXML(String url, String content) {
		// The content string is sent as the request body in the platform default charset. The
		// reply comes back through error, timeOut or receiveData on this object.
		NetEngine.setNetEngineItem();
		NetEngineItem item = new NetEngineItem(this, url, content.getBytes(), false, false);
		NetEngine.getInstance().setWapGateway(false);
		NetEngine.getInstance().setNetEngineItem(item);

	}

	/**
	 * 网络请求 取消
	 * 
	 */
	@Override
	public void cancel() {

	}

	/**
	 * 网络请求 出错处理
	 * 
	 */
	@Override
	public void error() {
		// Each of the network callbacks closes the waiting dialog that was opened before
		// requestHttpXML.
		closeWait();
	}

	/**
	 * 网络请求 数据返回处理
	 * 
	 */
	@Override
	public void receiveData(byte[] data) {
		// A null reply only closes the dialog, and nothing is parsed.
		closeWait();
		if (data != null) {
			parserStructDOM(data);
		}
	}

	/**
	 * 网络请求 超时处理
	 * 
	 */
	@Override
	public void timeOut() {
		closeWait();
	}

	/**
	 * Parses the XML reply. Each logininfo element updates AppInfo.userid and AppInfo.SessionID.
	 * The text of all action elements is joined into one string and posted to dealActionHandler.
	 * Any parse or missing-element failure is caught and only printed.
	 */
	public void parserStructDOM(byte[] data) {

		String titleStr = "";

		try {
			InputStream baos = new ByteArrayInputStream(data);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE，防止外部实体注入
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// 解析器不支持该特性时忽略
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(baos);
			Element docEle = dom.getDocumentElement();

			// userid and sessionid are both read from the first matching child of each logininfo
			// element. With several logininfo elements, the last one wins.
			NodeList nl = docEle.getElementsByTagName("logininfo");
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					// 得到logininfo节点
					Element item = (Element) nl.item(i);
					// 取出userid和sessionid子节点
					Element userid = (Element) (item.getElementsByTagName("userid").item(0));
					Element sessionid = (Element) (item.getElementsByTagName("sessionid").item(0));
					// 拼接所有子节点的值
					NodeList nl1 = userid.getChildNodes();
					// All child node values are joined, so text split into several nodes still
					// gives the whole value.
					if (nl1 != null && nl1.getLength() > 0) {
						for (int j = 0; j < nl1.getLength(); j++) {
							Node item1 = nl1.item(j);
							titleStr += item1.getNodeValue();// useid
						}
					}
					// The user id is persisted only when it changes.
					if (!AppInfo.userid.equals(titleStr)) {
						RecordStoreManager.getInstance().insertRecord("useridTab", titleStr);
						AppInfo.userid = titleStr;
					}

					titleStr = "";
					NodeList nlL = sessionid.getChildNodes();
					if (nlL != null && nlL.getLength() > 0) {
						for (int j = 0; j < nlL.getLength(); j++) {
							Node itemL = nlL.item(j);
							titleStr += itemL.getNodeValue();// sessionid
						}
					}
					AppInfo.SessionID = titleStr;

				}
			}

			nl = docEle.getElementsByTagName("action");
			// Reset here so login text does not leak into the action string.
			titleStr = "";
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					// 得到[action]节点
					Element item = (Element) nl.item(i);

					NodeList nl1 = item.getChildNodes();
					if (nl1 != null && nl1.getLength() > 0) {
						for (int j = 0; j < nl1.getLength(); j++) {
							Node item1 = nl1.item(j);
							titleStr += item1.getNodeValue();// action
						}
					}
				}
				// Sent only when at least one action element exists. Several actions are joined
				// into one string, for example "goto::home" and "x" give "goto::homex".
				Message msg = new Message();
				msg.obj = titleStr;
				dealActionHandler.sendMessage(msg);
				return;
			}

		} catch (Throwable t) {
			System.out.println("parserXML-DOM Exception");
			t.printStackTrace();
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity, and changePage runs there.
	 */
	private Handler dealActionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String action = (String) msg.obj;
			closeWait();
			changePage(action);

		}
	};

	/**
	 * Handles a server action string. error shows an alert, home and reinit restart
	 * HomeViewActivity, and page and order load the address after local parameters are expanded.
	 * Anything else is loaded as a URL.
	 */
	private void changePage(String url) {
		String action = url;
		// 13 is the length of "goto::error::". The remaining text is shown as the alert message
		// through requestAuthHandler.
		if (action.startsWith("goto::error::")) {
			Message ms = new Message();
			ms.obj = action.substring(13);
			requestAuthHandler.sendMessage(ms);
			return;
		} else if (action.startsWith("goto::home")) {
			Intent intent1 = new Intent();
			intent1.setClass(this, HomeViewActivity.class);
			startActivity(intent1);
			finish();
			return;
		} else if (action.startsWith("goto::reinit")) {
			// 清空行情数据
			QuoteDataEng.getInstance().setNull();
			// 保存用户类型
			RecordStoreManager.getInstance().insertRecord("userTypeTab", action);
			// 判断当前地址是否在产品地址列表中存在
			int rel = -1;

			if (AppInfo.ADD_Quotes != null) {
				for (int j = 0; j < AppInfo.ADD_Quotes.length; j++) {
					if (AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][1])
							|| AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][2])) {
						rel = j;
						break;
					}
				}
			}

			// This is the same version and quote-address switch as the goto::reinit branch in
			// shouldOverrideUrlLoading.
			if (action.startsWith("goto::reinit::1")) {
				// Level2版
				AppInfo.Level2Flag = true;
				if (rel < 0 && AppInfo.ADD_Quotes != null)
					AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][2];
				else if (rel >= 0)
					AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][2];
			} else // 标准版
			{
				AppInfo.Level2Flag = false;
				if (rel < 0 && AppInfo.ADD_Quotes != null)
					AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][1];
				else if (rel >= 0)
					AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][1];
			}
			Intent intent2 = new Intent();
			intent2.setClass(this, HomeViewActivity.class);
			startActivity(intent2);
			finish();
			return;

		} else if (action.startsWith("goto::page::http") || action.startsWith("goto::order::http")) {
			// The prefix length is 12 for page and 13 for order. Either way the "?content::para"
			// expansion matches the WebView branch.
			String tempURL = action.substring(12);
			if (action.startsWith("goto::order::http")) {
				tempURL = action.substring(13);
			}

			int pos = tempURL.indexOf("?");
			if (pos > 0) {
				String content = tempURL.substring(pos + 1);
				int paraPos = content.indexOf("::");
				if (paraPos >= 0) {
					String para = content.substring(paraPos + 2);
					content = content.substring(0, paraPos) + (AppInfo.isAppHost(tempURL) ? getLocalInfo(para) : "");
				}
				browser.loadUrl(tempURL.substring(0, pos) + "?" + content);
			} else {
				browser.loadUrl(tempURL);
			}
			return;
		}
		// An action that matches no command is loaded as a plain URL.
		browser.loadUrl(action);
	}

	/**
	 * Shows server error text as an alert dialog on this handler's looper.
	 */
	private Handler requestAuthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String content = (String) msg.obj;
			showAlertDialog(content);
		}
	};

	@Override
	protected void onDestroy() {
		// Clears the static reference so it does not point to a destroyed activity.
		InfoInstance = null;

		super.onDestroy();
	}

	/**
	 * 调用系统发送短信界面
	 * 
	 * @param phoneNumber
	 * @param body
	 */
	private void sendSms(String phoneNumber, String body) {
		// Opens the messaging screen with the number and body already filled in. If no app accepts
		// the intent, the exception is caught and an alert asks the user to check the SIM card.
		try {
			Intent mmsintent = new Intent(Intent.ACTION_VIEW);
			mmsintent.putExtra("address", phoneNumber);
			mmsintent.putExtra("sms_body", body);
			mmsintent.setType("vnd.android-dir/mms-sms");
			startActivity(mmsintent);
		} catch (Exception e) {
			showAlertDialog("发送短信异常，请检查手机卡！");
		}

	}
}
