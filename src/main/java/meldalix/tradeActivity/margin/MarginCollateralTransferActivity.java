/*
 * Runs the screen that moves collateral between a margin account and a normal account, in either
 * direction. A six-character security code, typed or returned from MarginQueryResultActivity,
 * triggers a query through m_TradeOper; receiveData hands the reply table to updateControlHandler.
 * That handler fills in the name and maximum amount and moves both account spinners to the
 * matching market. Confirming shows a summary dialog, and only its positive button sends the
 * order; the order reply is shown through alertNoticeHandler, which also clears the inputs. The
 * static m_strUserInfoArray must be filled before onCreate runs, because the account spinners are
 * built from it.
 */
package meldalix.tradeActivity.margin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

import meldalix.tradeActivity.TradeGTActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import tradeData.TradeHead;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * 担保品划转界面，负责担保品划入/划出的展现及交互操作<br>
 */
public class MarginCollateralTransferActivity extends TradeGTActivity implements TradeOperCallBackListener,OnClickListener
{
    /**
     * toolbarGrid:底部的工具栏. <br>
     */
    private GridView toolbarGrid;
	private LinearLayout mLayout;
	private GridView mGridView;
	private ViewFlipper mViewFlipper;
	/**
	 * Built once in initPopupMenu. The fifth toolbar cell toggles it, and each of its item
	 * handlers dismisses it before finishing the activity.
	 */
	private PopupWindow popup;
	/**
     * menu_toolbar_name_array:工具栏上的内容. <br>
     */
    private String[] menu_toolbar_name_array = new String[] { "主页", "自选", "资讯", "交易", "更多" };

    /**
     * menu_toolbar_image_array:工具栏上的图标. <br>
     */
    private int[] menu_toolbar_image_array = new int[] { R.drawable.home, R.drawable.zixuan, R.drawable.info, R.drawable.trade, R.drawable.more };

    /**
     * Input is capped at six characters in onCreate, and the attached watcher starts the quote
     * request when the text reaches that length.
     */
    private EditText m_EditTextStockCode;

    /**
     * Both account spinners hold "column:value" entries built in onCreate. updateControlHandler
     * moves their selection to match the reply's market, and the getters below read the selected
     * entry when an order is sent.
     */
    private Spinner m_spinnerMarginAccount;
    private Spinner m_spinnerNormalAccount;
    /**
     * Position 0 means transfer in and position 1 means transfer out. The position picks the query
     * type (6 or 5), the quote code ("R1" or "R2") and the order code ("1" or "2").
     */
    private Spinner m_spinnerTransferType;

    private String m_strUserName;

    /**
     * Taken from the intent extras and passed on every trade request and to the query screen. It
     * stays null when no extras were given.
     */
    private String m_strPassword;

    /**
     * Built in onCreate, so each index equals the matching spinner position.
     */
    private String[] m_strMarginAccountArray;
    private String[] m_strNormalAccountArray;
    
    private String[] m_strTransferTypeArray;
    
    /**
     * Row 0 holds column names and every later row holds one account record. It must be assigned
     * before onCreate, which reads its length without a null check.
     */
    public static String[][] m_strUserInfoArray;

    private TextView m_TextViewStockName;

    private TextView m_TextViewMaxAmount;

    private EditText m_EditTextTransferAmount;

    /**
     * The two values of msg.what that updateControlHandler understands.
     */
    private final int HANDLER_COMMAND_CLEAN = 0;

    private final int HANDLER_COMMAND_UPDATE = 1;

    /**
     * Hand-off slot: receiveData writes the reply table here, then posts HANDLER_COMMAND_UPDATE,
     * and the handler reads it.
     */
    private String[][] m_strTableInfoArray = null;

    /**
     * Maps column name to value from the last reply the update handler processed. getMarketTypeID
     * reads it too, so an order uses the market code of the last quote shown.
     */
    private Hashtable<String,String> m_hashTradeInfo = new Hashtable<String,String>(225);

    /**
     * Column names in header order, used to map each data cell to its column by position.
     */
    private Vector<String> m_vectorInfoKeys = new Vector<String>();

    private LinearLayout mViewLayout;

    /**
     * watcher:证券代码输入框的监听，输满6位时查询. <br>
     */
    private TextWatcher watcher = new TextWatcher()
    {
        // Fires only at exactly six characters, and the length filter blocks longer input, so a
        // query starts once, when the sixth character arrives. setText from onActivityResult also
        // lands here; the empty text set by clean does not.
        public void onTextChanged(CharSequence str_Sqnc, int start, int before, int count)
        {
            String strContent = str_Sqnc.toString();
            if (str_Sqnc.length() == 6)
            {
                requestQuote(strContent);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void afterTextChanged(Editable s)
        {
        }

    };


    /**
     * alertNoticeHandler:清空输入并弹出提示框. <br>
     */
    private Handler alertNoticeHandler = new Handler()
    {

        // clean only queues a CLEAN message, so the fields clear after this dialog has been asked
        // to show.
        public void handleMessage(Message msg)
        {
            MarginCollateralTransferActivity.this.clean();
            showAlertDialog((String) msg.obj);
        }

    };

    /**
     * updateControlHandler:清空或刷新界面控件. <br>
     */
    private Handler updateControlHandler = new Handler()
    {

        public void handleMessage(Message msg)
        {
            // Both commands run on the thread that created this handler, so UI changes requested
            // from receiveData happen there.
            switch (msg.what)
            {
                case HANDLER_COMMAND_CLEAN:
                {
                    m_EditTextStockCode.setText("");
                    m_TextViewMaxAmount.setText("");
                    m_TextViewStockName.setText("");
                    m_EditTextTransferAmount.setText("");
                    break;
                }
                case HANDLER_COMMAND_UPDATE:
                {
                    String[][] a_strInfo = m_strTableInfoArray;

                    if (a_strInfo != null)
                    {
                        // Cleared first so that columns from an earlier reply do not stay in the
                        // map.
                        m_vectorInfoKeys.removeAllElements();

                        m_hashTradeInfo.clear();

                        for (int i = 0; i < a_strInfo.length; i++)
                        {
                            String[] a_strArray = a_strInfo[i];
                            for (int j = 0; j < a_strArray.length; j++)
                            {
                                // Row 0 registers each key with an empty value, and later rows
                                // overwrite by column position, so the last row wins. For example,
                                // {{"股票名称","可用股数"},{"X","100"}} yields 股票名称→X and 可用股数→100. Each
                                // data row must be no longer than the header row.
                                if (i < 1)
                                {
                                    m_vectorInfoKeys.addElement(a_strArray[j]);
                                    m_hashTradeInfo.put(a_strArray[j], "");
                                    continue;
                                }
                                m_hashTradeInfo.put(m_vectorInfoKeys.elementAt(j), a_strArray[j]);
                            }
                        }
                    }
                    // When m_strTableInfoArray is null, the map from the earlier reply is shown
                    // again.
                    if (m_hashTradeInfo != null && m_hashTradeInfo.size() > 0)
                    {
                        m_TextViewStockName.setText(m_hashTradeInfo.get("股票名称"));
                        m_TextViewMaxAmount.setText(m_hashTradeInfo.get("可用股数"));
                        String a_strMarketType = m_hashTradeInfo.get("市场类别");
                        // Matching is by substring, and the first hit wins. A market type "沪A"
                        // selects "沪A:…" in the margin list and "普通沪A:…" in the normal list.
                        for (int i = 0; i < m_strMarginAccountArray.length; i++)
                        {
                            // If the reply has no "市场类别" column, a_strMarketType is null and
                            // the spinner keeps its current selection.
                            if (a_strMarketType != null && m_strMarginAccountArray[i].contains(a_strMarketType))
                            {
                                m_spinnerMarginAccount.setSelection(i);
                                break;
                            }
                        }
                        
                        for (int i = 0; i < m_strNormalAccountArray.length; i++)
                        {
                            if (a_strMarketType != null && m_strNormalAccountArray[i].contains(a_strMarketType))
                            {
                                m_spinnerNormalAccount.setSelection(i);
                                break;
                            }
                        }
                    }
                    break;
                }
            }
            // Requests a redraw of the whole form after either command.
            mViewLayout.postInvalidate();

        }

    };

    @Override
    protected void onResume()
    {
        // Text sizes are reapplied on every resume, converting AppInfo.SIZE_MEDIUM from pixels to
        // sp for each label, button and input.
        super.onResume();
        // 加载控件字体大小
        titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

        ((EditText) findViewById(R.id.codeEditText)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        ((Button) findViewById(R.id.selectButton)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        ((TextView) findViewById(R.id.margin_acount)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        ((TextView) findViewById(R.id.normal_acount)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        ((TextView) findViewById(R.id.trun_way)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        ((TextView) findViewById(R.id.trun_max_amount)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        ((TextView) findViewById(R.id.trun_amount)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        ((TextView) findViewById(R.id.stock_code)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        ((TextView) findViewById(R.id.stock_name)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        ((TextView) findViewById(R.id.textViewStockName)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        ((TextView) findViewById(R.id.textViewMaxAmount)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        ((Button) findViewById(R.id.allcount)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        ((EditText) findViewById(R.id.transferAmount)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        ((Button) findViewById(R.id.confirm)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        ((Button) findViewById(R.id.cancle)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // setContentView must come before every findViewById below. m_TradeOper is shared through
        // AppInfo and is given this activity as its context.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.margin_collateral_transferlayout);
        m_TradeOper = AppInfo.tradeMarginTradeOper;
        m_TradeOper.setConext(this);

        m_strTransferTypeArray = new String[] { "担保品划入", "担保品划出" };
        
        // On HVGA screens a message goes to the inherited reinitControlHandler.
        if (AppInfo.SCREEN_TYPE.equals("HVGA"))
        {
            // 如果是小屏手机，则重新设置控制条大小
            Message ms = new Message();
            reinitControlHandler.sendMessage(ms);
        }
        mViewLayout = (LinearLayout) findViewById(R.id.marginCollateralTransfer);

        // Without extras, the user name and password stay null and are sent as null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            m_strUserName = bundle.getString("userName");
            m_strPassword = bundle.getString("password");
        }

        backLogo = (ImageView) findViewById(R.id.backLogo);
        backLogo.setOnTouchListener(this);
        queryLogo = (ImageView) findViewById(R.id.queryLogo);
        queryLogo.setOnTouchListener(this);

        titleView = (TextView) findViewById(R.id.TitleText);
        titleView.setText("担保品划转");
        
        initPopupMenu();

        toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
        toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
        toolbarGrid.setNumColumns(5);
        toolbarGrid.setGravity(Gravity.CENTER);
        toolbarGrid.setHorizontalSpacing(5);
        toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
        toolbarGrid.setOnItemClickListener(new OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Cell positions follow menu_toolbar_name_array. Cells 0–3 open HomeViewActivity
                // and finish this screen; cells 1–3 also call HomeInstance.OnAction with third
                // argument 2, 0 or 1. Cell 4 toggles the popup.
                if (arg2 == 0)
                {
                    Intent intent = new Intent();
                    intent.setClass(MarginCollateralTransferActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    finish();
                }
                else if (arg2 == 1)
                {
                    Intent intent = new Intent();
                    intent.setClass(MarginCollateralTransferActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
                    finish();
                }
                else if (arg2 == 2)
                {
                    Intent intent = new Intent();
                    intent.setClass(MarginCollateralTransferActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
                    finish();
                }
                else if (arg2 == 3)
                {
                    Intent intent = new Intent();
                    intent.setClass(MarginCollateralTransferActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
                    finish();
                }
                else if (arg2 == 4)
                {
                    if (popup != null)
                    {
                        if (popup.isShowing())
                        {
                            popup.dismiss();
                        }
                        else
                        {
                            // Offsetting by the toolbar height places the popup just above the
                            // bottom toolbar instead of over it.
                            int pos = toolbarGrid.getHeight();
                            // 显示窗口
                            popup.showAtLocation((View) findViewById(R.id.scrollView), Gravity.BOTTOM, 0, pos);
                        }
                    }
                }
            }

        });

        Button a_buttonConfirm = (Button) findViewById(R.id.confirm);
        a_buttonConfirm.setOnClickListener(this);
        Button buttonCancel = (Button) findViewById(R.id.cancle);
        buttonCancel.setOnClickListener(this);

        Button a_buttonSelectCollateral = (Button) findViewById(R.id.selectButton);
        a_buttonSelectCollateral.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v)
            {
                // Clears the form first. The query type doubles as the request code, but
                // onActivityResult ignores it and reads only the returned code.
                clean();
                int a_nQueryType = 6;
                if (m_spinnerTransferType.getSelectedItemPosition() == 1)
                {
                    a_nQueryType = 5;
                }
                Intent intent = new Intent();
                Bundle a_bundle = new Bundle();
                a_bundle.putInt("queryType", a_nQueryType);
                a_bundle.putString("userName", m_strUserName);
                a_bundle.putString("password", m_strPassword);
                intent.putExtras(a_bundle);
                intent.setClass(MarginCollateralTransferActivity.this, MarginQueryResultActivity.class);
                startActivityForResult(intent, a_nQueryType);
            }
        });

        m_spinnerMarginAccount = (Spinner) findViewById(R.id.spinnerMarginAccount);
        m_spinnerNormalAccount = (Spinner) findViewById(R.id.spinnerNormalAccount);
        m_spinnerTransferType = (Spinner) findViewById(R.id.transferType);
        LoginSpinnerData allKAdp = new LoginSpinnerData(this, m_strTransferTypeArray);
        m_spinnerTransferType.setAdapter(allKAdp);
        
        ArrayList<String> a_marginAccount = new ArrayList<String>();
        ArrayList<String> a_normalAccount = new ArrayList<String>();
        Vector<String> a_keys = new Vector<String>();
        // The header row is read first, so the later rows can look up their column names by index.
        // For example, header {"深A","普通深A"} with row {"X","Y"} gives margin "深A:X" and normal
        // "普通深A:Y".
        for (int i = 0; i < m_strUserInfoArray.length; i++)
        {
            String[] a_strArray = m_strUserInfoArray[i];
            if (i == 0)
            {
                for (int j = 0; j < a_strArray.length; j++)
                {
                    a_keys.add(a_strArray[j]);
                }
            }
            else
            {
                //遍历所有账号，分别作为融资融券和普通账号放入Spinner
                for (int j = 0; j < a_strArray.length; j++)
                {
                    String a_key = a_keys.elementAt(j);
                    // Columns other than these eight names, such as any name or ID columns, go
                    // into neither list.
                    if (a_key.equals("深A") || a_key.equals("深B") || a_key.equals("沪A") || a_key.equals("沪B"))
                    {
                        a_marginAccount.add(a_key + ":" + a_strArray[j]);
                    }
                    else if (a_key.equals("普通深A") || a_key.equals("普通深B") || a_key.equals("普通沪A") || a_key.equals("普通沪B"))
                    {
                        a_normalAccount.add(a_key + ":" + a_strArray[j]);
                    }
                }
            }
        }
        // The arrays are presized, so toArray fills them in list order, and that order is the
        // spinner order.
        m_strMarginAccountArray = new String[a_marginAccount.size()];
        m_strNormalAccountArray = new String[a_normalAccount.size()];
        a_marginAccount.toArray(m_strMarginAccountArray);
        a_normalAccount.toArray(m_strNormalAccountArray);

        LoginSpinnerData allKAdp1 = new LoginSpinnerData(this, m_strMarginAccountArray);
        m_spinnerMarginAccount.setAdapter(allKAdp1);
        LoginSpinnerData allKAdp2 = new LoginSpinnerData(this, m_strNormalAccountArray);
        m_spinnerNormalAccount.setAdapter(allKAdp2);
        
        m_EditTextStockCode = (EditText) findViewById(R.id.codeEditText);
        // The filter keeps the code at six characters or fewer, which the watcher's exact-length
        // check relies on.
        m_EditTextStockCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        m_EditTextStockCode.addTextChangedListener(watcher);
        m_TextViewStockName = (TextView) findViewById(R.id.textViewStockName);
        m_TextViewMaxAmount = (TextView) findViewById(R.id.textViewMaxAmount);
        m_EditTextTransferAmount = (EditText) findViewById(R.id.transferAmount);

        Button a_selectAll = (Button) findViewById(R.id.allcount);
        a_selectAll.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v)
            {
                // Copies the displayed maximum into the amount field. It does nothing while no
                // quote has filled the maximum.
                if (m_TextViewMaxAmount.getText() == null || m_TextViewMaxAmount.getText().equals(""))
                {
                    return;
                }
                m_EditTextTransferAmount.setText(m_TextViewMaxAmount.getText());
            }
        });

        // In large mode the title bar height is 6% of the screen's longer side: width in
        // landscape, height in portrait. For example, activityHei 800 in portrait gives 800*6/100
        // = 48. For any other orientation the height stays 0.
        if (HomeViewActivity.HomeInstance != null && HomeViewActivity.HomeInstance.mIsLarge)
        {
            LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
            int height = 0;
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                height = activityWid * 6 / 100;
            }
            else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                height = activityHei * 6 / 100;
            }
            lyTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
        }

        // Checked after setup, so the locked screen opens over a fully built form.
        if (AppInfo.mTradeIsLocked)
        {
            GoToSuoScreen();
        }
    }

    /**
     * 选择证券代码后的返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request and result codes are ignored, and any non-null data is used. Setting the code
        // fires the watcher, so a six-character code starts a quote at once.
        if (data != null)
        {
            String a_strStockCode = data.getStringExtra("stockCode");
            m_EditTextStockCode.setText(a_strStockCode);
        }
    }

    public void onClick(View v)
    {
        // A blank amount stops here with an alert. Otherwise the order is not sent yet;
        // showConfirmDialog sends it only on its positive button.
        if (v.getId() == R.id.confirm)
        {
            StringBuffer sb = new StringBuffer();
            String size = m_EditTextTransferAmount.getText().toString();
            if (size == null || size.trim().length() < 1)
            {
                showAlertDialog("请输入正确的划转数量");
                return;
            }
            sb.append("证券名称：" + m_TextViewStockName.getText() + "\n");
            sb.append("划转金额： " + size + "\n");
            sb.append("划转方向： " + m_strTransferTypeArray[m_spinnerTransferType.getSelectedItemPosition()] + "\n");
            showConfirmDialog("请确认您的操作", sb.toString());
        }

        // cancelNet drops any pending request before the form is cleared.
        if (v.getId() == R.id.cancle)
        {
            m_TradeOper.cancelNet();
            clean();
        }
    }

    /**
     * 收到交易回传数据
     */
    public void receiveData(TradeHead tradeHead, TradeResultBodyPackBase tradeResultBodyPackBase)
    {
        try
        {
            // The reply is dispatched by m_TradeOper's current operation type, not by any field of
            // the reply itself.
            int index = m_TradeOper.getCurTradeOperType();

            if (tradeResultBodyPackBase != null)
            {
                String headCode = tradeResultBodyPackBase.m_sResultCode;
                String msgCode = tradeResultBodyPackBase.m_sResultMsg;
                String[][] info = tradeResultBodyPackBase.m_sData;

                // With no data table, the message is split on NUL characters into a one-row table.
                // For example, "a\0b" becomes {{"a","b"}}, which the update handler treats as a
                // header row only, so every value becomes empty.
                if (info == null)
                {
                    info = new String[][] { StringTools.split(msgCode, "\0") };
                }

                switch (index)
                {
                    case 4109:
                    {
                        closeWait();

                        // On "0000" the table is handed to the UI through m_strTableInfoArray. Any
                        // other code cancels the network call and shows the reply message.
                        if (headCode.equals("0000") || headCode.equals("0000"))
                        {
                            if (info != null)
                            {

                                Message ms = new Message();
                                ms.what = HANDLER_COMMAND_UPDATE;
                                this.m_strTableInfoArray = info;
                                updateControlHandler.sendMessage(ms);

                            }
                        }
                        else
                        {
                            m_TradeOper.cancelNet();
                            Message ms = new Message();
                            ms.obj = msgCode;
                            alertNoticeHandler.sendMessage(ms);

                        }
                        break;

                    }
                    case 4146:
                    {
                        closeWait();

                        // On success the form is cleared and the reply message is shown. Failure
                        // shows the message without cancelling the network call.
                        if (headCode.equals("0000") || headCode.equals("0000"))
                        {
                            this.clean();
                            if (info != null)
                            {
                                Message ms = new Message();
                                ms.obj = msgCode;
                                alertNoticeHandler.sendMessage(ms);
                            }
                        }

                        else
                        {
                            Message ms = new Message();
                            ms.obj = msgCode;
                            alertNoticeHandler.sendMessage(ms);
                        }

                        break;
                    }
                    default:
                        break;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception thrown while handling the reply, for example from a null result code,
            // is printed and the reply is dropped.
            e.printStackTrace();
        }
    }

    public void timeOut()
    {
        // A timeout only closes the waiting indicator; the form keeps its contents.
        closeWait();
    }

    public void cancel()
    {

    }

    /**
     * -1 and 0 equal Activity.RESULT_OK and RESULT_CANCELED. Only the positive button sends the
     * order through requestOrderData.
     */
    public void showConfirmDialog(String title, String str)
    {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(str)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                        setResult(-1);
                        requestOrderData();

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                        setResult(0);

                    }
                }).show();
    }

    // 重新设置控制条大小
    @Override
    protected void reinitControlsSize()
    {
        // Fixed pixel sizes for small screens: a title bar 30 high and both logos at 50×20 with
        // small margins.
        LinearLayout ly;
        ViewGroup.LayoutParams lp;

        /* title栏大小 */
        ly = (LinearLayout) findViewById(R.id.MyTitleLayout);
        lp = ly.getLayoutParams();
        lp.height = 30;
        ly.setLayoutParams(lp);

        LinearLayout.LayoutParams lp_ = new LinearLayout.LayoutParams(50, 20);
        lp_.setMargins(10, 5, 0, 0);
        backLogo.setLayoutParams(lp_);

        LinearLayout.LayoutParams lp_1 = new LinearLayout.LayoutParams(50, 20);
        lp_1.setMargins(0, 5, 10, 0);
        queryLogo.setLayoutParams(lp_1);
    }

	
	/**
	 * 初始化PopupMenu.
	 */
	private void initPopupMenu()
	{
		// The flipper holds a single layout that wraps a four-column grid, and the popup window
		// shows the flipper.
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10,10,10,10);
		mGridView.setGravity(Gravity.CENTER);
		String[] menu_gridview_name_array = new String[]{"基金超市","客户服务","服务中心","综合选股"};
		int[] menu_gridview_image_array = new int[]{R.drawable.zhanghuzhenduan,R.drawable.licaizhongxin,R.drawable.my_space,R.drawable.zonghexuangu};
		mGridView.setAdapter(getMenuAdapter(menu_gridview_name_array,menu_gridview_image_array));
		mGridView.setOnItemClickListener(new OnItemClickListener(){

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				// Each item opens HomeViewActivity, calls OnAction with third argument 4, 5, 6 or
				// 3, dismisses the popup and finishes this screen.
				if(arg2 == 0)
				{
					Intent intent = new Intent();
                    intent.setClass(MarginCollateralTransferActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
                    popup.dismiss();
                    finish();
				}
				if(arg2 == 1)
				{
					Intent intent = new Intent();
                    intent.setClass(MarginCollateralTransferActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
                    popup.dismiss();
                    finish();
				}
				
				if(arg2 == 2)
				{
					Intent intent = new Intent();
                    intent.setClass(MarginCollateralTransferActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
                    popup.dismiss();
                    finish();
				}
				
				if(arg2 == 3)
				{
					Intent intent = new Intent();
                    intent.setClass(MarginCollateralTransferActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
                    popup.dismiss();
                    finish();
				}
			}
			
		});
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);
		// Full width, with height wrapped to the grid. Being focusable lets the popup take input
		// while it is shown.
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}
	
    /**
     * 
     * requestQuote:按输入的证券代码查询可划转信息. <br>
     */
    private void requestQuote(String str_code)
    {

        // The waiting indicator is shown and any pending request is cancelled before the new one
        // is sent. The code sent is read from the input field, and the type comes from the
        // direction spinner.
        showWaiting();
        m_TradeOper.cancelNet();

        String a_strType = "R1";
        if (m_spinnerTransferType.getSelectedItemPosition() == 1)
        {
            a_strType = "R2";
        }
        m_TradeOper.AskSalNum(6, m_strUserName, m_strPassword, m_EditTextStockCode.getText().toString(), "", "", a_strType, "", true, this);
    }

    /**
     * 
     * requestOrderData:提交划转委托. <br>
     */
    private void requestOrderData()
    {
        showWaiting();
        m_TradeOper.cancelNet();
        try
        {
            // "1" for transfer in and "2" for transfer out, taken from the same direction spinner
            // as the quote.
            String a_strType = "1";
            if (m_spinnerTransferType.getSelectedItemPosition() == 1)
            {
                a_strType = "2";
            }

            // Argument order: market code from the last quote, margin account value, password,
            // security code, direction, amount, normal account value. A non-numeric market code
            // throws inside getMarketTypeID and is caught below, so no order is sent.
            m_TradeOper.AskMarginOrder(getMarketTypeID(), getMarginMarketID(), m_strPassword, m_EditTextStockCode.getText().toString(), a_strType, m_EditTextTransferAmount
                    .getText().toString(), getMarketID(), "0", "", "", this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private String getMarketID()
    {
        // Returns the part after the first colon, so "普通沪A:X" gives "X". A null entry, or one of
        // one character or less, gives ""; an entry without a colon is returned whole.
        String a_strMarketID = m_strNormalAccountArray[m_spinnerNormalAccount.getSelectedItemPosition()];
        if (a_strMarketID == null || a_strMarketID.trim().length() <= 1)
        {
            return "";
        }
        int i = a_strMarketID.indexOf(":");
        return a_strMarketID.substring(i + 1);
    }
    
    public String getMarginMarketID()
    {
        String a_strMarketID = m_strMarginAccountArray[m_spinnerMarginAccount.getSelectedItemPosition()];
        if (a_strMarketID == null || a_strMarketID.trim().length() <= 1)
        {
            return "";
        }
        int i = a_strMarketID.indexOf(":");
        return a_strMarketID.substring(i + 1);
    }

    private int getMarketTypeID()
    {
        // A missing or blank "市场代码" gives 0; any other value must parse as an int.
        String id = m_hashTradeInfo.get("市场代码");
        if (id == null || id.trim().length() <= 0)
        {
            return 0;
        }
        return Integer.parseInt(id);

    }

    /**
     * Keeps its own reference to the array, so each position maps straight to the same index of
     * the account or direction array.
     */
    private class LoginSpinnerData extends ArrayAdapter<String>
    {
        private String[] mStringArray;

        private Context mContext;

        public LoginSpinnerData(Context context, String[] objects)
        {
            super(context, R.layout.my_simple_spinner_item, objects);
            mContext = context;
            mStringArray = objects;

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            // Inflates a row only when there is no view to reuse; text and size are set on every
            // call, so reused rows show the current position.
            if (convertView == null)
            {
                // 获得view对象
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // 通过当前的inflater填充Item布局
                convertView = inflater.inflate(R.layout.my_simple_spinner_item, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);

            tv.setText(mStringArray[position]);
            tv.setTextSize(DisplayUtil.px2sp(MarginCollateralTransferActivity.this, AppInfo.SIZE_MEDIUM));
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                // 获得view对象
                LayoutInflater inflater = LayoutInflater.from(mContext);

                // 通过当前的inflater填充Item布局
                convertView = inflater.inflate(R.layout.my_simple_spinner_item, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);

            tv.setText(mStringArray[position]);
            tv.setTextSize(DisplayUtil.px2sp(mContext, AppInfo.SIZE_MEDIUM));
            return convertView;
        }
    }

    private void clean()
    {
        // Posted rather than done in place, so clearing the fields always runs on the handler's
        // thread, even when called from receiveData.
        Message ms = new Message();
        ms.what = HANDLER_COMMAND_CLEAN;
        updateControlHandler.sendMessage(ms);
    }
}
