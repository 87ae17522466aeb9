/*
 * Shows the open-ended fund trading menu: a ten-entry list of fund operations, a five-button
 * bottom toolbar and a pop-up grid of further shortcuts. Tapping a list entry either opens a query
 * screen directly or, for subscription and purchase, first asks the trade server for the account's
 * funds through the shared TradeOper. The server's answer comes back through receiveData, and the
 * available money is passed through a Handler to showOptActivity, which opens FundOptActivity.
 * selectIndex is the state shared along this path, so it must hold the tapped position before any
 * request or hand-off runs.
 */
package meldalix.tradeActivity.fund;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.DisplayUtil;

import meldalix.tradeActivity.TradeGTActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeQueryActivity;
import meldalix.tradeActivity.TradeQueryResultActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.util.ArrayList;
import java.util.HashMap;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

public class FundHomeActivity extends TradeGTActivity implements AdapterView.OnItemClickListener,
        TradeOperCallBackListener {

    /**
     * Each constant equals the position of its entry in menu_items and in the list, so onItemClick
     * positions and these values agree.
     */
    public static final int FUND_BUY = 0;// 基金认购
    public static final int FUND_ORDER = 1; // 基金申购
    public static final int FUND_REDEEM = 2;// 基金赎回
    public static final int FUND_CANCLE = 3;// 基金撤单
    public static final int FUND_CHANGER = 4;// 基金转换
    public static final int FUND_DIVIDEND_SET = 5;// 分红设置
    public static final int FUND_SHARE_QUERY = 6;// 份额查询
    public static final int FUND_TRUST_QUERY = 7;// 委托查询
    public static final int FUND_SUCCESS_QUERY = 8;// 成交查询
    public static final int FUND_QUERY_ACCOUNT = 9;// 基金账户
    private final String[] menu_items = {"基金认购", "基金申购", "基金赎回", "基金撤单",
            "基金转换", "基金分红设置", "基金份额查询", "基金委托查询",
            "基金成交查询", "基金账户查询"};

    ListView listView;
    GridView mGridView;
    GridView toolbarGrid;
    private PopupWindow popup;
    private LinearLayout mLayout;
    private ViewFlipper mViewFlipper;
    /**
     * Position of the chosen operation; -1 means none. showOptActivity indexes menu_items with it,
     * so it must be 0 to 9 when that runs.
     */
    private int selectIndex = -1;
    private String userName = "";
    private String password = "";
    private int userType = 0;
    private TradeOper tradeOper;
    /**
     * Labels and icons are matched by index; both arrays must keep the same length and order as
     * the toolbar positions handled in onCreate.
     */
    String[] menu_toolbar_name_array = {"主页", "自选", "资讯", "交易", "更多"};
    int[] menu_toolbar_image_array = {R.drawable.home, R.drawable.zixuan,
            R.drawable.info, R.drawable.trade, R.drawable.more};
    private String mStrNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the app-wide TradeOper so requests and their callbacks use the shared trade
        // connection.
        tradeOper = AppInfo.tradeOper;
        selectIndex = -1;
        this.isShow = true;
        setContentView(R.layout.tradehome_menu_layout);
        Bundle bundle = getIntent().getExtras();
        mStrNotice = null;
        if (bundle != null) {
            userType = bundle.getInt("userType");
            userName = bundle.getString("userName");
            password = bundle.getString("password");
            selectIndex = bundle.getInt("selectIndex");
            // Maps the caller's index onto this menu: 2 becomes 0, 3 becomes 1 and 4 becomes 2,
            // and anything else becomes -1. For example, an incoming 3 ends up at position 1 and
            // triggers a funds request below.
            if (selectIndex == 2) {
                selectIndex = 0;
            } else if (selectIndex == 3) {
                selectIndex = 1;
            } else if (selectIndex == 4) {
                selectIndex = 2;
            } else {
                selectIndex = -1;
            }

            if (bundle.containsKey("notice")) {
                mStrNotice = bundle.getString("notice");
            }

        }
        // On HVGA screens, posts a message so the inherited handler can shrink the title bar
        // through reinitControlsSize once the queued message is handled.
        if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
            Message ms = new Message();
            this.reinitControlHandler.sendMessage(ms);
        }
        this.backLogo = (ImageView) this.findViewById(R.id.backLogo);
        this.backLogo.setOnTouchListener(this);

        this.queryLogo = (ImageView) this.findViewById(R.id.queryLogo);
        this.queryLogo.setOnTouchListener(this);

        titleView = (TextView) this.findViewById(R.id.TitleText);
        titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        titleView.setText("开放式基金交易");

        initPopupMenu();

        toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
        toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
        toolbarGrid.setNumColumns(5);
        toolbarGrid.setGravity(Gravity.CENTER);
        // 设置单元格的水平间距
        toolbarGrid.setHorizontalSpacing(5);
        toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
                menu_toolbar_image_array));
        // Toolbar positions 0 to 4 lead to home, watchlist, news and trade, and the last one
        // toggles the pop-up menu.
        toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if (arg2 == 0) {
                    Intent intent = new Intent();
                    intent.setClass(FundHomeActivity.this, HomeViewActivity.class);
                    FundHomeActivity.this.startActivity(intent);
                    FundHomeActivity.this.finish();
                } else if (arg2 == 1) {
                    Intent intent = new Intent();
                    intent.setClass(FundHomeActivity.this, HomeViewActivity.class);
                    FundHomeActivity.this.startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
                    FundHomeActivity.this.finish();
                } else if (arg2 == 2) {
                    Intent intent = new Intent();
                    intent.setClass(FundHomeActivity.this, HomeViewActivity.class);
                    FundHomeActivity.this.startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
                    FundHomeActivity.this.finish();
                } else if (arg2 == 3) {
                    Intent intent = new Intent();
                    intent.setClass(FundHomeActivity.this, HomeViewActivity.class);
                    FundHomeActivity.this.startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
                    FundHomeActivity.this.finish();
                } else if (arg2 == 4) {
                    if (popup != null) {
                        if (popup.isShowing()) {
                            popup.dismiss();
                        } else {
                            // The toolbar height is used as the y offset from the bottom, which
                            // places the pop-up just above the toolbar.
                            int pos = toolbarGrid.getHeight();
                            popup.showAtLocation(
                                    (View) findViewById(R.id.trademenu_catalog),
                                    Gravity.BOTTOM, 0, pos);
                        }
                    }
                }
            }
        });

        listView = (ListView) findViewById(R.id.trademenu_catalog);
        // 为listView对象设置Adapter
        listView.setAdapter(getListAdapter(menu_items));
        listView.setOnItemClickListener(this);

        // Restores the operation requested by the caller: positions 0 and 1 need the funds query
        // first, while 2 opens the operation screen with no money value.
        if (selectIndex == 0 || selectIndex == 1) {
            this.showWaiting();
            tradeOper.AskFund(userType, userName, password, this);
        } else if (selectIndex == 2) {
            showOptActivity("");
        }

        // When AppInfo.mTradeIsLocked is set, control passes to GoToSuoScreen after the whole
        // screen is built.
        if (AppInfo.mTradeIsLocked) {
            this.GoToSuoScreen();
        }
    }

    /**
     * Builds one map per label under the key "itemText", which the SimpleAdapter binds to
     * R.id.item_text. An empty array gives an empty list.
     */
    private SimpleAdapter getListAdapter(String[] menuNameArray) {
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < menuNameArray.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemText", menuNameArray[i]);
            data.add(map);
        }

        return new SimpleAdapter(this, data,
                R.layout.item_list_light, new String[]{"itemText"},
                new int[]{R.id.item_text});
    }

    /**
     * Builds the pop-up once: a four-column grid inside a LinearLayout inside a ViewFlipper,
     * wrapped in a PopupWindow that the last toolbar button shows and hides.
     */
    @SuppressWarnings("deprecation")
    private void initPopupMenu() {
        mViewFlipper = new ViewFlipper(this);

        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mGridView = new GridView(this);

        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mGridView.setLayoutParams(param);
        // 单元格的点击效果在drawable文件夹里定义
        mGridView.setSelector(R.drawable.toolbar_menu_item);
        // 设置显示的列数
        mGridView.setNumColumns(4);
        // 设置停靠的模式
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // 设置单元格的垂直间距
        mGridView.setVerticalSpacing(10);
        // 设置单元格的水平间距
        mGridView.setHorizontalSpacing(10);
        // 设置各单元格的padding值
        mGridView.setPadding(10, 10, 10, 10);
        // 设置单元格的对齐方式
        mGridView.setGravity(Gravity.CENTER);

        mGridView.setAdapter(getMenuAdapter(new String[]{"基金超市",
                        "客户服务", "我的空间", "综合选股"},
                new int[]{R.drawable.zhanghuzhenduan,
                        R.drawable.licaizhongxin, R.drawable.my_space,
                        R.drawable.zonghexuangu}));
        // Each shortcut opens HomeViewActivity, calls OnAction with its own code (4, 5, 6 and 3 in
        // grid order), dismisses the pop-up and finishes this screen.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if (arg2 == 0) {
                    Intent intent = new Intent();
                    intent.setClass(FundHomeActivity.this, HomeViewActivity.class);
                    FundHomeActivity.this.startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
                    popup.dismiss();
                    FundHomeActivity.this.finish();
                }
                if (arg2 == 1) {
                    Intent intent = new Intent();
                    intent.setClass(FundHomeActivity.this, HomeViewActivity.class);
                    FundHomeActivity.this.startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
                    popup.dismiss();
                    FundHomeActivity.this.finish();
                }
                if (arg2 == 2) {
                    Intent intent = new Intent();
                    intent.setClass(FundHomeActivity.this, HomeViewActivity.class);
                    FundHomeActivity.this.startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
                    popup.dismiss();
                    FundHomeActivity.this.finish();
                }
                if (arg2 == 3) {
                    Intent intent = new Intent();
                    intent.setClass(FundHomeActivity.this, HomeViewActivity.class);
                    FundHomeActivity.this.startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
                    popup.dismiss();
                    FundHomeActivity.this.finish();
                }

            }
        });
        mLayout.addView(mGridView);

        mViewFlipper.addView(mLayout);
        mViewFlipper.setFlipInterval(60000);
        // The PopupWindow is full width and only as tall as the grid needs.
        popup = new PopupWindow(mViewFlipper,
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with setFocusable(true) lets the pop-up take key and
        // outside-touch events, so back or a tap elsewhere can close it.
        popup.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.menu_bg));
        popup.setFocusable(true);
        popup.update();

    }

    /**
     * Dispatches a list tap by position. Only positions 0 and 1 go through the server round trip,
     * positions 2, 4 and 5 open the operation screen at once, and the rest open query screens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Must be set before any branch, because showOptActivity and the later receiveData path
        // both read selectIndex.
        selectIndex = position;
        switch (position) {
            case 0:
            case 1:
                showWaiting();
                tradeOper.AskFund(userType, userName, password, this);
                break;
            case 2:
            case 4:
            case 5:
                showOptActivity("");
                break;
            case 3:
            case 6: {
                // Cancel (3) and share query (6) open TradeQueryResultActivity with its own list
                // index. They take credentials from TradeHomeActivity's static fields, not from
                // this activity's extras.
                int resultListIndex = 0;
                if (position == 3) {
                    resultListIndex = TradeQueryResultActivity.FUND_CANCLE;
                } else if (position == 6) {
                    resultListIndex = TradeQueryResultActivity.FUND_SHARE;
                }
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putInt("index", resultListIndex);
                mBundle.putInt("userType",
                        TradeHomeActivity.userType);
                mBundle.putString("userName",
                        TradeHomeActivity.userName);
                mBundle.putString("password",
                        TradeHomeActivity.password);
                intent.putExtras(mBundle);
                intent.setClass(this,
                        TradeQueryResultActivity.class);
                startActivity(intent);
                break;
            }
            case 7:
            case 8: {
                // Entrust (7) and deal (8) queries go to TradeQueryActivity and pass this
                // activity's own userType, userName and password.
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                int index = 0;
                if (position == 7) {
                    index = TradeQueryResultActivity.FUND_TRUST_QUERY;
                } else if (position == 8) {
                    index = TradeQueryResultActivity.FUND_SUCCESS_QUERY;
                }
                mBundle.putInt("index", index);
                mBundle.putInt("userType",
                        userType);
                mBundle.putString("userName",
                        userName);
                mBundle.putString("password",
                        password);
                intent.putExtras(mBundle);
                intent.setClass(this,
                        TradeQueryActivity.class);
                startActivity(intent);
            }
            break;
            // The account query reuses the static credentials from TradeHomeActivity, like cases 3
            // and 6.
            case FUND_QUERY_ACCOUNT: {
                int resultListIndex = TradeQueryResultActivity.FUND_QUERY_ACCOUNT;
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putInt("index", resultListIndex);
                mBundle.putInt("userType",
                        TradeHomeActivity.userType);
                mBundle.putString("userName",
                        TradeHomeActivity.userName);
                mBundle.putString("password",
                        TradeHomeActivity.password);
                intent.putExtras(mBundle);
                intent.setClass(this,
                        TradeQueryResultActivity.class);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 回调函数，接收服务器返回的数据后调用此函数。
     */
    @Override
    public void receiveData(TradeHead tradeHead,
                            TradeResultBodyPackBase tradeResultBodyPackBase) {
        // The operation type is read before anything else, so the switch below handles the reply
        // of whichever request TradeOper last sent. closeWait runs first so the progress dialog
        // goes away whatever the result.
        int index = tradeOper.getCurTradeOperType();
        this.closeWait();
        if (tradeResultBodyPackBase != null) {
            String headCode = tradeResultBodyPackBase.m_sResultCode;
            String msgCode = tradeResultBodyPackBase.m_sResultMsg;
            String[][] info = tradeResultBodyPackBase.m_sData;
            // With no data table, the message text is split on NUL characters into a single row so
            // that later code always has an array to scan.
            if (info == null) {
                info = new String[][]{StringTools.split(msgCode, "\0")};
            }

            // Only result code "0000" counts as success. Any other code shows msgCode in an alert
            // through alertNoticeHandler and stops here.
            if (headCode.equals("0000") || headCode.equals("0000")) {// 成功处理
            } else {// 请求失败或后台服务器处理失败
                Message ms = new Message();
                ms.obj = msgCode;
                this.alertNoticeHandler.sendMessage(ms);
                return;
            }

            switch (index) {
                // The reply to the funds query (type 4100) is a table whose header row names the
                // columns.
                case 4100:
                    try {
                        Message ms = new Message();
                        int i, j;
                        int indexHoldMoney = -1;
                        int indexCashType = -1;
                        int rmbIndex = -1;

                        // 拿到币种列
                        for (i = 0; i < info.length; i++) {
                            String[] strs = info[i];
                            for (j = 0; j < strs.length; j++) {
                                if (strs[j].equals("币种")) {
                                    indexCashType = j;
                                    break;
                                }
                            }
                        }
                        // 拿到可用资金列
                        for (i = 0; i < info.length; i++) {
                            String[] strs = info[i];
                            for (j = 0; j < strs.length; j++) {
                                if (strs[j].equals("可用资金")) {
                                    indexHoldMoney = j;
                                    break;
                                }
                            }
                        }

                        // find人民币行
                        for (i = 1; i < info.length; i++) {
                            String[] strs = info[i];
                            if (indexCashType > -1
                                    && strs[indexCashType].equals("人民币")) {
                                rmbIndex = i;
                                break;
                            }
                        }

                        // Example: rows {"币种","可用资金"} and {"人民币","1000.00"} give column 0 for
                        // currency, column 1 for funds and row 1, so "1000.00" is sent. With no
                        // RMB row the value is "0". With no funds column, ms.obj stays null and
                        // FundOptActivity gets a null holdMoney.
                        if (indexHoldMoney >= 0) {
                            if (rmbIndex > 0) {
                                ms.obj = info[rmbIndex][indexHoldMoney];
                            } else {
                                ms.obj = "0";
                            }
                        }
                        showFundBSHandler.sendMessage(ms);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // isShow is true while this screen is visible; onCreate, onRestart and onPause keep it
        // current.
        FundHomeActivity.this.isShow = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        FundHomeActivity.this.isShow = false;
    }

    /**
     * Both handlers are created as fields on the thread that builds the activity, so the dialog
     * and the activity launch run there, whichever thread delivered receiveData.
     */
    private Handler alertNoticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showAlertDialog((String) msg.obj);
        }
    };

    private Handler showFundBSHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showOptActivity((String) msg.obj);
        }
    };

    /**
     * A cancelled or timed-out request only closes the dialog; the user stays on the menu and can
     * tap again.
     */
    @Override
    public void cancel() {
        closeWait();
    }

    @Override
    public void timeOut() {
        closeWait();
    }

    /**
     * Opens FundOptActivity for the current selectIndex, passing the credentials, the menu label
     * as title, the available money (empty when no query was made) and any notice from the
     * launching intent.
     */
    private void showOptActivity(String ss) {
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putInt("optIndex", selectIndex);
        mBundle.putInt("userType", userType);
        mBundle.putString("userName", userName);
        mBundle.putString("password", password);
        mBundle.putString("titleStr", menu_items[selectIndex]);
        mBundle.putString("holdMoney", ss);
        mBundle.putString("notice", mStrNotice);
        intent.putExtras(mBundle);
        intent.setClass(this, FundOptActivity.class);
        startActivity(intent);
    }

    @Override
    public void showWaiting() {
        // Indeterminate and cancelable; it is stored in the inherited dialog field that closeWait
        // works with.
        dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
    }

    @Override
    protected void reinitControlsSize() {
        // Sets the title bar to a fixed height of 30 pixels, used only for the HVGA case in
        // onCreate.
        LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
        ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
        lp_lyTitle.height = 30;
        lyTitle.setLayoutParams(lp_lyTitle);
    }

}
