package meldalix.tradeActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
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
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import netEngine.NetEngine;
import netEngine.NetEngineItem;
import netEngine.ReceiveData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeRecord;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

public class TradeBrokerAreaActivity extends TradeGTActivity implements AdapterView.OnItemClickListener, ReceiveData, TradeOperCallBackListener, AppOper
{

	private ListView listViewTrader;
	private int curIndex; // 当前查询类型
	private Vector<Broker> vBroker;
	private String stockCode, secomName, businesstag, departmentName;
	private String departmentId, curUserType, userName, savaAcc;
	private int tradeType;
	private TradeOper tradeOper;
	private Vector<AreaItem> areaItems;
	private Vector<DivisionItem> divisionItems;
	public static final int SHOW_BROKER_LIST = 0;
	public static final int SHOW_AREA_LIST = 1;
	public static final int SHOW_DEPARTMENT_LIST = 2;

	private PopupWindow popup;// 弹出菜单
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	GridView mGridView;
	// 底部导航控件
	GridView toolbarGrid;
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan, R.drawable.info, R.drawable.trade, R.drawable.more };
	
	GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xff703212,0xff4B2311});

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		tradeOper = AppInfo.tradeOper;

		vBroker = new Vector<Broker>();
		areaItems = new Vector<AreaItem>();
		divisionItems = new Vector<DivisionItem>();
		setContentView(R.layout.trader_area_department_layout);

		if (AppInfo.SCREEN_TYPE.equals("HVGA"))
		{
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}

		Bundle bundle = this.getIntent().getExtras();
		curIndex = bundle.getInt("indexID");
		tradeType = bundle.getInt("tradeType");
		stockCode = bundle.getString("stockCode");
		secomName = bundle.getString("secomName");
		businesstag = bundle.getString("businesstag");
		departmentName = bundle.getString("departmentName");
		departmentId = bundle.getString("departmentId");
		curUserType = bundle.getString("curUserType");
		userName = bundle.getString("userName");
		savaAcc = bundle.getString("savaAcc");

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		// 设置弹出菜单
		initPopupMenu();
		toolbarGrid =  (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 主页
				if(position == 0){
					Intent intent = new Intent();
					intent.setClass(TradeBrokerAreaActivity.this, HomeViewActivity.class);
					startActivity(intent);
					finish();
				
				}
				// 自选
				else if(position == 1){
					Intent intent = new Intent();
					intent.setClass(TradeBrokerAreaActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
				
				}
				// 资讯
				else if(position == 2){
					Intent intent = new Intent();
					intent.setClass(TradeBrokerAreaActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
					
				}
				
				// 更多
				if(position == 4){
					if(popup !=null){
						if(popup.isShowing())
						{
							popup.dismiss();
						}
						else
						{
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation((View) findViewById(R.id.List_Layout), Gravity.BOTTOM, 0, pos);
						}
					}
				}
			}
			
		});
		

		String title = "";
		if (curIndex == SHOW_BROKER_LIST)
			title = "选择券商";
		else if (curIndex == SHOW_AREA_LIST || curIndex == SHOW_DEPARTMENT_LIST)
			title = "选择营业部";
		titleView.setText(title);
		requestData();

		if (AppInfo.mTradeIsLocked)
			GoToSuoScreen();

	}

	private void requestData()
	{
		switch (curIndex)
		{
			case SHOW_BROKER_LIST:
				showWaiting();

				try
				{
					NetEngine.setNetEngineItem();
					NetEngineItem item = new NetEngineItem(TradeBrokerAreaActivity.this, AppInfo.ADD_TradeList, null, false);
					NetEngine.getInstance().setWapGateway(false);
					NetEngine.getInstance().setNetEngineItem(item);
				}
				catch (Exception e)
				{
					System.out.println("FundConnection run[" + e.toString() + "]");
				}
				break;
			case SHOW_AREA_LIST:
				showWaiting();
				tradeOper.AskAreaID(this);
				break;
		}
	}

	private SimpleAdapter getListAdapter(String[] menuNameArray)
	{
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		return new SimpleAdapter(this,
				data,// 数据来源
				R.layout.item_list_light,// 浅色模式下的布局
				new String[] { "itemText" },// 动态数组与列表项对应的子项
				new int[] { R.id.item_text });// 列表项中文本控件的ID
	}

	private void initPopupMenu()
	{
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		String[] menu_name_array =
		{ "基金超市", "客户服务", "我的空间", "综合选股" };
		int[] menu_image_array =
		{ R.drawable.zhanghuzhenduan, R.drawable.licaizhongxin, R.drawable.my_space, R.drawable.zonghexuangu };
		mGridView.setAdapter(getMenuAdapter(menu_name_array, menu_image_array));

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				if (position == 0)
				{

					Intent intent = new Intent();
					intent.setClass(TradeBrokerAreaActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if (position == 1)
				{
					Intent intent = new Intent();
					intent.setClass(TradeBrokerAreaActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();

				}
				if (position == 2)
				{
					Intent intent = new Intent();
					intent.setClass(TradeBrokerAreaActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();

				}
				if (position == 3)
				{
					Intent intent = new Intent();
					intent.setClass(TradeBrokerAreaActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					finish();

				}
			}
		});

		mLayout.addView(mGridView);
		// 将菜单视图加到flipper里面
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);
		// 整个应用程序的菜单
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));

		popup.setFocusable(true);
		popup.update();
	}


	private void initSetView(String[] listItems)
	{
		listViewTrader = (ListView) this.findViewById(R.id.List_Layout);
		listViewTrader.setAdapter(this.getListAdapter(listItems));
		listViewTrader.setOnItemClickListener(this);

	}


	public void errorReport(String info)
	{
		showAlertDialog(info);
	}

	public void OnAction(BaseControl self, int type, Object arg)
	{

	}

	public void showWaiting()
	{
		dialog = ProgressDialog.show(TradeBrokerAreaActivity.this, "", "正在请求数据...", true, true);
	}

	private Handler repaintHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			initSetView((String[]) msg.obj);
			findViewById(R.id.List_Layout).postInvalidate();
		}
	};

	private void repaint(String[] items)
	{
		Message ms = new Message();
		ms.obj = items;
		repaintHandler.sendMessage(ms);
	}


	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean b = false;
		if (curIndex == SHOW_DEPARTMENT_LIST && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			curIndex = SHOW_AREA_LIST;
			requestData();
		}
		else if ((curIndex == SHOW_AREA_LIST || curIndex == SHOW_BROKER_LIST) && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("stockCode", stockCode);
			mBundle.putInt("tradeType", tradeType);
			mBundle.putString("secomName", secomName);
			mBundle.putString("businesstag", businesstag);
			mBundle.putString("departmentName", departmentName);
			mBundle.putString("departmentId", departmentId);
			intent.putExtras(mBundle);
			intent.setClass(TradeBrokerAreaActivity.this, TradeLoginActivity.class);
			startActivity(intent);
			finish();
		}
		else
			b = super.onKeyDown(keyCode, event);

		return b;
	}


	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		switch (curIndex)
		{
			case SHOW_BROKER_LIST:
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("stockCode", stockCode);
				mBundle.putInt("tradeType", tradeType);
				mBundle.putString("secomName", vBroker.elementAt(position).name);
				mBundle.putString("businesstag", vBroker.elementAt(position).businesstag);
				mBundle.putString("curUserType", curUserType);
				mBundle.putString("savaAcc", savaAcc);
				TradeRecord.getInstance().addRecord(3, vBroker.elementAt(position).name);
				TradeRecord.getInstance().addRecord(5, vBroker.elementAt(position).businesstag);
				TradeRecord.getInstance().deleteRecord(6);
				TradeRecord.getInstance().deleteRecord(7);
				TradeRecord.getInstance().deleteRecord(0);
				TradeRecord.getInstance().deleteRecord(2);
				String[] servers = new String[vBroker.elementAt(position).vServer.size()];
				for (int i = 0; i < servers.length; i++)
				{
					servers[i] = vBroker.elementAt(position).vServer.elementAt(i).url;
				}
				TradeRecord.getInstance().addRecord(4, servers);
				if (servers.length > 0) { // the broker's trade server; the login screen makes its link
					AppInfo.ADD_Trade = servers[0];
					AppInfo.tradeOper = null;
				}
				TradeRecord.getInstance().addRecord(8, vBroker.elementAt(position).loginType);

				intent.putExtras(mBundle);
				intent.setClass(TradeBrokerAreaActivity.this, TradeLoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case SHOW_AREA_LIST:
				curIndex = SHOW_DEPARTMENT_LIST;
				showWaiting();
				String areadId = areaItems.elementAt(position).areaId;
				tradeOper.AskDivisionID(areadId, this);
				break;
			case SHOW_DEPARTMENT_LIST:
				intent = new Intent();
				mBundle = new Bundle();
				mBundle.putString("stockCode", stockCode);
				mBundle.putInt("tradeType", tradeType);
				mBundle.putString("secomName", secomName);
				mBundle.putString("businesstag", businesstag);
				mBundle.putString("departmentName", divisionItems.elementAt(position).divisionName);
				mBundle.putString("departmentId", divisionItems.elementAt(position).divisionId);
				mBundle.putString("curUserType", curUserType);
				mBundle.putString("userName", userName);
				mBundle.putString("savaAcc", savaAcc);
				TradeRecord.getInstance().addRecord(6, divisionItems.elementAt(position).divisionName);
				TradeRecord.getInstance().addRecord(7, divisionItems.elementAt(position).divisionId);
				intent.putExtras(mBundle);
				intent.setClass(TradeBrokerAreaActivity.this, TradeLoginActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
		}
	}

	public void cancel()
	{
		closeWait();
	}

	public void error()
	{
		closeWait();
	}

	private String[] tagName =
	{ "brokers", "broker", "servers", "server" };
	private String[] arrBrokerName =
	{ "code", "name", "logintype", "businesstag" };
	private String[] arrServerName =
	{ "name", "uri", "nettype" };

	public void receiveData(byte[] data)
	{
		switch (curIndex)
		{
			case SHOW_BROKER_LIST:
				try
				{
					String content = new String(data);
					InputStream baos = new ByteArrayInputStream(content.getBytes()); // 将字节数组包装到流中
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); // 创建xml解析工厂
					dbf.setIgnoringComments(true);
					dbf.setIgnoringElementContentWhitespace(true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document dom = db.parse(baos);
					Element docEle = dom.getDocumentElement();
					vBroker.removeAllElements();
					NodeList nl = docEle.getElementsByTagName(tagName[1]);
					if (nl != null && nl.getLength() > 0)
					{
						for (int i = 0; i < nl.getLength(); i++)
						{
							if (nl.item(i) instanceof Text)
								continue;
							Broker broker = new Broker();
							Element item = (Element) nl.item(i);
							NamedNodeMap nmap = item.getAttributes();
							for (int j = 0; j < arrBrokerName.length; j++)
							{
								String value = nmap.getNamedItem(arrBrokerName[j]).getNodeValue();
								switch (j)
								{
									case 0:
										broker.code = value;
										break;
									case 1:
										broker.name = value;
										break;
									case 2:
										broker.loginType = value;
										break;
									case 3:
										broker.businesstag = value;
										break;
								}
							}
							NodeList nl1 = item.getElementsByTagName(tagName[3]);
							if (nl1 != null && nl1.getLength() > 0)
							{
								for (int j = 0; j < nl1.getLength(); j++)
								{
									if (nl1.item(j) instanceof Text)
										continue;
									Server sever = new Server();
									Element element = (Element) nl1.item(j);
									NamedNodeMap nmap1 = element.getAttributes();
									for (int k = 0; k < arrServerName.length; k++)
									{
										String value = nmap1.getNamedItem(arrServerName[k]).getNodeValue();
										switch (k)
										{
											case 0:
												sever.name = value;
												break;
											case 1:
												sever.url = value;
												break;
											case 2:
												sever.nettype = value;
												break;
										}
									}
									broker.vServer.add(sever);
								}
							}
							vBroker.add(broker);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				closeWait();
				String[] brokers = new String[vBroker.size()];
				for (int i = 0; i < brokers.length; i++)
				{
					brokers[i] = vBroker.elementAt(i).name;
				}
				repaint(brokers);
				break;
		}
	}

	public void timeOut()
	{

		closeWait();
	}


	private class Broker
	{
		public String code;
		public String name;
		public String loginType;
		public String businesstag;
		public Vector<Server> vServer;

		public Broker()
		{
			vServer = new Vector<Server>();
		}
	}

	private class Server
	{
		public String name;
		public String nettype;
		public String url;
	}

	private class AreaItem
	{
		public String areaName;
		public String areaId;
	}

	private class DivisionItem
	{
		public String divisionName;
		public String divisionId;
	}

	public void receiveData(TradeHead tradeHead, TradeResultBodyPackBase tradeResultBodyPackBase)
	{
		int index = tradeOper.getCurTradeOperType();
		String headCode = null, msgCode = null;
		String info[][] = null;
		if (tradeResultBodyPackBase != null)
		{
			headCode = tradeResultBodyPackBase.m_sResultCode;
			msgCode = tradeResultBodyPackBase.m_sResultMsg;
			// 无数据时从结果消息中拆分
			info = tradeResultBodyPackBase.m_sData;
			if (info == null)
			{
				info = new String[][]
				{ StringTools.split(msgCode, "\u0000") };
				if (info[0] != null && info[0].length < 2)
					info = new String[0][];
			}
		}
		switch (index)
		{
		// 区域列表
			case 4129:
				// 接收区域信息列表
				if (headCode.equals("0000") || headCode.equals("0000"))
				{
					areaItems.removeAllElements();
					for (int tr = 1; tr < info.length; tr++)
					{
						String[] temp = info[tr];
						AreaItem item = new AreaItem();
						for (int i = 0; i < temp.length; i++)
						{
							if (i == 0)
								item.areaName = temp[i]; // 区域名称
							else if (i == 1)
								item.areaId = temp[i]; // 区域id
						}
						areaItems.addElement(item);
					}
					closeWait();
					String[] areas = new String[areaItems.size()];
					for (int i = 0; i < areas.length; i++)
					{
						areas[i] = areaItems.elementAt(i).areaName;
					}
					repaint(areas);
					break;
				}
				else
				{
					errorReport(msgCode);
					break;
				}

			// 营业部列表
			case 4130:
				// 接收营业部信息列表
				if (headCode.equals("0000") || headCode.equals("0000"))
				{
					divisionItems.removeAllElements();
					for (int tr = 1; tr < info.length; tr++)
					{
						String[] temp = info[tr];
						DivisionItem item = new DivisionItem();
						for (int i = 0; i < temp.length; i++)
						{
							if (i == 0)
								item.divisionName = temp[i]; // 营业部名称
							else if (i == 1)
								item.divisionId = temp[i];
						}
						divisionItems.addElement(item);
					}
					closeWait();
					String[] areas = new String[divisionItems.size()];
					for (int i = 0; i < areas.length; i++)
					{
						areas[i] = divisionItems.elementAt(i).divisionName;
					}
					repaint(areas);
					break;
				}
				else
				{
					errorReport(msgCode);
					break;
				}

			default:
				break;
		}
	}

	/**
	 * 重新设置各个控件的大小
	 */
	protected void reinitControlsSize()
	{
		/* 标题栏高度设置为常量 */
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
	}

}
