package meldalix.tradeActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.DisplayUtil;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.control.ToolsBar;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.util.Hashtable;
import java.util.Vector;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * 修改密码 Activity
 */
public class TradeModifyPwdActivity extends TradeGTActivity implements OnClickListener, TradeOperCallBackListener, AppOper {
    private LinearLayout mViewLayout;
    private ToolsBar tb;
    private final byte MODIFY_TRADE_PASSWORD = 0, MODIFY_FUND_PASSWORD = 1;
    private final byte MODIFY_PASSWORD_SUCCESS = 0, MODIFY_PASSWORD_FAILED = 1;
    private String userName, password;
    private int userType;
    private TextView oldPWTextView, newPWTextView, confirmPWTextView;
    private EditText oldPWDET, newPWDET, confirmPWDET;
    private boolean isShow = true;
    private GridView toolbarGrid;
    private TradeOper tradeOper;
    private GridView mGridView;
    private ViewFlipper mViewFlipper;
    private LinearLayout mLayout;
    private PopupWindow popup;
    private String[] menu_toolbar_name_array = {"主页", "自选", "资讯", "交易", "更多"};
    private int[] menu_toolbar_image_array = {R.drawable.home, R.drawable.zixuan, R.drawable.info, R.drawable.trade, R.drawable.more};
    private String[] toolBarLabels = { "交易密码", "资金密码" };

    /** 数据返回后填充界面并关闭等待框 */
    private Handler showWait = new Handler() {
        public void handleMessage(Message msg) {
            if (isShow) {
                fillData();
                closeWait();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        oldPWTextView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        oldPWDET.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        newPWTextView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        newPWDET.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        confirmPWTextView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        confirmPWDET.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        ((Button)findViewById(R.id.confirm)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        ((Button)findViewById(R.id.reset)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

        titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tradeOper = AppInfo.tradeOper;
        isShow = true;
        setContentView(R.layout.trade_modify_pwd_layout);
        // hvga手机重新加载控件位置
        if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
            Message ms = new Message();
            this.reinitControlHandler.sendMessage(ms);
        }

        mViewLayout = (LinearLayout) findViewById(R.id.TradeBuySell);

        String ss = "";// titleView value
        // 取得传值
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.userType = bundle.getInt("userType");
            this.userName = bundle.getString("userName");
            this.password = bundle.getString("password");
            ss = bundle.getString("titleStr");
        }

        // 确定修改按钮
        Button btnConfirm = (Button) this.findViewById(R.id.confirm);
        btnConfirm.setOnClickListener(this);

        // 取消按钮
        Button btnCancle = (Button) this.findViewById(R.id.reset);
        btnCancle.setOnClickListener(this);

        this.oldPWTextView = (TextView) this.findViewById(R.id.oldPwdTextView);
        this.newPWTextView = (TextView) this.findViewById(R.id.newPwdTextView);
        this.confirmPWTextView = (TextView) this.findViewById(R.id.confirmPwdTextView);

        this.oldPWDET = (EditText) this.findViewById(R.id.oldPwdEditText);
        this.newPWDET = (EditText) this.findViewById(R.id.newPwdEditText);
        this.confirmPWDET = (EditText) this.findViewById(R.id.confirmPwdEditText);

        backLogo = (ImageView) this.findViewById(R.id.backLogo);
        backLogo.setOnTouchListener(this);

        queryLogo = (ImageView) this.findViewById(R.id.queryLogo);
        queryLogo.setOnTouchListener(this);

        titleView = (TextView) this.findViewById(R.id.TitleText);
        titleView.setText(ss);


        tb = (ToolsBar) this.findViewById(R.id.mytoolsbar);
        tb.addData(toolBarLabels[0]);
        tb.addData(toolBarLabels[1]);
        tb.setListener(this);
        
        initPopupMenu();
        
        toolbarGrid = (GridView) this.findViewById(R.id.GridView_toolbar);

        toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
        toolbarGrid.setNumColumns(5);
        toolbarGrid.setGravity(Gravity.CENTER);
        toolbarGrid.setHorizontalSpacing(5);
        toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));

        toolbarGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg2 == 0) {
                    Intent intent = new Intent();
                    intent.setClass(TradeModifyPwdActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    finish();

                } else if (arg2 == 1) {
                    Intent intent = new Intent();
                    intent.setClass(TradeModifyPwdActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
                    finish();

                } else if (arg2 == 2) {
                    Intent intent = new Intent();
                    intent.setClass(TradeModifyPwdActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
                    finish();

                } else if (arg2 == 3) {
                    Intent intent = new Intent();
                    intent.setClass(TradeModifyPwdActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
                    finish();

                } else if (arg2 == 4) {
                	if(popup !=null){
                		if(popup.isShowing()) {
                			popup.dismiss();
                		} else {
                			int pos = toolbarGrid.getHeight();
                	        popup.showAtLocation((View) findViewById(R.id.scrollView), Gravity.BOTTOM, 0, pos);
                		}
                	}
                }
            }
        });
        // 交易已锁定时跳转到交易解锁界面
        if (AppInfo.mTradeIsLocked) {
            this.GoToSuoScreen();
        }
    }

    private int getMarketTypeID() {
        String id = tradeInfo.get("市场代码");
        int marketId = 0;
        if (id != null && id.trim().length() > 0) {
            marketId = Integer.parseInt(id);
        }
        return marketId;
    }

    private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		mGridView = new GridView(this);
		mGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);

		final String[] bottommenu_txt_array = { "基金超市", "客户服务", "我的空间", "综合选股" };

		final int[] bottommenu_image_array = { R.drawable.zhanghuzhenduan,
				R.drawable.licaizhongxin, R.drawable.my_space, R.drawable.zonghexuangu};

		mGridView.setAdapter(getMenuAdapter(bottommenu_txt_array,
				bottommenu_image_array));
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					Intent intent = new Intent();
                    intent.setClass(TradeModifyPwdActivity.this, HomeViewActivity.class);
                    startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();

				} if (arg2 == 1) {
					Intent intent = new Intent();
                    intent.setClass(TradeModifyPwdActivity.this, HomeViewActivity.class);
                    startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();

				}  if (arg2 == 2) {
					Intent intent = new Intent();
                    intent.setClass(TradeModifyPwdActivity.this, HomeViewActivity.class);
                    startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();

				}  if (arg2 == 3) {
					Intent intent = new Intent();
                    intent.setClass(TradeModifyPwdActivity.this, HomeViewActivity.class);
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

		popup = new PopupWindow(mViewFlipper, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}

    public void dispatch(int OrderID, Object arg) {
        Message msg = new Message();
        showWait.sendMessage(msg);

    }

    private void fillData() {
    }

    /** 错误处理 */
    public void errorReport(String info) {
        Message ms = new Message();
        ms.obj = info;
        ms.what = this.MODIFY_PASSWORD_FAILED;
        this.alertNoticeHandler.sendMessage(ms);
    }

    protected void onPause() {
        super.onPause();
        this.isShow = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tradeOper.cancelNet();
        tradeOper = null;
    }

    @Override
    public void OnAction(BaseControl self, int type, Object arg) {
        int optIndex = (Integer) arg;
        if (optIndex != tb.focusIndex) {
            tb.focusIndex = optIndex;
            oldPWDET.setText("");
            newPWDET.setText("");
            confirmPWDET.setText("");
            switch (tb.focusIndex) {
            case MODIFY_TRADE_PASSWORD: {
                oldPWTextView.setText("旧交易密码：");
                newPWTextView.setText("新交易密码：");
                confirmPWTextView.setText("重新输入交易密码：");
                break;
            }
            case MODIFY_FUND_PASSWORD: {
                oldPWTextView.setText("旧资金密码：");
                newPWTextView.setText("新资金密码：");
                confirmPWTextView.setText("重新输入资金密码：");
                break;
            }

            }
        }
    }

    @Override
    public void showWaiting() {
        dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.confirm) {
            String msg = this.canConfirm(this.password);
            if (!msg.equals("OK")) {
                this.showAlertDialog(msg);
            } else {
                this.showWaiting();
                if (tb.focusIndex == MODIFY_TRADE_PASSWORD)
                    tradeOper.AskChangePass(this.userType, this.userName, oldPWDET.getText().toString(),
                            newPWDET.getText().toString(), this);
                else if (tb.focusIndex == MODIFY_FUND_PASSWORD) {// 调用资金密码接口
                    tradeOper.AskChangeOtherPassWord(this.userType, this.userName, oldPWDET.getText().toString(),
                            newPWDET.getText().toString(), 1, this);
                } else {// 调用业务密码接口
                    tradeOper.AskChangeOtherPassWord(this.userType, this.userName, oldPWDET.getText().toString(),
                            newPWDET.getText().toString(), 2, this);
                }
            }

        } else if (v.getId() == R.id.reset) {
            this.clean();
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public void receiveData(TradeHead tradeHead, TradeResultBodyPackBase tradeResultBodyPackBase) {
        try {
            tradeOper.getCurTradeOperType();// 取当前操作
            if (tradeResultBodyPackBase != null) {
                String headCode = tradeResultBodyPackBase.m_sResultCode;
                String msgCode = tradeResultBodyPackBase.m_sResultMsg;
                String[][] info = tradeResultBodyPackBase.m_sData;
                if (info == null) {
                    String nmsg[] = {};
                    nmsg = StringTools.split(msgCode, "\u0000");
                    info = new String[][] { nmsg };
                }
                this.clean();
                Message ms = new Message();
                ms.obj = msgCode;
                if (headCode.equals("0000") || headCode.equals("0000")) {
                    if (info != null)
                        ms.what = this.MODIFY_PASSWORD_SUCCESS;
                } else {
                    ms.what = this.MODIFY_PASSWORD_FAILED;
                }
                this.alertNoticeHandler.sendMessage(ms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Hashtable<String, String> tradeInfo = new Hashtable<String, String>(225);
    private Vector<String> infoKeys = new Vector<String>();

    /** 清空输入并刷新界面 */
    private Handler updateControlHandler = new Handler() {
        public void handleMessage(Message msg) {
            if ("clean".equals(msg.obj)) {
                infoKeys.removeAllElements();
                tradeInfo.clear();
                oldPWDET.setText("");
                newPWDET.setText("");
                confirmPWDET.setText("");
            }
            mViewLayout.postInvalidate();
        }
    };

    public void setBuySellInfo(String[][] info, boolean fristRefresh) {
        String str;
        if (info != null) {
            /** 在表头中查找股票名称列 */
            for (int j = 0; j < info[0].length; j++) {
                str = info[0][j];
                if ("股票名称".equals(str)) {
                    Message ms = new Message();
                    ms.obj = info[1][j];
                    this.updateControlHandler.sendMessage(ms);
                }
            }
        }
    }

    private void clean() {
        Message ms = new Message();
        ms.obj = "clean";
        this.updateControlHandler.sendMessage(ms);
    }

    /**
     * 得到修改密码后的结果
     */
    private Handler alertNoticeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MODIFY_PASSWORD_SUCCESS:
                // 回到重新登录
                showAlertDialog(msg);
                break;
            case MODIFY_PASSWORD_FAILED:
                showAlertDialog(msg.obj.toString());
                break;

            }
        }
    };

    /** 超时处理 */
    public void timeOut() {
        this.closeWait();
    }

    public void showAlertDialog(Message msg) {
        try {
            closeWait();
            if (dialogShowFlag == false) {
                new AlertDialog.Builder(this).setTitle("提示").setMessage(msg.obj.toString()).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                TradeModifyPwdActivity.this.setResult(RESULT_OK);
                                TradeModifyPwdActivity.this.dialogShowFlag = false;
                                switch (tb.focusIndex) {
                                case MODIFY_TRADE_PASSWORD: {
                                    AppInfo.hasLogin = false;
                                    Intent intent = new Intent();
                                    intent.setClass(TradeModifyPwdActivity.this, HomeViewActivity.class);
                                    startActivity(intent);
                                    TradeModifyPwdActivity.this.finish();
                                    HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
                                    break;
                                }
                                }
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                TradeModifyPwdActivity.this.dialogShowFlag = false;
                            }
                        }).show();
                dialogShowFlag = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void showConfirmDialog(String title, String content) {

        new AlertDialog.Builder(this).setTitle(title).setMessage(content).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        TradeModifyPwdActivity.this.setResult(RESULT_OK);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                TradeModifyPwdActivity.this.setResult(RESULT_CANCELED);
            }
        }).show();
    }

    private String canConfirm(String curPassword) {
        String oldP = oldPWDET.getText().toString();
        String newP = newPWDET.getText().toString();
        String reNewP = confirmPWDET.getText().toString();

        if (oldP == null || oldP.trim().length() < 1) {
            return ("原始密码不能为空");
        } else if (!curPassword.equals(oldP)) {
            return ("原始密码不正确");
        }

        if (newP == null || newP.trim().length() < 1) {
            return ("新密码不能为空");
        } else if (reNewP == null || reNewP.trim().length() < 1) {
            return ("请在重新输入密码框，重新输入一次新密码");
        }

        if (newP.length() < 6) {
            return ("新密码太短，请重新输入");
        }

        if (!newP.equals(reNewP)) {
            return ("重复输入不匹配，请重新输入");
        }

        return ("OK");
    }
}
