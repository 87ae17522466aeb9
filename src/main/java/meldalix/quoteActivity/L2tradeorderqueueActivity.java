/*
 * Shows a Level-2 order-queue screen for one stock and sends the user on to related quote,
 * research and trade screens. onCreate reads the stock from the intent extras, builds the views
 * and starts a RequestData thread whose only job is to post a "request" message; the handler then
 * asks QuoteDataEng for data, with this activity as the callback. Replies arrive in dispatch,
 * which caches each data kind, pushes it into the L2tradeorderqueue view and posts "updateTitle".
 * Errors arrive in errorReport and go through a second handler. The cached replies let
 * onConfigurationChanged rebuild the layout and refill the view without a new request.
 */
package meldalix.quoteActivity;

import android.annotation.SuppressLint;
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
import app.GtActivity;
import app.baseclass.QuoteDataInterface;
import app.baseclass.Stock;

import dataStructure.CodeInfo;
import dataStructure.DetailedData;
import dataStructure.L2LastNTrancData;
import dataStructure.L2LastTradeOrderQueueData;

import meldalix.control.L2tradeorderqueue;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;

import solnevio.viewActivity.R;
import solnevio.viewActivity.StockLookUpActivity;

import talriria.QuoteDataEng;

/**
 * L2买卖队列
 */
public class L2tradeorderqueueActivity extends GtActivity implements QuoteDataInterface {

    /**
     * Views for the "更多" popup, built by initPopupMenu: a ViewFlipper with one page, a vertical
     * LinearLayout holding a grid of ten entries.
     */
    private ViewFlipper mViewFlipper;
    private LinearLayout mLayout;
    private PopupWindow popup;
    GridView mGridView, toolbarGrid;
    /**
     * Stock identity taken from whichever reply arrived last; the "updateTitle" message uses it to
     * replace the title set from the intent extras.
     */
    CodeInfo m_CodeInfo;
    /**
     * Last reply of each data kind delivered to dispatch. They are kept so onConfigurationChanged
     * can push them into the newly inflated view; each stays null until the first reply of its
     * kind.
     */
    private DetailedData dDataT;
    private L2LastNTrancData l2LastNTrancDataT;
    private L2LastTradeOrderQueueData l2LastTradeOrderQueueDataT;
    L2tradeorderqueue l2tradeorderqueue;
    /**
     * L2弹出选项
     */
    private ViewFlipper l2mViewFlipper;
    /**
     * Views for the L2 popup, built by initL2PopupMenu in the same way as the "更多" popup but with
     * five entries of its own.
     */
    private LinearLayout l2mLayout;
    private PopupWindow l2popup;
    GridView l2mGridView;
    /**
     * Defaults used when the activity starts without extras. When extras exist but carry no code,
     * onCreate substitutes "000001" instead.
     */
    String stockCode = "600000";
    byte stockMarketID = (byte) 1;
    /**
     * Bottom toolbar labels and icons, paired by index. The toolbar click handler switches on the
     * same positions, so reordering one array means reordering the other array and the switch.
     */
    String[] menu_toolbar_name_array = {"加入自选", "分时", "L2", "研究", "更多"};
    int[] menu_toolbar_image_array = {R.drawable.jiaruzixuan, R.drawable.fenshi,
            R.drawable.level2, R.drawable.yanjiu, R.drawable.more};

    /**
     * Ten entries fill two rows of a five-column grid. Positions 0 to 9 match the cases in
     * initPopupMenu's click handler, where 4 is buy and 9 is sell.
     */
    String[] menu_more_name_array = {"K线", "成交统计", "个股撤单", "明细", "买入",
            "主页", "十档报价", "两股同列", "个股资料", "卖出"};
    int[] menu_more_image_array = {R.drawable.kline, R.drawable.dakanpan, R.drawable.geguchedan,
            R.drawable.trade_detail, R.drawable.buy, R.drawable.home, R.drawable.buysell10,
            R.drawable.two_stock_com, R.drawable.stockinfo, R.drawable.sell};

    String stkName = "";
    /**
     * Passed on to other screens and checked before trading: the buy and sell entries refuse types
     * 1 and 9 with an alert.
     */
    byte stockType = (byte) 2;//类型
    /**
     * 一进入页面时候的启动程序
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys read here are the same ones gotoChart writes when it opens another screen. A
        // missing market falls back to 1 and a missing type to 2.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            stockCode = bundle.getString("stkCode");
            if (stockCode == null || stockCode.length() == 0)
                stockCode = "000001";

            stockMarketID = bundle.getByte("stkMarketID", (byte) 1);
            stkName = bundle.getString("stkName");
            stockType = bundle.getByte("stkType", (byte) 2);//类型
        }
        setContentView(R.layout.l2_tradeorderqueue_layout);
        //得到屏幕的宽和高
        activityWid = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        activityHei = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        int temp = getResources().getConfiguration().orientation;
        initViews(temp);
        // The request is not made directly. The thread posts a message, so requestData runs on the
        // handler's thread and can open the progress dialog there.
        new RequestData().start();
    }

    private void initViews(int temp) {
        backLogo = (ImageView) findViewById(R.id.backLogo);
        backLogo.setOnTouchListener(this);
        queryLogo = (ImageView) findViewById(R.id.queryLogo);
        queryLogo.setOnTouchListener(this);
        l2tradeorderqueue = (L2tradeorderqueue) findViewById(R.id.myL2tradeorderqueue);
        // The shorter screen side is passed whatever the orientation; for example, a 480x800
        // display gives 480 in both portrait and landscape.
        l2tradeorderqueue.setM_iNTranceWid(Math.min(activityHei, activityWid));
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE and 1 is ORIENTATION_PORTRAIT. Any
        // other value leaves the view's landscape flag unchanged.
        if (temp == 2)
            l2tradeorderqueue.setScreenLandFlag(true);
        else if (getResources().getConfiguration().orientation == 1)
            l2tradeorderqueue.setScreenLandFlag(false);
        // toolbar-pop
        initPopupMenu();
        // L2
        initL2PopupMenu();
        toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
        ViewGroup.LayoutParams lpPriceChar = l2tradeorderqueue.getLayoutParams();
        // On HVGA screens an empty message is posted to reinitControlHandler. The view height is
        // then fixed at 570 in portrait, or set to the screen height minus 80 in landscape.
        if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
            Message ms = new Message();
            reinitControlHandler.sendMessage(ms);
            if (temp == 2)
                lpPriceChar.height = activityHei - 80;
            else
                lpPriceChar.height = 570;
        } else {
            // Other screens subtract 166 (40 + 76 + 50) from the screen height; for example, 800
            // gives 634.
            lpPriceChar.height = activityHei - 40 - 76 - 50;
        }
        l2tradeorderqueue.setLayoutParams(lpPriceChar);
        toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
        toolbarGrid.setNumColumns(5);
        toolbarGrid.setGravity(Gravity.CENTER);
        toolbarGrid.setHorizontalSpacing(5);
        // getMenuAdapter pairs each label with the icon at the same index.
        toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
        // Both popups were built just above by initPopupMenu and initL2PopupMenu. The null checks
        // in cases 2 and 4 guard against a click arriving before they exist.
        toolbarGrid.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Adds the current stock to the user's list. When addMyStocks returns
                        // false, the toast reports that the stock is already in the list.
                        Stock stk = new Stock();
                        stk.setMarketID(stockMarketID);
                        stk.setStockCode(stockCode);
                        stk.setStockName(stkName);
                        String ss = stkName + " " + stockCode;
                        if (AppInfo.addMyStocks(stk))
                            ss += "添加到入自选股！";
                        else
                            ss += "是自选股，无需添加！";
                        Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:  //分时
                        // Opens screen index 0 for this stock, then finishes so this screen does
                        // not stay on the back stack.
                        gotoChart(0);
                        finish();
                        break;
                    case 2:
                        if (l2popup != null) {
                            if (l2popup.isShowing())
                                l2popup.dismiss();
                            else {
                                // Cases 2 and 4 act as toggles. The popup is shown raised by the
                                // toolbar's height, so it sits directly above the toolbar instead
                                // of covering it.
                                int pos = toolbarGrid.getHeight();
                                l2popup.showAtLocation((View) findViewById(R.id.myL2tradeorderqueue), Gravity.BOTTOM, 0, pos);

                            }
                        }
                        break;
                    case 3: //研究
                        // Builds the research address from AppInfo's base, this stock's code and
                        // whatever getKeyInfo appends. It opens through AppView with index 7, the
                        // same index and title/url bundle layout that the 个股资料 entry uses.
                        String url = AppInfo.ADD_StockResearch;
                        url += "&stockcode=" + stockCode + AppInfo.getKeyInfo("&");
                        AppView intent = new AppView();
                        Bundle mBundle = new Bundle();
                        mBundle.putString("title", "个股研究");
                        mBundle.putString("url", url);
                        intent.putExtras(mBundle);
                        intent.OnChangeActivity(L2tradeorderqueueActivity.this, 7);
                        startActivity(intent);
                        finish();
                        break;
                    case 4: //更多
                        if (popup != null) {
                            if (popup.isShowing())
                                popup.dismiss();
                            else {
                                int pos = toolbarGrid.getHeight();
                                popup.showAtLocation((View) findViewById(R.id.myL2tradeorderqueue), Gravity.BOTTOM, 0, pos);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        });
        // The first title comes from the extras. It is overwritten once a reply supplies
        // m_CodeInfo.
        titleView = (TextView) findViewById(R.id.TitleText);
        titleView.setText(stkName + " " + stockCode);
    }
    /**
     * 重新进入此页面时
     */
    @Override
    protected void onResume() {
        // isShow gates requests in initWebViewHandler, so a request message handled while the
        // screen is hidden is dropped. A new request starts only when isPause was set; the flag is
        // cleared first, so one resume issues one request.
        isShow = true;
        if (isPause) {
            isPause = false;
            //重走刷新的流程
            new RequestData().start();
        }
        super.onResume();
    }

    /**
     * 页面暂停时候处理的程序
     */
    @Override
    protected void onPause() {
        // Clearing isShow stops queued "request" messages from firing while paused. It does not
        // cancel requests already handed to QuoteDataEng.
        isShow = false;
        super.onPause();
    }

    //-------------------------------核心业务---------------------------------

    /**
     * 使用子线程，请求数据
     */
    class RequestData extends Thread {
        @Override
        public void run() {
            // run posts its message and returns at once; all real work happens in the handler.
            Message ms = new Message();
            ms.obj = "request";
            initWebViewHandler.sendMessage(ms);
        }
    }

    /**
     * 处理请求数据和刷新标题的消息
     */
    @SuppressLint("HandlerLeak")
    private Handler initWebViewHandler = new Handler() {

        public void handleMessage(Message msg) {
            // "request" is dropped while the screen is hidden or after the L2 notice page has
            // opened. showErrorHandler sets L2noticeFlag, and nothing in this class clears it.
            if ("request".equals(msg.obj)) {
                if (isShow && !L2noticeFlag)
                    requestData();
            } else if ("updateTitle".equals(msg.obj)) {
                //有数据后返回过来的页面刷新
                try {
                    // "updateTitle" is posted after each dispatch and after configuration changes.
                    // closeWait dismisses the dialog opened by requestData, and the try keeps a
                    // failure here inside the handler.
                    closeWait();
                    if (m_CodeInfo != null)
                        titleView.setText(m_CodeInfo.m_sName + " " + m_CodeInfo.m_sCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    private void requestData() {
        // Earlier refresh requests are cancelled first. The waiting dialog then stays open until
        // the next "updateTitle" or error message calls closeWait.
        QuoteDataEng.getInstance().flashAllCancel();//停止刷新请求
        showWaiting();
        ///注册唯一ID
        short orderID = QuoteDataEng.getInstance().getOrderID();
        short orderID1 = QuoteDataEng.getInstance().getOrderID();
        short orderID2 = QuoteDataEng.getInstance().getOrderID();

        QuoteDataEng.getInstance().addL2UniZhuBi(stockCode, stockMarketID, -1, (short) 20, -1, (short) 20, this, orderID, orderID1, orderID2);

    }

    @Override
    public void dispatch(int OrderID, Object arg) {

        // Each reply type is recognised by instanceof. The latest reply of each type is cached,
        // its CodeInfo becomes m_CodeInfo, and it is handed to the view. Any other type is ignored
        // but still triggers a title update.
        if (arg instanceof DetailedData) {
            DetailedData dData = (DetailedData) arg;
            dDataT = dData;
            m_CodeInfo = dData.m_codeInfo;
            l2tradeorderqueue.setData(dData);
        } else if (arg instanceof L2LastNTrancData) {
            L2LastNTrancData l2LastNTrancData = (L2LastNTrancData) arg;
            m_CodeInfo = l2LastNTrancData.m_codeInfo;
            l2LastNTrancDataT = l2LastNTrancData;
            l2tradeorderqueue.setData(l2LastNTrancData);
        } else if (arg instanceof L2LastTradeOrderQueueData) {
            L2LastTradeOrderQueueData l2LastTradeOrderQueueData = (L2LastTradeOrderQueueData) arg;
            l2LastTradeOrderQueueDataT = l2LastTradeOrderQueueData;
            m_CodeInfo = l2LastTradeOrderQueueData.m_codeInfo;
            l2tradeorderqueue.setData(l2LastTradeOrderQueueData);
        }
        // Title and dialog changes go through the handler rather than happening here, so they run
        // on the handler's thread whatever thread the engine calls dispatch from.
        Message ms = new Message();
        //置入一个信息标志
        ms.obj = "updateTitle";
        initWebViewHandler.sendMessage(ms);
    }

    @SuppressLint("HandlerLeak")
    private Handler showErrorHandler = new Handler() {
        public void handleMessage(Message msg) {
            closeWait();
            // A prefix on the error string picks the action. "goto::error::" is 13 characters
            // long, so "goto::error::timeout" shows the alert "timeout".
            String info = msg.obj.toString();
            if (info.startsWith("goto::error::"))
                showAlertDialog(info.substring(13));
            else if (info.startsWith("goto::html::") || info.startsWith("goto::page::")) {
                if (isShow && !L2noticeFlag) {
                    L2noticeFlag = true;
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("title", "L2提示");
                    mBundle.putString("url", info);
                    intent.putExtras(mBundle);
                    intent.setClass(L2tradeorderqueueActivity.this, GTLoginAuthActivity.class);
                    startActivity(intent);
                }
            } else
                showAlertDialog(info);
        }
    };

    @Override
    public void errorReport(String info) {
        // Engine errors are forwarded as a Message, so showErrorHandler closes the dialog and
        // shows alerts on its own thread.
        Message msg = new Message();
        msg.obj = info;
        showErrorHandler.sendMessage(msg);
    }

    //功能
    private void initPopupMenu() {
        mViewFlipper = new ViewFlipper(this);
        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mGridView = new GridView(this);
        // Ten items in five stretched columns give two rows. The grid spans the popup's width and
        // wraps its height.
        mGridView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mGridView.setSelector(R.drawable.toolbar_menu_item);
        mGridView.setNumColumns(5);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setVerticalSpacing(10);
        mGridView.setHorizontalSpacing(10);
        mGridView.setPadding(10, 10, 10, 10);
        mGridView.setGravity(Gravity.CENTER);
        //菜单名称
        mGridView.setAdapter(getMenuAdapter(menu_more_name_array, menu_more_image_array));
        mGridView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Most entries open another screen by index through gotoChart, dismiss the popup
                // and finish. The buy and sell entries do not finish, so this screen stays open
                // beneath the trade screens.
                switch (position) {
                    case 0:
                        gotoChart(2);
                        popup.dismiss();
                        finish();
                        break;
                    case 1:
                        gotoChart(6);
                        popup.dismiss();
                        finish();
                        break;
                    case 2:
                        gotoChart(9);
                        popup.dismiss();
                        finish();
                        break;
                    case 3:  //明细actio类型为4
                        gotoChart(4);
                        popup.dismiss();
                        finish();
                        break;
                    case 4:
                    case 9:  //买入，卖出
                        popup.dismiss();
                        // Types 1 and 9 are refused here, before any login check.
                        if (stockType == (byte) 1 || stockType == (byte) 9)
                            showAlertDialog("此品种不能买卖");
                        else {
                            if (AppInfo.hasLogin) {
                                Intent intent = new Intent();
                                Bundle mBundle = new Bundle();
                                // Position 4 maps to 0 and position 9 to 1. A logged-in user goes
                                // straight to TradeBuySellActivity with the credentials held in
                                // TradeHomeActivity's static fields. Otherwise TradeLoginActivity
                                // receives the stock code and the same 0/1 value as tradeType.
                                mBundle.putInt("buysellIndex", position == 4 ? 0 : 1);
                                mBundle.putString("stockCode", stockCode);
                                mBundle.putInt("userType", TradeHomeActivity.userType);
                                mBundle.putString("userName", TradeHomeActivity.userName);
                                mBundle.putString("password", TradeHomeActivity.password);
                                intent.putExtras(mBundle);
                                intent.setClass(L2tradeorderqueueActivity.this, TradeBuySellActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                Bundle mBundle = new Bundle();
                                mBundle.putString("stockCode", stockCode);
                                mBundle.putInt("tradeType", position == 4 ? 0 : 1);
                                intent.putExtras(mBundle);
                                intent.setClass(L2tradeorderqueueActivity.this, TradeLoginActivity.class);
                                startActivity(intent);
                            }
                        }
                        break;
                    case 5:
                        gotoChart(8);
                        popup.dismiss();
                        finish();
                        break;
                    case 6:  //十档报价
                        gotoChart(3);
                        popup.dismiss();
                        finish();
                        break;
                    case 7:  //两股同列
                        // The stock is stored in the shared AppInfo.current_stk field, not in the
                        // intent, before StockLookUpActivity opens with twoStockCompFlag set.
                        AppInfo.current_stk = new CodeInfo();
                        AppInfo.current_stk.m_sName = stkName;
                        AppInfo.current_stk.m_sCode = stockCode;
                        AppInfo.current_stk.m_bMarket = stockMarketID;
                        AppInfo.current_stk.m_bType = stockType;

                        Intent intent = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean("twoStockCompFlag", true);
                        intent.putExtras(mBundle);
                        intent.setClass(L2tradeorderqueueActivity.this, StockLookUpActivity.class);
                        startActivity(intent);

                        popup.dismiss();
                        finish();
                        break;
                    case 8: //个股资料 f10
                    {
                        popup.dismiss();
                        // Follows the same pattern as the toolbar's research entry, but uses the
                        // F10 base address and a "code" parameter.
                        String url = AppInfo.ADD_StockInfoF10;
                        url += "&code=" + stockCode + AppInfo.getKeyInfo("&");
                        AppView intent1 = new AppView();
                        Bundle mBundle1 = new Bundle();
                        mBundle1.putString("title", "个股资料");
                        mBundle1.putString("url", url);
                        intent1.putExtras(mBundle1);
                        intent1.OnChangeActivity(L2tradeorderqueueActivity.this, 7);
                        startActivity(intent1);
                        finish();
                    }
                    break;
                    default:
                        // Positions outside 0 to 9 only close the popup.
                        popup.dismiss();
                        break;
                }
            }
        });

        mLayout.addView(mGridView);
        mViewFlipper.addView(mLayout);
        // 60000 ms is one minute; the flipper's single child is the layout holding the grid.
        mViewFlipper.setFlipInterval(60000);
        popup = new PopupWindow(mViewFlipper, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
        // Being focusable and having a background drawable lets the back key and outside touches
        // dismiss the popup; update applies these settings.
        popup.setFocusable(true);
        popup.update();
    }

    private void gotoChart(int chartIndex) {
        // Writes the four stock extras under the keys onCreate reads, then passes chartIndex to
        // AppView.OnChangeActivity before starting it.
        AppView intent = new AppView();
        Bundle mBundle = new Bundle();

        mBundle.putString("stkName", stkName);
        mBundle.putString("stkCode", stockCode);
        mBundle.putByte("stkMarketID", stockMarketID);
        mBundle.putByte("stkType", stockType);

        intent.putExtras(mBundle);
        intent.OnChangeActivity(L2tradeorderqueueActivity.this, chartIndex);
        startActivity(intent);
    }

    private void initL2PopupMenu() {
        l2mViewFlipper = new ViewFlipper(this);
        l2mLayout = new LinearLayout(this);
        l2mLayout.setOrientation(LinearLayout.VERTICAL);
        l2mGridView = new GridView(this);
        l2mGridView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        l2mGridView.setSelector(R.drawable.toolbar_menu_item);
        l2mGridView.setNumColumns(5);
        l2mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        l2mGridView.setVerticalSpacing(10);
        l2mGridView.setHorizontalSpacing(10);
        l2mGridView.setPadding(10, 10, 10, 10);
        l2mGridView.setGravity(Gravity.CENTER);
        //菜单名称
        String[] menu_more_name_array = {"逐笔成交", "成交统计", "个股撤单", "十档报价", "L2明细"};
        int[] menu_more_image_array = {R.drawable.zhubi, R.drawable.dakanpan, R.drawable.geguchedan,
                R.drawable.buysell10, R.drawable.trade_detail};
        l2mGridView.setAdapter(getMenuAdapter(menu_more_name_array, menu_more_image_array));
        l2mGridView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 1, 3 and 4 build the same bundle gotoChart builds and pass indexes
                // 5, 6, 3 and 4. Position 2 calls gotoChart(9) directly, like the 个股撤单 entry in
                // the other popup. Each of the five dismisses the popup and finishes.
                if (position == 0) {
                    AppView intent = new AppView();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("stkName", stkName);
                    mBundle.putString("stkCode", stockCode);
                    mBundle.putByte("stkMarketID", stockMarketID);
                    mBundle.putByte("stkType", stockType);
                    intent.putExtras(mBundle);
                    intent.OnChangeActivity(L2tradeorderqueueActivity.this, 5);
                    startActivity(intent);
                    l2popup.dismiss();
                    finish();
                }
                if (position == 1) {
                    AppView intent = new AppView();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("stkName", stkName);
                    mBundle.putString("stkCode", stockCode);
                    mBundle.putByte("stkMarketID", stockMarketID);
                    mBundle.putByte("stkType", stockType);
                    intent.putExtras(mBundle);
                    intent.OnChangeActivity(L2tradeorderqueueActivity.this, 6);
                    startActivity(intent);
                    l2popup.dismiss();
                    finish();
                } else if (position == 2) {
                    gotoChart(9);
                    l2popup.dismiss();
                    finish();
                }
                if (position == 3) {
                    AppView intent = new AppView();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("stkName", stkName);
                    mBundle.putString("stkCode", stockCode);
                    mBundle.putByte("stkMarketID", stockMarketID);
                    mBundle.putByte("stkType", stockType);
                    intent.putExtras(mBundle);
                    intent.OnChangeActivity(L2tradeorderqueueActivity.this, 3);
                    startActivity(intent);
                    l2popup.dismiss();
                    finish();
                }
                if (position == 4) {
                    AppView intent = new AppView();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("stkName", stkName);
                    mBundle.putString("stkCode", stockCode);
                    mBundle.putByte("stkMarketID", stockMarketID);
                    mBundle.putByte("stkType", stockType);
                    intent.putExtras(mBundle);
                    intent.OnChangeActivity(L2tradeorderqueueActivity.this, 4);
                    startActivity(intent);
                    l2popup.dismiss();
                    finish();
                }
            }
        });
        l2mLayout.addView(l2mGridView);
        l2mViewFlipper.addView(l2mLayout);
        l2mViewFlipper.setFlipInterval(60000);
        // Built like the other popup, so both open at full width above the toolbar.
        l2popup = new PopupWindow(l2mViewFlipper, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        l2popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
        l2popup.setFocusable(true);
        l2popup.update();
    }

    @Override
    protected void reinitControlsSize() {
        //适当的控制页面的缩放大小
        LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
        // Fixes the title bar's height at 30 pixels.
        ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
        lp_lyTitle.height = 30;
        lyTitle.setLayoutParams(lp_lyTitle);
    }

    @Override
    public void showWaiting() {
        // The dialog is indeterminate and cancellable. It is stored in the dialog field so
        // closeWait can dismiss it when data or an error arrives.
        dialog = ProgressDialog.show(L2tradeorderqueueActivity.this, "", "正在请求数据...", true, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Inflating the layout again replaces every view, so initViews rebuilds the view
        // references, the toolbar and both popups using the new screen size.
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.l2_tradeorderqueue_layout);
        activityWid = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        activityHei = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        int temp = getResources().getConfiguration().orientation;
        initViews(temp);
        // The cached replies are reapplied in the same type order dispatch tests them, and
        // "updateTitle" then restores the title from m_CodeInfo without a new request.
        if (dDataT != null)
            l2tradeorderqueue.setData(dDataT);
        if (l2LastNTrancDataT != null)
            l2tradeorderqueue.setData(l2LastNTrancDataT);
        if (l2LastTradeOrderQueueDataT != null)
            l2tradeorderqueue.setData(l2LastTradeOrderQueueDataT);
        Message ms = new Message();
        //置入一个信息标志
        ms.obj = "updateTitle";
        initWebViewHandler.sendMessage(ms);

    }
}
