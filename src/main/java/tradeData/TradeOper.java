package tradeData;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.AppInfo;

import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;

import java.util.Calendar;

import netEngine.NetEngine;
import netEngine.NetEngineItem;
import netEngine.ReceiveData;

import util.Blowfish;
import util.BytesTools;
import util.StringTools;

public class TradeOper implements ReceiveData {
	
	public static final int ASK_KEY 						= 0x1000; // 请求加密密钥
	public static final int ASK_LOGIN 						= ASK_KEY + 1; // 登录
	public static final int ASK_TRUST 						= ASK_KEY + 2; // 对账单
	public static final int ASK_TURNOVER 					= ASK_KEY + 3; // 交割单查询
	public static final int ASK_FUND 						= ASK_KEY + 4; // 资金状况查询
	public static final int ASK_FUNDFLOWING 				= ASK_KEY + 5; // 资金流水查询
	public static final int ASK_ALLOCATION 					= ASK_KEY + 6; // 配售信息
	public static final int ASKS_USERINFO 					= ASK_KEY + 8; // 获取个人资料
	public static final int ASK_CHANGEPASS 					= ASK_KEY + 7; // 修改交易密码
	public static final int ASK_CJHANGEUSERINFO 			= ASK_KEY + 9; // 修改个人资料	
	public static final int ASK_TRUSTCANCELQUERY 			= ASK_KEY + 10; // 委托撤单查询
	public static final int ASK_TRUSTCANCEL 				= ASK_KEY + 11; // 委托撤单	
	public static final int ASK_BUYNUM 						= ASK_KEY + 12; // 买入可买数量
	public static final int ASK_SALNUM 						= ASK_KEY + 13; // 卖出可卖数量
	public static final int ASK_BUYSAL 						= ASK_KEY + 14; // 买入卖出下单
	public static final int ASK_BANK 						= ASK_KEY + 15; // 银行账户查询
	public static final int ASK_BANK2BANK 					= ASK_KEY + 16; // 银证转账
	public static final int ASK_BANKFLOWING 				= ASK_KEY + 17; // 银行流水查询
	public static final int ASK_TRUSTCANCELALL 				= ASK_KEY + 81; // 批量撤单
	
	public static final int Ask_FUNDACCOUNT					= ASK_KEY + 62;	//基金账户查询
	
	public static final int ASK_HAVESTOCK 					= ASK_KEY + 32; // 持仓查询
	public static final int ASK_AREAID						= ASK_KEY + 33; // 省份查询
	public static final int ASK_DIVISIONID					= ASK_KEY + 34; // 地区查询
	public static final int ASK_ORDERALLOW					= ASK_KEY + 35; // 委托权限查询
	public static final int ASK_GETAUTHCODE 				= ASK_KEY + 36; // 图形验证码
	
	public static final int ASK_TOKEN_STATE_REQUEST 		= ASK_KEY + 37; //token state request
	public static final int ASK_TOKEN_STATE_CHANGE 			= ASK_KEY + 38; //token state change
	public static final int ASK_TOKEN_TIME_SYNC 			= ASK_KEY + 39; //token time sync
	public static final int ASK_TOKEN_LOGGER_REQUEST		= ASK_KEY + 40; //token logger request
	
	private Context context;
	private volatile String tempBody;
	private volatile String tempCode;
	
	public static final int TRADE_HEAD_LEN					= 80;  // 头长度
	
	private TradeHead tradeHead;
	
	private int curRequest = -1;
	Blowfish bf;
	
	TradeOperCallBackListener tocbl ;
	
	public boolean isHandleCancel = false;
	
	public TradeOper(Context context, String url) {
		this.context = context;
		tradeHead = new TradeHead();
		bf = new Blowfish();
		bf.init(true , "012345678901234567890123".getBytes());
		
		m_strUrl = url;
	}

	public void setConext(Context context){
		this.context = context;
	}
	
	@Override
	public void receiveData(byte[] bData){
		try{
			int len = bData.length;
			byte [] tmp = new byte[len - 2];
			tmp = BytesTools.subBytes(bData, 2, len-2);  // 去掉前两个字节，剩下报头+报文

			if (tradeHead.TransCode.equals("98") || tradeHead.TransCode.equals("99")) {
				// 区域、地区查询的报文不加密
			} else {
				tmp = bf.decryptBytes(tmp);
			}
			tradeHead.unpack(tmp, 0, null);
			int nLen = Integer.valueOf(tradeHead.PackLen);
			
			byte [] bBody = BytesTools.subBytes(tmp, TRADE_HEAD_LEN, nLen);
	
			TradeResultBodyPackBase tradeResultBodyPackBase = new TradeResultBodyPackBase();
			tradeResultBodyPackBase.unpack(bBody, 0, null);
			tocbl.receiveData(tradeHead, tradeResultBodyPackBase);
		}catch(RuntimeException ex){
			ex.printStackTrace();
			this.errorReport("当前网络连接异常，请重新登陆交易重试！");
		}
	}
	
	@Override
	public void timeOut(){
		hasDoAutoRun = false;
		isHandleCancel = false;
		tocbl.timeOut();	
	
	}
	
	@Override
	public void cancel(){
		hasDoAutoRun = false;
		isHandleCancel = false;
		tocbl.cancel();
	}
	
	@Override
	public void error(){
		hasDoAutoRun = false;
		isHandleCancel = false;
	}

	/**
	 * 打包发送数据体
	 * @param sCode 接口交易代码
	 * @param sBody 报文体
	 * @param nRecCount 当前页
	 * @param nPageSize 每页显示数量
	 * @return 待发送的数据
	 */
	private byte[] GetSendData(String sCode, String sBody, int nRecCount, 
					   			int nPageSize)
	 {
		tradeHead.TransCode = sCode;
		tradeHead.setPecCount(nRecCount, nPageSize);
		tradeHead.PackLen = StringTools.intToString(sBody.getBytes().length, 4);
		byte [] bSend = tradeHead.pack();
		bSend = BytesTools.appendBytes(bSend, sBody.getBytes());
		
		if (sCode.equals("98") || sCode.equals("99")) {
			bSend = BytesTools.appendBytes("||".getBytes(), bSend);
			
		} else {
			bSend = bf.encrypt(bSend);
			bSend = BytesTools.appendBytes("||".getBytes(), bSend);
		}
		return bSend;
	}
	
	private void SendDencryptData(byte [] bSend , TradeOperCallBackListener tl){
		// 使用前要设置回空
		NetEngine.getInstance().setNetEngineItem(null);
		
		tocbl = tl;
		useKey = false;
		NetEngineItem item = new NetEngineItem(this, m_strUrl, bSend, false);
		NetEngine.getInstance().setWapGateway(false);
		NetEngine.getInstance().setNetEngineItem(item);
	}
	
	/**
	 * 向服务器发送请求
	 * @param bSend
	 * @param tl
	 */
	private void SendData(byte [] bSend , TradeOperCallBackListener tl){
		// 使用前要设置回空
		NetEngine.getInstance().setNetEngineItem(null);
		
		tocbl = tl;
		NetEngineItem item = new NetEngineItem(this, m_strUrl, bSend, false);
		NetEngine.getInstance().setWapGateway(false);
		NetEngine.getInstance().setNetEngineItem(item);
	}
	
	private void SendData(byte [] bSend , TradeOperCallBackListener tl , boolean ifAuto){
		// 使用前要设置回空
		NetEngine.getInstance().setNetEngineItem(null);
		
		tocbl = tl;
		NetEngineItem item = new NetEngineItem(this, m_strUrl, bSend, ifAuto);
		NetEngine.getInstance().setWapGateway(false);
		NetEngine.getInstance().setNetEngineItem(item);
	}
	
	public synchronized void cancelNet(){
		isHandleCancel = false;
		hasDoAutoRun = false;
		NetEngine.getInstance().setNetEngineItem();		
	}
	
	public void setAutoRefreshTime(int time) {

		NetEngine.getInstance().setAutoRefreshTime(time);
	}

	public int getCurTradeOperType(){
		return curRequest;
	}
	
	/**
	 * 令牌登录记录
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sStartTime
	 * @param sEndTime
	 * @param nCurPage
	 * @param nPageSize
	 * @param tl
	 */
	public void AskTokenLoggerRequest(int nExchangePlaceCode, String sUser, String sPass,
			 String sStartTime, String sEndTime, int nCurPage, int nPageSize, TradeOperCallBackListener tl)
	{
		curRequest = ASK_TOKEN_LOGGER_REQUEST;
		
		String sBody  = nExchangePlaceCode + "\0"
						+ sUser + "\0"
						+ sPass + "\0"
						+ "" + "\0"
						+ sStartTime + "\0"
						+ sEndTime + "\0"
						+ "" + "\0"
						+ "\u0001";		

		
		byte [] bSend = GetSendData("79",
				sBody, nCurPage, nPageSize);
		SendData(bSend , tl);
	}
	
	/**
	 * 令牌状态同步
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sTokenNo1 同步数字1
	 * @param sTokenNo2 同步数字2
	 * @param sTokenNo 产品序列号
	 * @param tl
	 */
	public void AskTokenStateSync(int nExchangePlaceCode, String sUser, String sPass,
			 String sTokenNo1, String sTokenNo2, String sTokenNo, TradeOperCallBackListener tl)
	{
		curRequest = ASK_TOKEN_TIME_SYNC;
		
		String sBody  = nExchangePlaceCode + "\0"
						+ sUser + "\0"
						+ sPass + "\0"
						+ sTokenNo1 + "\0"
						+ sTokenNo2 + "\0"
						+ sTokenNo + "" + "\0"
						+ "\u0001";		

		
		byte [] bSend = GetSendData("78",
							sBody, 0, 0);
		SendData(bSend , tl);
	}
	
	/**
	 * 令牌状态变更
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sTokenNo 产品序列号
	 * @param state 变更状态
	 * @param tl
	 */
	public void AskTokenStateChange(int nExchangePlaceCode, String sUser, String sPass,
			 String sTokenNo, int state, TradeOperCallBackListener tl)
	{
		curRequest = ASK_TOKEN_STATE_CHANGE;
		
		String sBody  = nExchangePlaceCode + "\0"
						+ sUser + "\0"
						+ sPass + "\0"
						+ sTokenNo + "\0"
						+ state + "\0"
						+ "\u0001";		

		
		byte [] bSend = GetSendData("77",
							sBody, 0, 0);
		SendData(bSend , tl);
	}
	
	/**
	 * 令牌状态获取
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param nGetStateID 获取状态标识
	 * @param nCurPage
	 * @param nPageSize
	 * @param tl
	 */
	public void AskTokenState(int nExchangePlaceCode, String sUser, String sPass,
			int nGetStateID, int nCurPage, int nPageSize, TradeOperCallBackListener tl)
	{
		curRequest = ASK_TOKEN_STATE_REQUEST;
		
		String sBody  = nExchangePlaceCode + "\0"
						+ sUser + "\0"
						+ sPass + "\0"
						+ nGetStateID + "\0"
						+ "\u0001";		

		
		byte [] bSend = GetSendData("76",
							sBody, nCurPage, nPageSize);
		SendData(bSend , tl);
	}
	
	/**
	 * 区域查询接口
	 */
	public void AskAreaID(TradeOperCallBackListener tl){
		curRequest = ASK_AREAID;
		String sBody = "000" + "\0" + "\u0001";
		byte [] bSend = GetSendData("98", sBody, 0, 0);
		SendDencryptData(bSend, tl); 
	}
	
	/**
	 * 地区查询接口
	 */
	public void AskDivisionID(String area, TradeOperCallBackListener tl){
		curRequest = ASK_DIVISIONID;
		String sBody = area + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("99", sBody, 0, 0);
		SendDencryptData(bSend, tl);
	}
	
	/**
	 * 获取图形验证码
	 * @param type
	 * @param codeLength
	 * @param style
	 * @param tl
	 */
	public void AskAuthCode(String type, String codeLength, String style,
			TradeOperCallBackListener tl) {
		curRequest = ASK_GETAUTHCODE;
		String sBody = type + "" + "\0" + codeLength + "" + "\0" + style
				+ "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("39", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	/**
	 * 登录
	 * 
	 * @param nExchangePlaceCode
	 *            交易所代码
	 * @param sUser
	 *            用户名
	 * @param sPass
	 *            交易密码
	 * @param loginType            
	 * @param sAuthCode
	 *            图形验证码
	 * @param nEntranceTag
	 * @param tl
	 */
	public void AskLogin(int nExchangePlaceCode, String sUser, String sPass,
			String loginType, String sAuthCode, int nEntranceTag, TradeOperCallBackListener tl) {
		curRequest = ASK_LOGIN;
		// 客户端版本：应用名称_平台名称_设备名称_客户端版本号_编号
		String clientVersion = "aj_android_aj01_1.0.0.1_001";
		String sBody = nExchangePlaceCode + "" + "\0" + sUser + "" + "\0"
				+ sPass + "" + "\0" + loginType + "" + "\0" + sAuthCode + ""
				+ "\0" + nEntranceTag + "" + "\0" + "" + "\0" + "" + "\0"
				+ clientVersion + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("07", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 委托对账单查询
	 * 
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sStartDate
	 * @param sEndDate
	 * @param nRecCount
	 * @param nPageSize
	 * @param tl
	 */
	public void AskTrust(int nExchangePlaceCode, String sUser, String sPass,
			String sStartDate, String sEndDate, int nRecCount, int nPageSize, TradeOperCallBackListener tl) 
	{
		curRequest = ASK_TRUST;
		String sBody = nExchangePlaceCode + "" + "\0" + sUser + "" + "\0"
				+ sPass + "" + "\0" + "" + "\0" + sStartDate + "" + "\0"
				+ sEndDate + "" + "\0" + "" + "\0" + "\u0001";

		byte [] bSend = GetSendData("05", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 交割单
	 * 
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sStartDate
	 * @param sEndDate
	 * @param sCheckType
	 * @param nRecCount
	 * @param nPageSize
	 * @param tl
	 */
	public void AskTurnover(int nExchangePlaceCode, String sUser, String sPass,
			String sStartDate, String sEndDate, String sCheckType, int nRecCount,
			int nPageSize, TradeOperCallBackListener tl)
	{
		curRequest = ASK_TURNOVER;
		String sBody = nExchangePlaceCode + "" + "\0" + sUser + "" + "\0"
				+ sPass + "" + "\0" + "" + "\0" + sStartDate + "" + "\0"
				+ sEndDate + "" + "\0" + "" + "\0" + sCheckType + "" + "\0"
				+ "\u0001";
		byte [] bSend = GetSendData("06", sBody,
				nRecCount, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 资金状况
	 * 
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param tl
	 */
	public void AskFund(int nExchangePlaceCode, String sUser, String sPass, TradeOperCallBackListener tl) {
		curRequest = ASK_FUND;
		String sBody = nExchangePlaceCode + "" + "\0" + sUser + "" + "\0"
				+ sPass + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("20", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 资金流水
	 * 
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sStartDate
	 * @param sEndDate
	 * @param nQueryType
	 * @param nRecCount
	 * @param nPageSize
	 * @param tl
	 */
	public void AskFundFlowing(int nExchangePlaceCode, String sUser,
			String sPass, String sStartDate, String sEndDate, int nQueryType,
			int nRecCount, int nPageSize, TradeOperCallBackListener tl) {
		curRequest = ASK_FUNDFLOWING;
		String sBody = nExchangePlaceCode + "" + "\0" + sUser + "" + "\0"
				+ sPass + "" + "\0" + sStartDate + "" + "\0" + sEndDate + ""
				+ "\0" + nQueryType + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("11", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 配售信息
	 * 
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sStartDate
	 * @param sEndDate
	 * @param nRecCount
	 * @param nPageSize
	 * @param tl
	 */
	public void AskAllocation(int nExchangePlaceCode, String sUser,
			String sPass, String sStartDate, String sEndDate, int nRecCount,
			int nPageSize, TradeOperCallBackListener tl) {
		curRequest = ASK_ALLOCATION;
		String sBody = nExchangePlaceCode + "" + "\0" + sUser + "" + "\0"
				+ sPass + "" + "\0" + sStartDate + "" + "\0" + sEndDate + ""
				+ "\0" + "\u0001";
		byte [] bSend = GetSendData("09", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}

	
	public static final int ASK_NEW_STOCK_ALLOCATION_INFO		= ASK_KEY + 80;		//新股配号
	
	/**
	 * 新股申购配号信息
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param nRecCount
	 * @param nPageSize
	 * @param tl
	 */
	public void AskNewStockAllocation(int nExchangePlaceCode, String sUser, String sPass, int nRecCount,
			int nPageSize,TradeOperCallBackListener tl){
		curRequest = ASK_NEW_STOCK_ALLOCATION_INFO;
		String sBody = nExchangePlaceCode + "" + "\0"  + sUser + "" + "\0"
		+ sPass + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("23", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}
	
	
	
	public static final int ASK_STOCK_HOLDER		= ASK_KEY + 89;			//获取股东卡号
	
	public void AskStockHolder(int nExchangePlaceCode, String sUser, String sPass,int nRecCount,
			int nPageSize, TradeOperCallBackListener tl){
		curRequest = ASK_STOCK_HOLDER;
		String sBody = nExchangePlaceCode + "" + "\0"  + sUser + "" + "\0"
							+ sPass + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("24", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}
	
	/**
	 * 修改密码
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sNewPass
	 * @param tl
	 */
	public void AskChangePass(int nExchangePlaceCode, String sUser,
			String sPass, String sNewPass, TradeOperCallBackListener tl) {
		curRequest = ASK_CHANGEPASS;
		String sBody = nExchangePlaceCode + "" + "\0" + sUser + "" + "\0"
				+ sPass + "" + "\0" + sNewPass + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("08", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 查询个人资料
	 * 
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param tl
	 */
	public void AskUserInfo(int nExchangePlaceCode, String sUser, String sPass, TradeOperCallBackListener tl) {
		curRequest = ASKS_USERINFO;
		String sBody = nExchangePlaceCode + "" + "\0" + sUser + "" + "\0"
				+ sPass + "" + "\0" + "" + "\0" + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("34", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 修改个人资料
	 * 
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param name
	 * @param fixphone
	 * @param mobilephone
	 * @param address
	 * @param zip
	 * @param email
	 * @param tl
	 */
	public void AskChangeUserInfo(int nExchangePlaceCode, String sUser,
			String sPass, String name, String fixphone, String mobilephone,
			String address, String zip, String email, TradeOperCallBackListener tl) {
		curRequest = ASK_CJHANGEUSERINFO;
		String sBody = nExchangePlaceCode + "" + "\0" + sUser + "" + "\0"
				+ sPass + "" + "\0" + name + "" + "\0" + fixphone + "" + "\0"
				+ mobilephone + "" + "\0" + address + "" + "\0" + zip + "\0"
				+ email + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("35", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 获取持仓列表
	 * 
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sCode
	 *            证券代码
	 * @param sRequestType
	 * @param nRecCount
	 * @param nPageSize
	 * @param tl
	 */
	public void AskHaveStock(int nExchangePlaceCode, String sUser,
			String sPass, String sCode, String sRequestType, int nRecCount,
			int nPageSize, TradeOperCallBackListener tl) 
	{
		curRequest = ASK_HAVESTOCK;
		String sBody = nExchangePlaceCode + "" + "\0"
				+ sUser + "" + "\0" + sPass + "" + "\0" + "" + "\0" + "\u0001";

		byte [] bSend = GetSendData("03", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);

	}

	/**
	 * 查询可撤单
	 * @param nExchangePlaceCode 交易代码
	 * @param sUser
	 * @param sPass
	 * @param nRecCount
	 * @param nPageSize
	 * @param tl
	 */
	public void AskTrustCancelQuery(int nExchangePlaceCode, String sUser,
			String sPass, int nRecCount, int nPageSize, TradeOperCallBackListener tl)
	{
		curRequest = ASK_TRUSTCANCELQUERY;
		String sBody = nExchangePlaceCode + "" + "\0"
				+ sUser + "" + "\0" + sPass + "" + "\0"
				+ "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("21", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 委托撤单
	 * 
	 * @param nExchangePlaceCode
	 * @param sStkHolderCode
	 * @param sPass
	 * @param sOrderID
	 * @param tl
	 */
	public void AskTrustCancel(int nExchangePlaceCode, String sStkHolderCode, String sPass,
			String sOrderID, TradeOperCallBackListener tl)
	{
		curRequest = ASK_TRUSTCANCEL;
		String sBody = nExchangePlaceCode + "" + "\0"
				+ sStkHolderCode + "" + "\0" + sPass + "" + "\0"
				+ sOrderID + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("02", sBody, 0, 0);

		SendData(bSend, tl);
	}
	
	/**
	 * 委托全部撤单
	 * @param nExchangePlaceCode 交易所
	 * @param sStkHolderCode 股东代码
	 * @param sPass        交易密码
	 * @param tl
	 */
	public void AskTrustCancelAll(int nExchangePlaceCode, String sStkHolderCode, String sPass, TradeOperCallBackListener tl)
	{
		curRequest = ASK_TRUSTCANCELALL;
		String sBody = nExchangePlaceCode + "" + "\0"
				+ sStkHolderCode + "" + "\0" + sPass + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("19", sBody, 0, 0);
		SendData(bSend, tl);
	}

	private boolean hasDoAutoRun 	= 	false;
	
	/**
	 * 买入可买数量，在自动刷新时段内每15秒重复请求
	 * 
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sCode
	 * @param sHoldID
	 * @param sPrice
	 * @param sSide
	 * @param sOrderType
	 * @param ifAuto
	 * @param tl
	 */
	public void AskBuyNum(int nExchangePlaceCode, String sUser, String sPass,
			String sCode, String sHoldID, String sPrice, String sSide, String sOrderType ,boolean ifAuto,
			TradeOperCallBackListener tl) {
		curRequest = ASK_BUYNUM;
		String sBody = nExchangePlaceCode + "" + "\0" + sUser + "" + "\0"
				+ sPass + "" + "\0" + sCode + "" + "\0" + sHoldID + "" + "\0"
				+ sPrice + "" + "\0" +  sSide +"" + "\0" + sOrderType +"" + "\0" + "\u0001";
		byte [] bSend = GetSendData("31", sBody, 0, 0);
		if(isAutoUpdateTime() && ifAuto){
			tempBody = sBody;
			tempCode = "31";
			if(hasDoAutoRun == false){
				tocbl = tl;
				hasDoAutoRun = true;
				new Thread(){
					public void run() {
						while(hasDoAutoRun && isAutoUpdateTime()){
							synchronized (TradeOper.this) {
								if (!hasDoAutoRun)
									break;
								byte [] bSend = GetSendData(tempCode, tempBody, 0, 0);
								SendData(bSend, tocbl);
							}
							try {
								Thread.sleep(15 * 1000);
							} catch (InterruptedException e) {}
						}
					};
				}.start();
			}else
				SendData(bSend, tl);
		}else
			SendData(bSend, tl);
	}
	
	public void AskBuyNum(int nExchangePlaceCode, String sUser, String sPass,
			String sCode, TradeOperCallBackListener tl){
		AskBuyNum(nExchangePlaceCode , sUser , sPass , sCode ,"" ,
				"" , "" , "", true ,tl);
	}

	public void AskBuyNum(int nExchangePlaceCode, String sUser, String sPass,
			String sCode,boolean ifAuto , TradeOperCallBackListener tl)
	{
		AskBuyNum(nExchangePlaceCode, sUser, sPass,
				sCode,"","","","",ifAuto,tl);
	}
	
	/**
	 * 卖出可卖数量，在自动刷新时段内每15秒重复请求
	 * 
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sCode
	 * @param sHoldID
	 * @param sPrice
	 * @param sSide
	 * @param sOrderType
	 * @param autoFresh
	 * @param tl
	 */
	public void AskSalNum(int nExchangePlaceCode, String sUser, String sPass,
			String sCode, String sHoldID, String sPrice, String sSide, String sOrderType, boolean autoFresh,
			TradeOperCallBackListener tl) 
	{
		curRequest = ASK_SALNUM;
		String sBody = nExchangePlaceCode + "" + "\0" + sUser + "" + "\0"
				+ sPass + "" + "\0" + sCode + "" + "\0" + sHoldID + "" + "\0"
				+ sPrice + "" + "\0" +  sSide +"" + "\0" + sOrderType +"" + "\0" + "\u0001";
		byte [] bSend = GetSendData("32", sBody, 0, 0);
		if(isAutoUpdateTime() && autoFresh){
			tempBody = sBody;
			tempCode = "32";
			if(hasDoAutoRun == false){
				tocbl = tl;
				hasDoAutoRun = true;
				new Thread(){
					public void run() {
						while(hasDoAutoRun && isAutoUpdateTime()){
							synchronized (TradeOper.this) {
								if (!hasDoAutoRun)
									break;
								byte [] bSend = GetSendData(tempCode, tempBody, 0, 0);
								SendData(bSend, tocbl);
							}
							try {
								Thread.sleep(15 * 1000);
							} catch (InterruptedException e) {}
						}
					};
				}.start();
			}else
				SendData(bSend, tl);
		}else
			SendData(bSend, tl);
	}

	public void AskSalNum(int nExchangePlaceCode, String sUser, String sPass,
			String sCode, TradeOperCallBackListener tl){
		AskSalNum(nExchangePlaceCode , sUser, sPass,
				sCode, "", "", "", "", true, tl);
	}
	

	public void AskSalNum(int nExchangePlaceCode, String sUser, String sPass,
			String sCode, TradeOperCallBackListener tl ,boolean autoFresh){
		AskSalNum(nExchangePlaceCode , sUser, sPass,
				sCode, "", "", "", "", autoFresh, tl);
	}
	
	/**
	 * 下单函数
	 * 
	 * @param nExchangePlaceCode
	 * @param sStkHolderCode
	 * @param sPass
	 * @param sCode
	 * @param sSide
	 * @param sOrderQty
	 * @param sOrderPrice
	 * @param sTradeType
	 * @param sSeatSN
	 * @param sAppointSN
	 * @param tl
	 */
	public void AskBuySal(int nExchangePlaceCode, String sStkHolderCode, String sPass,
							   String sCode, String sSide, String sOrderQty, String sOrderPrice,
							   String sTradeType, String sSeatSN, String sAppointSN, TradeOperCallBackListener tl)
	{
		curRequest = ASK_BUYSAL;
		String sBody = nExchangePlaceCode + "" + "\0"
				+ sStkHolderCode + "" + "\0" + sPass + "" + "\0"
				+ sCode + "" + "\0" + sSide + "" + "\0" + sOrderQty + "" + "\0"
				+ sOrderPrice + "" + "\0" + sTradeType + "" + "\0"
				+ sSeatSN + "" + "\0" + sAppointSN + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("01", sBody, 0, 0);
		SendData(bSend, tl);
	}

	
	/**
	 * 基金账户查询
	 * @param ExchangePlaceCode
	 * @param AccountNo
	 * @param Password
	 * @param tl
	 */
	public void AskFundAccount(int ExchangePlaceCode, String AccountNo, String Password, TradeOperCallBackListener tl)
	{
		String sBody = ExchangePlaceCode + "" + "\0" +  AccountNo+ "" + "\0" + Password+ "" + "\0"+ "\u0001";
		curRequest = Ask_FUNDACCOUNT;
		byte [] bSend = GetSendData("49", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	public static final int ASK_REFRESH_BANKINFO	 	= ASK_KEY + 66;	//更新银行或者余额信息
	
	/**
	 * 更新银行或者余额信息
	 * @param ExchangePlaceCode
	 * @param AccountNo
	 * @param Password
	 * @param tl
	 */
	public void askRefreshBankInfo(int ExchangePlaceCode, String AccountNo, String Password , TradeOperCallBackListener tl){
		String sBody = ExchangePlaceCode + "" + "\0" +  AccountNo+ "" + "\0" + Password+ "" + "\0"+ "\u0001";
		curRequest = ASK_REFRESH_BANKINFO;
		byte [] bSend = GetSendData("49", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	/**
	 * 银行账户查询
	 * 
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param tl
	 */
	public void AskBank(int nExchangePlaceCode, String sUser, String sPass, TradeOperCallBackListener tl) {
		curRequest = ASK_BANK;
		String sBody = nExchangePlaceCode + "" + "\0" + sUser + "" + "\0"
				+ sPass + "" + "\0" + "" + "\0" + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("12", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 银证转账
	 * 
	 * @param nExchangePlaceCode
	 * @param sAccountNo
	 * @param sPass
	 * @param sBankNo
	 * @param sBankAccount
	 * @param nTransformType
	 * @param sBankPasswd
	 * @param sOccurBalance
	 * @param nCurrencyType
	 * @param tl
	 */
	public void AskBank2Bank(int nExchangePlaceCode, String sAccountNo,
			String sPass, String sBankNo, String sBankAccount,
			int nTransformType, String sBankPasswd, String sOccurBalance,
			int nCurrencyType, TradeOperCallBackListener tl) {
		curRequest = ASK_BANK2BANK;
		String sBody = nExchangePlaceCode + "" + "\0" + sAccountNo + "" + "\0"
				+ sPass + "" + "\0" + sBankNo + "" + "\0" + sBankAccount + ""
				+ "\0" + nTransformType + "" + "\0" + sBankPasswd + "" + "\0"
				+ sOccurBalance + "" + "\0" + nCurrencyType + "" + "\0" + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("13", sBody, 0, 0);
		SendData(bSend, tl);
	}

	public static final int ASK_BANK_BANLANCE				= ASK_KEY + 68;		//查询银行余额
	/**
	 * 查询银行余额
	 * @param nExchangePlaceCode
	 * @param sAccountNo
	 * @param sPass
	 * @param sBankNo
	 * @param sBankPasswd
	 * @param sBankAccount
	 * @param nCurrencyType
	 * @param type
	 * @param tl
	 */
	public void AskBankBalance(int nExchangePlaceCode, String sAccountNo,
			String sPass, String sBankNo, String sBankPasswd, String sBankAccount,String nCurrencyType, int type, TradeOperCallBackListener tl)
	{
		curRequest = ASK_BANK_BANLANCE;
		String sBody = nExchangePlaceCode + "" + "\0" + sAccountNo + "" + "\0"
		+ sPass + "" + "\0" + sBankNo + "" + "\0" + sBankPasswd + "" +"\0"
		+ sBankAccount + "" + "\0" + nCurrencyType + "" + "\0" + type+"" +"\0" + "\u0001";
		byte [] bSend = GetSendData("14", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	public static final int ASK_CHANGE_OTHER_PASSWORD		= ASK_KEY + 67; //修改非交易密码
	/**
	 * 修改非交易密码
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sNewPass
	 * @param type  密码类型
	 * @param tl
	 */
	public void AskChangeOtherPassWord(int nExchangePlaceCode, String sUser,
			String sPass, String sNewPass, int type, TradeOperCallBackListener tl){
		curRequest = ASK_CHANGE_OTHER_PASSWORD;
		String sBody = nExchangePlaceCode + "" + "\0" + sUser + "" + "\0"
				+ sPass + "" + "\0" + sNewPass + "" + "\0" + type + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("15", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	/**
	 * 银行流水
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sBankNo 银行
	 * @param sBankAccount 银行账号
	 * @param sMoneyType  币种
	 * @param nCurPage
	 * @param nPageSize
	 * @param tl
	 */
	public void AskBankFlowing(int nExchangePlaceCode, String sUser,
			String sPass, String sBankNo, String sBankAccount,String sMoneyType, int nCurPage,
			int nPageSize, TradeOperCallBackListener tl) {
		curRequest = ASK_BANKFLOWING;
		String sBody = nExchangePlaceCode + "" + "\0" + sUser + "" + "\0"
				+ sPass + "" + "\0" + sBankNo + "" + "\0" + sBankAccount + ""
				+ "\0" + sMoneyType + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("33", sBody, nCurPage, nPageSize);
		SendData(bSend, tl);
	}

	
	/**
	 * 获取委托权限
	 * @param nExchangePlaceCode 交易代码
	 * @param sUser accountNo
	 * @param sPass
	 * @param tl
	 */
	public void AskOrderAllow(int nExchangePlaceCode, String sUser,
			String sPass, TradeOperCallBackListener tl)
	{
		curRequest = ASK_ORDERALLOW;
		String sBody = nExchangePlaceCode + "" + "\0"
				+ sUser + "" + "\0" + sPass + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("38", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	
	public static final int ASK_FUNDCOMPANYREQUEST					= ASK_KEY + 18;	//基金公司代码
	
	/**
	 * 基金公司代码
	 * @param nExchangePlaceCode 交易代码
	 * @param sUser accountNo
	 * @param sPass
	 * @param nType     基金标记
	 * @param pageIndex  当前页
	 * @param nPageSize  分页大小
	 * @param tl
	 */
	public void AskFundCompanyRequest(int nExchangePlaceCode, String sUser,
			String sPass ,int nType ,int pageIndex ,int nPageSize, TradeOperCallBackListener tl)
	{
		curRequest = ASK_FUNDCOMPANYREQUEST;
		
		String sBody = nExchangePlaceCode + "" + "\0"
		+ sUser + "" + "\0" + sPass + "" + "\0"+ nType + ""  + "\0" + "\u0001";
		
		byte [] bSend = GetSendData("41", sBody, pageIndex, nPageSize);
		SendData(bSend, tl);
	}
	
	
	public static final int ASK_FUNDPRODUCTSREQUEST					= ASK_KEY + 19;	//基金产品资料查询
	
	/**
	 * 基金产品资料查询
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sFundCompanyID  基金公司
	 * @param nFundStae   基金状态
	 * @param sFundChangeId  基金变更ID
	 * @param page
	 * @param nPageSize
	 * @param tl
	 */
	public void AskFundProductsRequest(int nExchangePlaceCode, String sUser,
			String sPass,String sFundCompanyID ,int nFundStae ,String sFundChangeId ,
			int page ,int nPageSize ,
			TradeOperCallBackListener tl )
	{
		curRequest = ASK_FUNDPRODUCTSREQUEST;
		
		String sBody = nExchangePlaceCode + "" + "\0"
		+ sUser + "" + "\0" + sPass + "" + "\0"
		+ sFundCompanyID + "" + "\0"
		+ nFundStae + "" + "\0"
		+ sFundChangeId + "" + "\0" + "\u0001";
		
		byte [] bSend = GetSendData("42", sBody, page, nPageSize);
		SendData(bSend, tl);
	}
	
	
	public static final int ASK_FUNDORDER		= ASK_KEY + 20;	//基金申购、认购、赎回\普通定投\净值定投	
	/**   
	 * 基金申购、认购、赎回\普通定投\净值定投
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sSide				业务代码
	 * @param sFundCompanyID	 基金公司代码
	 * @param sFundID			 基金代码
	 * @param sDstFundID		 目标基金代码
	 * @param sOrderQty			 委托数量/委托金额
	 * @param sBigAmounType		 支付方式
	 * @param sIgnoreRisk		 忽略风险标志
	 * @param sAgentOpenAccount	 网点代码
	 * @param IdNo				 证件号
	 * @param tl
	 */
	public void AskFundOrder(int nExchangePlaceCode, String sUser,
			String sPass , String sSide,String sFundCompanyID ,
			String sFundID, String sDstFundID,String sOrderQty,
			String sBigAmounType ,String sIgnoreRisk ,
			String sAgentOpenAccount ,String IdNo,
			TradeOperCallBackListener tl) 
	{
		curRequest = ASK_FUNDORDER;
		sDstFundID = null == sDstFundID ? "" : sDstFundID;
		sBigAmounType = null == sBigAmounType ? "" : sBigAmounType;
		
		String sBody = nExchangePlaceCode + "" + "\0"
						+ sUser + "" + "\0"
						+ sPass + "" + "\0"
						+ sSide + "" + "\0"
						+ sFundCompanyID + "" + "\0" +
						sFundID + "" + "\0" +
						sDstFundID + "" + "\0" +
						sOrderQty + "" + "\0" +
						sBigAmounType + "" + "\0" +
						sIgnoreRisk + "" + "\0" +
						sAgentOpenAccount + "" + "\0" + 
						IdNo + "" + "\0" + "\u0001";
		
		byte [] bSend = GetSendData("43", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	
	public static final int ASK_FUNDCANCEL			= ASK_KEY + 21;			//基金撤单	
	/**   
	 * 基金撤单
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sFundCompanyID  基金公司代码
	 * @param sFundID		  基金代码
	 * @param sOrderID		  委托订单号
	 * @param tl
	 */
	public void AskFundCancel(int nExchangePlaceCode, String sUser,
			String sPass,String sFundCompanyID ,String sFundID ,String sOrderID ,
			TradeOperCallBackListener tl)
	{
		curRequest = ASK_FUNDCANCEL;
		
		String sBody = nExchangePlaceCode + "" + "\0"
						+ sUser + "" + "\0"
						+ sPass + "" + "\0"
						+ sFundCompanyID + "" + "\0"
						+ sFundID + "" + "\0"
						+ sOrderID + "" + "\0" + "\u0001";
		
		byte [] bSend = GetSendData("44", sBody, 0, 0);
		SendData(bSend, tl);	
	}

	
	public static final int ASK_FUNDREQUST				= ASK_KEY + 22;			//基金资料查询	
	/**
	 * 基金资料查询
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sFundCompanyID
	 * @param sFundID
	 * @param curPage
	 * @param nPageSize
	 * @param tl
	 */
	public void AskFundRequest(int nExchangePlaceCode, String sUser,
							   String sPass,String sFundCompanyID ,String sFundID ,
								int curPage ,int nPageSize, TradeOperCallBackListener tl)
		{
		curRequest = ASK_FUNDREQUST;
		sFundCompanyID = null == sFundCompanyID ? "" : sFundCompanyID;
		sFundID = null == sFundID ? "" : sFundID;
		
		String sBody = nExchangePlaceCode + "" + "\0"
						+ sUser + "" + "\0"
						+ sPass + "" + "\0"
						+ sFundCompanyID + "" + "\0"
						+ sFundID + "" + "\0" + "\u0001";
		
		byte [] bSend = GetSendData("45", sBody, curPage, nPageSize);
		SendData(bSend, tl);	
	}
	
	
	public static final int ASK_FUNDORDERREQUEST			= ASK_KEY + 23; //基金委托查询
	/**   
	 * 基金委托查询
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param nCancelTag
	 * @param sStartDate
	 * @param sEndDate
	 * @param sFundCompanyID
	 * @param sFundID
	 * @param curPage
	 * @param nPageSize
	 * @param tl
	 */
	public void AskFundOrderRequest(int nExchangePlaceCode,String sUser,
			String sPass,int nCancelTag,String sStartDate , String sEndDate,
			String sFundCompanyID,String sFundID,int curPage,
			int nPageSize, TradeOperCallBackListener tl)
	{
		curRequest = ASK_FUNDORDERREQUEST;
		sStartDate = null == sStartDate ? "" : sStartDate;
		sEndDate = null == sEndDate ? "" : sEndDate;
		
		String sBody = nExchangePlaceCode + "" + "\0"
						+ sUser + "" + "\0"
						+ sPass + "" + "\0"
						+ nCancelTag + "" + "\0"
						+ sStartDate + "" + "\0" +
						sEndDate + "" + "\0" +
						"\u0001";
		
		byte [] bSend = GetSendData("46", sBody, curPage, nPageSize);
		SendData(bSend, tl);
	}
	
	public static final int ASK_FUNDSTRIKEREQUEST			= ASK_KEY + 24; //基金成交查询
	/**
	 * 基金成交查询
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sStartDate   开始时间
	 * @param sEndDate     结束时间
	 * @param sFundCompanyID 基金公司代码
	 * @param sFundID        基金代码
	 * @param curPage
	 * @param nPageSize
	 * @param tl
	 */
	public void AskFundStrikeRequest(int nExchangePlaceCode,String sUser,
			String sPass,String sStartDate , String sEndDate,
			String sFundCompanyID,String sFundID,int curPage,
			int nPageSize, TradeOperCallBackListener tl)
	{
		curRequest = ASK_FUNDSTRIKEREQUEST;
		sStartDate = null == sStartDate ? "" : sStartDate;
		sEndDate = null == sEndDate ? "" : sEndDate;
		sFundCompanyID = null == sFundCompanyID ? "" : sFundCompanyID;
		sFundID = null == sFundID ? "" : sFundID;
		
		String sBody = nExchangePlaceCode + "" + "\0"
						+ sUser + "" + "\0"
						+ sPass + "" + "\0"
						+ sStartDate + "" + "\0"
						+ sEndDate + "" + "\0" +
						sFundCompanyID + "" + "\0" +
						sFundID + "" + "\0" + "\u0001";
		
		byte [] bSend = GetSendData("47", sBody, curPage, nPageSize);
		SendData(bSend, tl);
	}
	
	public static final int ASK_FUNDDIVIDENMETHOD				= ASK_KEY + 25; //基金分红方式设置
	/** 
	 * 基金分红方式设置
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sFundCompanyID  基金公司代码
	 * @param sFundID         基金代码
	 * @param nDividenMethod  分红方式
	 * @param tl
	 */
	public void AskFundDividenMethod(int nExchangePlaceCode,String sUser,
			String sPass,String sFundCompanyID ,String sFundID ,
			int nDividenMethod,TradeOperCallBackListener tl)
	{
		curRequest = ASK_FUNDDIVIDENMETHOD;
		
		String sBody = nExchangePlaceCode + "" + "\0"
				+ sUser + "" + "\0"
				+ sPass + "" + "\0"
				+ sFundCompanyID + "" + "\0"
				+ sFundID + "" + "\0" +
				nDividenMethod + "" + "\0" + "\u0001";
		
		byte [] bSend = GetSendData("48", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	public static final int ASK_PURPOSE_QUOTE_REQUEST		= ASK_KEY + 41;		//指定证券行情查询
	
	/**
	 * 指定证券行情查询
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param page
	 * @param nPageSize
	 * @param tl
	 */
	public void AskPurposeQuoteRequest(int nExchangePlaceCode, String sUser,
			String sPass, int page ,int nPageSize, TradeOperCallBackListener tl){
		curRequest = ASK_PURPOSE_QUOTE_REQUEST;
		
		String sBody = nExchangePlaceCode + "" + "\0"
				+ sUser + "" + "\0"
				+ sPass + "" + "\0"
				+ "" + "\0" +
				"\u0001";
		
		byte [] bSend = GetSendData("18", sBody, page, nPageSize);
		SendData(bSend, tl);
	}
	
	
	public static final int ASK_MARGINACCOUNT			= ASK_KEY + 48;//融资融券帐户信息
	/**
	 * 获取信用账户类型
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param tl
	 */
	public void AskCreditAccountMethod(int nExchangePlaceCode, String sUser,
			String sPass, TradeOperCallBackListener tl)
	{
		String clientVersion = "aj_android_aj01_1.0.0.1_001";
		curRequest = ASK_MARGINACCOUNT;
		String sBody = nExchangePlaceCode + "" + "\0"
		+ sUser + "" + "\0"
		+ sPass + "" + "\0"
		+ "" + "\0" + "" + "\0" + clientVersion + "" + "\0" + "\u0001";
		
		byte [] bSend = GetSendData("67", sBody, 0, 0);
		SendData(bSend, tl);
	}

	public static final int ASK_MARGINORDER			= ASK_KEY + 50;//买入下单
	/**
	 * 信用账户买入证券下单
	 * @param nExchangePlaceCode
	 * @param sStkHolderCode
	 * @param sPass
	 * @param sCode
	 * @param sSide
	 * @param sOrderQty
	 * @param sOrderPrice
	 * @param sTradeType
	 * @param sContractNo
	 * @param sCurrencyType
	 * @param tl
	 */
	public void AskMarginOrder(int nExchangePlaceCode, String sStkHolderCode, String sPass,
			String sCode, String sSide, String sOrderQty, String sOrderPrice,
			String sTradeType, String sContractNo, String sCurrencyType, TradeOperCallBackListener tl)
	{
		curRequest = ASK_MARGINORDER;
		String sBody = nExchangePlaceCode + "" + "\0"
				+ sStkHolderCode + "" + "\0" + sPass + "" + "\0"
				+ sCode + "" + "\0" + sSide + "" + "\0" + sOrderQty + "" + "\0"
				+ sOrderPrice + "" + "\0" + sTradeType + "" + "\0"
				+ sContractNo+ "" + "\0" + sCurrencyType + "" + "\0" + "\u0001";
		byte [] bSend = GetSendData("61", sBody, 0, 0);
		SendData(bSend, tl);
	}

	public static final int ASK_MARGINCANCEL			= ASK_KEY + 49;//信用账户撤单
	/**
	 * 信用账户买入证券撤单
	 * @param nExchangePlaceCode
	 * @param sStkHolderCode
	 * @param sPass
	 * @param sOrderID
	 * @param tl
	 */
	public void AskMarginCancel(int nExchangePlaceCode, String sStkHolderCode, String sPass,
			String sOrderID, TradeOperCallBackListener tl)
	{
		curRequest = ASK_MARGINCANCEL;
		String sBody = nExchangePlaceCode + "" + "\0"
				+ sStkHolderCode + "" + "\0" + sPass + "" + "\0"
				+ sOrderID + "" + "\0" +  "\u0001";
		byte [] bSend = GetSendData("62", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	public static final int ASK_MARGINCONTRACTREQUEST		= ASK_KEY + 51;	//融资融券合同查询
	
	/**
	 * 融资融券合同查询
	 * @param sUser
	 * @param sPass
	 * @param sOrderType
	 * @param contractType
	 * @param pageCount 页数
	 * @param nPageSize  页数大小
	 * @param tl
	 */
	public void AskMarginContractRequest(String sUser,
			String sPass,String sOrderType ,String contractType, int pageCount ,int nPageSize ,TradeOperCallBackListener tl){
		AskMarginContractRequest(sUser , sPass, sOrderType, contractType,
				 "" , "", pageCount, nPageSize, tl);
	}
	
	public void AskMarginContractRequest(String sUser,
			String sPass,String sOrderType ,String contractType, String startTime ,String endTime ,int pageCount ,int nPageSize ,TradeOperCallBackListener tl)
	{
		curRequest = ASK_MARGINCONTRACTREQUEST;
		
		String sBody = 6 + "" + "\0"
				+ sUser + "" + "\0"
				+ sPass + "" + "\0"
				+ sOrderType + "" + "\0" +
				contractType + "" + "\0" +
				startTime + "" + "\0" +
				endTime + "" + "\0" +
				 "\u0001";
		
		byte [] bSend = GetSendData("63", sBody, pageCount, nPageSize);
		SendData(bSend, tl);
		
	}
	
	
	public static final int ASK_MARGINCAPITAL			= ASK_KEY + 52;
	/**
	 * 融资融券账户资金查询请求
	 * @param sUser
	 * @param sPass
	 * @param checkType 查询账户的可用资金类别
	 * @param tl
	 */
	public void AskMarginCapital(String sUser,
			String sPass,String checkType, TradeOperCallBackListener tl)
	{
		curRequest = ASK_MARGINCAPITAL;
		String sCurrencyType = "";
		
		String sBody = 6 + "" + "\0"
		+ sUser + "" + "\0"
		+ sPass + "" + "\0"
		+ sCurrencyType + "" + "\0" +
		checkType + "" + "\0" +
		 "\u0001";
		
		byte [] bSend = GetSendData("64", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	
	public static final int ASK_MARGINORDERREQUEST			= ASK_KEY + 53;
	/**
	 * 融资融券交易查询 
	 * @param sUser
	 * @param sPass
	 * @param sStartDate
	 * @param sEndDate
	 * @param nType
	 * @param nRecCount
	 * @param nPageSize
	 * @param tl
	 */
	public void AskMarginOrderRequest(String sUser,
			String sPass,String sStartDate , String sEndDate,
			int nType , int nRecCount,int nPageSize,TradeOperCallBackListener tl)
	{
		curRequest = ASK_MARGINORDERREQUEST;
		
		String sBody = 6 + "" + "\0"
		+ sUser + "" + "\0"
		+ sPass + "" + "\0"
		+ "" + "\0" +
		sStartDate + "" + "\0" +
		sEndDate + "" + "\0" +
		nType + "" + "\0" +
		 "\u0001";
		
		byte [] bSend = GetSendData("65", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}
	
	
	public static final int ASK_MARGINCANCELORDERREQUEST		= ASK_KEY + 59;
	/**
	 * 融资融券撤单查询请求
	 * @param sUser
	 * @param sPass
	 * @param nRecCount
	 * @param nPageSize
	 * @param tl
	 */
	public void AskCancelOrderRequest(String sUser,
			String sPass ,int nRecCount,int nPageSize,TradeOperCallBackListener tl)
	{
		curRequest = ASK_MARGINCANCELORDERREQUEST;
		
		String sBody = 6 + "" + "\0"
		+ sUser + "" + "\0"
		+ sPass + "" + "\0"
		+ "" + "\0" +
		"" + "\0" +
		"" + "\0" +
		1 + "\0" +
		 "\u0001";
		
		byte [] bSend = GetSendData("65", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}
	
	
	public static final int ASK_MARGINSTRIKEREQUEST			= ASK_KEY + 54;
	/**
	 * 融资融券成交查询请求
	 * @param sUser
	 * @param sPass
	 * @param sStartDate
	 * @param sEndDate
	 * @param nRecCount
	 * @param nPageSize
	 * @param tl
	 */
	public void AskMarginStrikeRequest(String sUser,
			String sPass,String sStartDate , String sEndDate,
			int nRecCount,int nPageSize,TradeOperCallBackListener tl)
	{
		curRequest = ASK_MARGINSTRIKEREQUEST;
		
		String sBody = 6 + "" + "\0"
		+ sUser + "" + "\0"
		+ sPass + "" + "\0"
		+ "" + "\0" +
		sStartDate + "" + "\0" +
		sEndDate + "" + "\0" +
		"" + "\0" +
		 "\u0001";
		
		byte [] bSend = GetSendData("66", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}
	
	
	public static final int ASK_MARGINUNDERLYINGSTOCK			= ASK_KEY + 55;
	/**
	 * 融资融券负债标的股票信息查询请求
	 * @param sUser
	 * @param sPass
	 * @param nRecCount
	 * @param nPageSize
	 * @param nType
	 * @param tl
	 */
	public void AskMarginUnderlyingStock(String sUser,
			String sPass,int nRecCount,int nPageSize,String nType ,TradeOperCallBackListener tl)
	{
		AskMarginUnderlyingStock( sUser , sPass, nRecCount, nPageSize, nType
				, "", tl);
	}
	public void AskMarginUnderlyingStock(String sUser,
			String sPass,int nRecCount,int nPageSize,String nType 
			,String sCode,TradeOperCallBackListener tl)
	{
		curRequest = ASK_MARGINUNDERLYINGSTOCK;
		String sBody = 6 + "" + "\0"
		+ sUser + "" + "\0"
		+ sPass + "" + "\0"
		+ nType + "" + "\0" +
		sCode + "" + "\0" +
		 "\u0001";
		
		byte [] bSend = GetSendData("68", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}
	
	
	public static final int ASK_MARGINCOLLCTERALSTOCK							= ASK_KEY + 56;
	/**
	 * 融资融券担保品划转查询请求
	 * @param sUser
	 * @param sPass
	 * @param nRecCount
	 * @param nPageSize
	 * @param stockCode 股票代码
	 * @param tl
	 */
	public void AskMarginCollateralStock(String sUser,
			String sPass,int nRecCount,int nPageSize,String stockCode,TradeOperCallBackListener tl)
	{
		curRequest = ASK_MARGINCOLLCTERALSTOCK;
		
		String sBody = 6 + "" + "\0"
		+ sUser + "" + "\0"
		+ sPass + "" + "\0"
		+ stockCode + "" + "\0" +
		 "\u0001";
		
		byte [] bSend = GetSendData("69", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}
	
	
	
	public static final int ASK_MARGINPAYMENT 					= ASK_KEY + 57;
	/**
	 * 融资融券归还融资款查询请求
	 * @param sUser
	 * @param sPass
	 * @param sContractNo 合同编号
	 * @param tl
	 */
	public void AskMarginPayment(String sUser,
			String sPass,String sContractNo,TradeOperCallBackListener tl)
	{
		curRequest = ASK_MARGINPAYMENT;
		
		String sBody = 6 + "" + "\0"
		+ sUser + "" + "\0"
		+ sPass + "" + "\0"
		+ sContractNo + "" + "\0" +
		 "\u0001";
		
		byte [] bSend = GetSendData("70", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	public static final int ASK_MARGINSTOCKREQUEST 				= ASK_KEY + 58;
	/**
	 * 融资融券标的证券查询请求
	 * @param sUser
	 * @param sPass
	 * @param nRecCount
	 * @param nPageSize
	 * @param queryType 查询代码
	 * @param tl
	 */
	public void AskMarginStockRequest(String sUser, 
			String sPass,int nRecCount,int nPageSize,String queryType,TradeOperCallBackListener tl)
	{
		curRequest = ASK_MARGINSTOCKREQUEST;
		
		String sBody = 6 + "" + "\0"
		+ sUser + "" + "\0"
		+ sPass + "" + "\0"
		+ "" + "\0" +
		queryType + "" + "\0" +
		 "\u0001";
		
		byte [] bSend = GetSendData("71", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}
	
	
	public static final int ASK_MARGINLIMIT 					= ASK_KEY + 82;
	/**
	 * 融资融券担保可信度查询
	 * @param sUser
	 * @param sPass
	 * @param tl
	 */
	public void askMarginLimit(String sUser, 
			String sPass,TradeOperCallBackListener tl){
		curRequest = ASK_MARGINLIMIT;
		
		String sBody = 6 + "" + "\0"
		+ sUser + "" + "\0"
		+ sPass + "" + "\0"
		+ 0 + "" + "\0" +
		 "\u0001";
		
		byte [] bSend = GetSendData("84", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	public static final int ASK_MARGINLIMIT_SET 				= ASK_KEY + 83;	
	/**
	 * 融资融券担保可信度设置
	 * @param sUser
	 * @param sPass
	 * @param fCashLimit
	 * @param fStockLimit
	 * @param tl
	 */
	public void askMarginLimitSet(String sUser, 
			String sPass,float fCashLimit,float fStockLimit,TradeOperCallBackListener tl)
	{
		curRequest = ASK_MARGINLIMIT_SET;
		
		String sBody = 6 + "" + "\0"
		+ sUser + "" + "\0"
		+ sPass + "" + "\0"
		+ 0 + "" + "\0" +
		fCashLimit + "" + "\0" +
		fStockLimit + "" + "\0" +
		 "\u0001";
		
		byte [] bSend = GetSendData("85", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	public static final int ASK_ZZ 								= ASK_KEY + 60;
	/**
	 * 资金转账
	 * @param nExchangePlaceCode
	 * @param sAccountNo
	 * @param sPass
	 * @param OutFundID
	 * @param InFundID
	 * @param OutPasswrod
	 * @param InPassword
	 * @param CurrencyType
	 * @param OccurBalance
	 * @param AutoBankTrans
	 * @param tl
	 */
	public void AskZZ(int nExchangePlaceCode, String sAccountNo,
			String sPass,  String OutFundID,String InFundID,
			String OutPasswrod, String InPassword ,String CurrencyType ,String OccurBalance, int AutoBankTrans,
			TradeOperCallBackListener tl)
	{
		curRequest = ASK_ZZ;
		
		String sBody = nExchangePlaceCode + "" + "\0"
		+ sAccountNo + "" + "\0"
		+ sPass + "" + "\0"
		+ OutFundID + "" + "\0"
		+ InFundID + "" + "\0"
		+ OutPasswrod + "" + "\0"
		+ InPassword + "" + "\0"
		+ CurrencyType + "" + "\0"
		+ OccurBalance + "" + "\0"
		+ AutoBankTrans + "" + "\0"+ "\u0001";
		
		byte [] bSend = GetSendData("50", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	
	public static final int ASK_GJ 					= ASK_KEY + 61;
	/**
	 * 资金归集
	 * @param nExchangePlaceCode
	 * @param sAccountNo
	 * @param sPass
	 * @param OccurBalance
	 * @param CurrencyType
	 * @param moneyPWD
	 * @param tl
	 */
	public void AskGJ(int nExchangePlaceCode, String sAccountNo,
			String sPass,String OccurBalance,String CurrencyType,String moneyPWD,TradeOperCallBackListener tl)
	{
		curRequest = ASK_GJ;
		
		String sBody = nExchangePlaceCode + "" + "\0"
		+ sAccountNo + "" + "\0"
		+ sPass + "" + "\0"
		+ OccurBalance + "" + "\0"
		+ CurrencyType + "" + "\0"
		+ "" + "\0"
		+ moneyPWD + "" + "\0"
		+ "" + "\0"+ "\u0001";
		
		byte [] bSend = GetSendData("51", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	
	public static final int ASK_FUND_ACTION_TO_TRACK 					= ASK_KEY + 70;//基金投资者行为跟踪
	/**
	 * 基金投资者行为跟踪
	 * @param nExchangePlaceCode
	 * @param sAccountNo
	 * @param sPass
	 * @param tl
	 */
	public void askFundActionToTrack(int nExchangePlaceCode, String sAccountNo, String sPass, TradeOperCallBackListener tl){
		curRequest = ASK_FUND_ACTION_TO_TRACK;
		/**
		服务器分割-HBZQ 
		首部-KFSJJ 
		签名-CQXFXQR
		 */
		String sBody = nExchangePlaceCode + "" + "\0"
		+ sAccountNo + "" + "\0"
		+ sPass + "" + "\0"
		+ "HBZQ" + "" + "\0" 
		+ "KFSJJ" + "" + "\0" 
		+ "CQXFXQR" + "" + "\0" 
		+ "\u0001";
		byte [] bSend = GetSendData("s1", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	public static final int ASK_FUND_ACCOUNT					= ASK_KEY + 69;//基金账户基本信息维护
	/**
	 * 基金账户基本信息
	 * @param nExchangePlaceCode
	 * @param sAccountNo
	 * @param sPass
	 * @param nRecCount
	 * @param nPageSize
	 * @param tl
	 */
	public void askFundAccount(int nExchangePlaceCode, String sAccountNo,
			String sPass, int nRecCount, int nPageSize,  TradeOperCallBackListener tl){
		curRequest = ASK_FUND_ACCOUNT;
		String sBody = nExchangePlaceCode + "" + "\0"
		+ sAccountNo + "" + "\0"
		+ sPass + "" + "\0"
		+ "\u0001";
		byte [] bSend = GetSendData("55", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}
	
	public static final int ASK_MARGIN_ACTION_TO_TRACK 					= ASK_KEY + 96;//两融投资者行为跟踪
	/**
	 * 两融投资者行为确认
	 * @param nExchangePlaceCode
	 * @param sAccountNo
	 * @param sPass
	 * @param tl
	 */
	public void askMarginConfirm(int nExchangePlaceCode, String sAccountNo, String sPass, TradeOperCallBackListener tl){
		curRequest = ASK_MARGIN_ACTION_TO_TRACK;
		String sBody = nExchangePlaceCode + "" + "\0"
		+ sAccountNo + "" + "\0"
		+ sPass + "" + "\0"
		+ "\u0001";
		byte [] bSend = GetSendData("s1", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	
	public static final int ASK_MARGIN_QUERY_STOCK 						= ASK_KEY + 64;//查询证券
	
	/**
	 * 若远程的包类型不为"AXZQ"，需要设置之
	 * @param aType
	 */
	public void setPackType(String aType){
		tradeHead.PackType = aType;
	}
	
	
	public static final int ASK_RISK_INFO						= ASK_KEY + 72; 
	/**
	 * 客户投资风险提示
	 * @param nExchangePlaceCode
	 * @param sAccountNo
	 * @param sPass
	 * @param risk
	 * @param tl
	 */
	public void askActionToTrack(int nExchangePlaceCode, String sAccountNo,
			String sPass , boolean risk ,   TradeOperCallBackListener tl){
		curRequest = ASK_ACTION_TO_TRACK;
		/**
		服务器分割-AXZQ 
		首部-JSGF  可以根据客户风险判别 
		签名-QDDZXY
		 */
		String sBody = nExchangePlaceCode + "" + "\0"
		+ sAccountNo + "" + "\0"
		+ sPass + "" + "\0"
		+ "AXZQ" + "" + "\0" 
		+ (risk ? "JSGF" : "TSZLB") + "" + "\0" 
		+ "QDDZXY" + "" + "\0" 
		+ "\u0001";
		byte [] bSend = GetSendData("s1", sBody, 0, 0);
		SendData(bSend, tl);
	}

	
	
	
	public static final int ASK_DELISTING_INFO						= ASK_KEY + 71; 
	/**
	 * 客户需要确认退市整理情况
	 * @param nExchangePlaceCode
	 * @param sAccountNo
	 * @param sPass
	 * @param marketid
	 * @param risk
	 * @param tl
	 */
	public void askBoardInfo(int nExchangePlaceCode, String sAccountNo,
			String sPass ,final int marketid ,boolean risk ,  TradeOperCallBackListener tl){
		curRequest = risk ? ASK_RISK_INFO : ASK_DELISTING_INFO;
		String boardName = risk ? "JSGF" : "TSZLB";
		switch (marketid) {
		case 1:
			boardName += "_SHA";
			break;
		case 2:
			boardName += "_SZA";
			break;
		case 3:
			boardName += "_SHB";
			break;
		case 4:
			boardName += "_SZB";
			break;
		}
		String sBody = nExchangePlaceCode + "" + "\0"
		+ sAccountNo + "" + "\0"
		+ sPass + "" + "\0"
		+ "HBZQ" + "" + "\0" 
		+ boardName + "" + "\0" 
		+ "\u0001";
		byte [] bSend = GetSendData("s2", sBody, 0, 0);
		SendData(bSend, tl);
	}

	
	public static final int ASK_ACTION_TO_TRACK 						= ASK_KEY + 73;//委托风险确认
	/**
	 * 客户交易风险确认
	 * @param nExchangePlaceCode
	 * @param sAccountNo
	 * @param sPass
	 * @param marketid
	 * @param risk
	 * @param tl
	 */
	public void askActionToTrack(int nExchangePlaceCode, String sAccountNo, 
			String sPass, int marketid ,boolean risk, TradeOperCallBackListener tl){
		curRequest = ASK_ACTION_TO_TRACK;
		/**
		服务器分割-HBZQ 
		首部-JSGF 
		签名-QDDZXY
		 */
		String boardName = risk ? "JSGF" : "TSZLB";
		switch (marketid) {
		case 1:
			boardName += "_SHA";
			break;
		case 2:
			boardName += "_SZA";
			break;
		case 3:
			boardName += "_SHB";
			break;
		case 4:
			boardName += "_SZB";
			break;
		}
		String sBody = nExchangePlaceCode + "" + "\0"
		+ sAccountNo + "" + "\0"
		+ sPass + "" + "\0"
		+ "HBZQ" + "" + "\0" 
		+ boardName + "" + "\0" 
		+ "QDDZXY" + "" + "\0" 
		+ "\u0001";
		byte [] bSend = GetSendData("s1", sBody, 0, 0);
		SendData(bSend, tl);
	}


	public void errorReport(String info){
		Message ms = new Message();
		ms.obj = info;
		
		alertNoticeHandler.sendMessage(ms);
	}
	
	public void showAlertDialog(String content){
		
		try {
		new AlertDialog.Builder(context)
    	.setTitle("提示")
    	.setMessage(content)
    	.setPositiveButton("确定", new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int whichButton){
				
    			TradeHomeActivity.exit();
    			
    			((Activity)context).finish();
				
		    	Intent intent = new Intent();
		    	intent.setClass(context, TradeLoginActivity.class);
		    	((Activity)context).startActivity(intent);
    		}
     	})
    	.show();
		} catch (Throwable e) {
			System.out.println("Trade2BankActivity showAlertDialog:"+e.toString());
		}
	}
	
	private Handler alertNoticeHandler = new Handler() {
		public void handleMessage(Message msg) {
			showAlertDialog((String)msg.obj);
		}
	};
	
	
	boolean useKey = true;
	private String m_strUrl = "";
	
	/**
	 * 获得当前时间是否是能否自动更新的时间
	 * @return 
	 */
	private boolean isAutoUpdateTime(){
		boolean updateFlag = false;
		
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);  
		int min  = calendar.get(Calendar.MINUTE);
		
		final int tempT = 24 * 60;
		int currentMin = (hour*60 + min + AppInfo.m_iOffsetMinute + tempT) % tempT;
		
		if(currentMin > 539  &&  currentMin < 991)
			updateFlag = true;
		
		return updateFlag;
	}
	
	//----------------------z1 融资买券还券划转------------------------------
	public static final int ASK_BUYBACK_ORDER = ASK_KEY + 86;

	/**
	 * 组装数据包
	 * @param astrExchangePlaceCode：交易代码
	 * @param astrAccountNo：资金帐号
	 * @param astrPassword：交易密码
	 * @param astrSymbol：证券代码
	 * @param astrSide：委托方向
	 * @param astrOrderQty：委托数量
	 * @param astrGotoFlag：去向标志
	 * @param astrOrderNo：合同号
	 * @param astrEndDate：到期日期
	 * @param astrOrderDate：委托日期
	 * @param astrClosingDate：清算日期
	 * @param aTradeOpenCallBack：回调函数
	 */
	public void AskBuyBackOrder(String astrExchangePlaceCode,String astrAccountNo,String astrPassword, 
			                        String astrSymbol,String astrSide,String astrOrderQty,String astrGotoFlag,
			                        String astrOrderNo, String astrEndDate,String astrOrderDate,
			                        String astrClosingDate,TradeOperCallBackListener aTradeOpenCallBack)
	{
		curRequest = ASK_BUYBACK_ORDER;
		String strBody = astrExchangePlaceCode+"" + "\0"
				         +astrAccountNo+"" + "\0"
				         +astrPassword +"" + "\0"
				         +astrSymbol +"" + "\0"
				         +astrSide +"" + "\0"
				         +astrOrderQty +"" + "\0"
				         +astrGotoFlag +"" + "\0"
				         +astrOrderNo +"" + "\0"
				         +astrEndDate +"" + "\0"
				         +astrOrderDate +"" + "\0"
				         +astrClosingDate +"" + "\0"
				         + "\u0001";
		byte [] sendArray = GetSendData("z1", strBody, 0, 0);
		SendData(sendArray, aTradeOpenCallBack);
	}
	
	//----------------------z2 查询融资合约明细-------------------------------------------------
	public static final int ASK_BUYBACK_PRODUCT_INFO = ASK_KEY + 84;
	/**
	 * 组装数据包
	 * @param anExchangePlaceCode :交易代码  
	 * @param astrAccountNo  资金帐号
	 * @param astrPassword： 交易密码
	 * @param anMarketCode :查询类型
	 * @param astrSymbol ：证券代码 
	 * @param anCurRequest：请求类型
	 * @param anCurPage：当前页数 
	 * @param aTradeOpenCallBack：交易回调函数
	 */
	public void AskQueryProductRequest(int anExchangePlaceCode,String astrAccountNo,String astrPassword,
                                           String anMarketCode,String astrSymbol,int anCurRequest, int anCurPage,TradeOperCallBackListener aTradeOpenCallBack)
	{
		curRequest = anCurRequest;
		String strBody = anExchangePlaceCode+"" + "\0"
		   		         +astrAccountNo+"" + "\0"
		   		         +astrPassword +"" + "\0"
		   		         +anMarketCode+"" + "\0"
		   		         +astrSymbol +"" + "\0"  
		   		         +anMarketCode +"" + "\0" 
		   		         + "\u0001";
		byte [] sendArray = GetSendData("z2", strBody, anCurPage, 0);
		SendData(sendArray, aTradeOpenCallBack);
	}
	//----------------------查询未到期的融资融券历史----------------------------------------------------
	public static final int ASK_BUYBACK_QUERY_UNDUE = ASK_KEY + 87;
	public static final int ASK_BUYBACK_ORDER_UNDUE = ASK_KEY + 88;
	/**
	 * 组装数据包
	 * @param anExchangePlaceCode :交易代码
	 * @param astrAccountNo :资金帐号
	 * @param astrPassword ：交易密码 
	 * @param astrSymbol   ：证券代码
	 * @param astrQryFlag ：查询类型
	 * @param astrTodayQryFlag : 
	 * @param anCurRequest
	 * @param anCurPage
	 * @param aTradeOpenCallBack 交易回调函数
	 */
	public void AskBuyBackUndueResult(int anExchangePlaceCode,String astrAccountNo,String astrPassword,String astrSymbol,
			                              String astrQryFlag,String astrTodayQryFlag,int anCurRequest, int anCurPage, 
			                              TradeOperCallBackListener aTradeOpenCallBack)  
	{
		curRequest = anCurRequest;
		String strBody = anExchangePlaceCode+"" + "\0"
				 		+astrAccountNo+"" + "\0"
				 		+astrPassword +"" + "\0"
				 		+astrSymbol +"" + "\0"
				 		+astrQryFlag +"" + "\0" 
				 		+astrTodayQryFlag +"" + "\0" 
				 		+ "\u0001";
		byte [] sendArray = GetSendData("z3", strBody, anCurPage, 0);
		SendData(sendArray, aTradeOpenCallBack);
	}
	//--------------------------z4 合约提前还款紧急止损单接口---------------------------------
	/**
	 * 组装数据包
	 * @param anExchangePlaceCode :交易代码
	 * @param astrAccountNo :资金帐号
	 * @param astrPassword ：交易密码
	 * @param astrOrderNo ：委托编号
	 * @param astrOrderDate：委托日期
	 * @param astrStkHolderCode：股东代码
	 * @param astrGotoFlag：去向标志
	 * @param astrSymbol：证券代码
	 * @param aTradeOpenCallBack 回调函数
	 */
	public void AskBuyBackStop(int anExchangePlaceCode,String astrAccountNo,String astrPassword,String astrOrderNo,
			String astrOrderDate,String astrStkHolderCode,String astrGotoFlag,String astrSymbol,TradeOperCallBackListener aTradeOpenCallBack)  
	{
		curRequest = ASK_BUYBACK_ORDER;
		String strBody = anExchangePlaceCode+"" + "\0"
				 		+astrAccountNo+"" + "\0"
				 		+astrPassword +"" + "\0"
				 		+astrOrderNo +"" + "\0"
				 		+astrOrderDate +"" + "\0" 
				 		+astrStkHolderCode +"" + "\0" 
				 		+astrGotoFlag +"" + "\0" 
				 		+astrSymbol +"" + "\0"
				 		+ "\u0001";
		byte [] sendArray = GetSendData("z4", strBody, 0, 0);
		SendData(sendArray, aTradeOpenCallBack);
	}
	//------------------z9  最大可融资数查询------------------------------------------
	public static final int ASK_BUYBACK_PRODUCT_MAX_BUY = ASK_KEY + 85;
	/**
	 * 组装数据包
	 * @param anExchangePlaceCode :交易代码
	 * @param astrAccountNo ：资金帐号
	 * @param astrPassword ：交易密码
	 * @param astrMarketCode ：股东市场代码
	 * @param astrStockAccount ：股东代码 
	 * @param astrSymbol ：证券代码
	 * @param astrPrice ：价格
	 * @param aTradeOpenCallBack 回调函数
	 */
	public void AskProductMaxBuyRequest(int anExchangePlaceCode,String astrAccountNo,String astrPassword,String astrMarketCode,
			String astrStockAccount,String astrSymbol,String astrPrice,TradeOperCallBackListener aTradeOpenCallBack)   
	{
		curRequest = ASK_BUYBACK_PRODUCT_MAX_BUY;
		String strBody = anExchangePlaceCode+"" + "\0"
				 		+astrAccountNo+"" + "\0"
				 		+astrPassword +"" + "\0"
				 		+astrMarketCode +"" + "\0"
				 		+astrStockAccount +"" + "\0" 
				 		+astrSymbol +"" + "\0" 
				 		+astrPrice +"" + "\0" 
				 		+"" + "\0" 
				 		+ "\u0001";
		byte [] sendArray = GetSendData("z9", strBody, 0, 0);
		SendData(sendArray, aTradeOpenCallBack);
	}
	//------------zc 融资融券市场紧急止损接口--------------------------------------------
	/**
	 * 组装数据包
	 * @param anExchangePlaceCode :交易代码
	 * @param astrAccountNo :资金帐号
	 * @param astrPassword ：交易密码
	 * @param astrStockAccount：股东代码
	 * @param astrMarketCode：市场代码
	 * @param astrOrderNo ：委托编号
	 * @param astrTradeDate：交易日期
	 * @param astrDate：日期
	 * @param aTradeOpenCallBack  回调函数
	 */
	public void AskOrderStop(int anExchangePlaceCode,String astrAccountNo,String astrPassword,String astrStockAccount,
			String astrMarketCode,String astrOrderNo,String astrTradeDate,String astrDate,TradeOperCallBackListener aTradeOpenCallBack)
	{
		curRequest = ASK_BUYBACK_ORDER;
		String strBody = anExchangePlaceCode+"" + "\0"
				 		+astrAccountNo+"" + "\0"
				 		+astrPassword +"" + "\0"
				 		+astrStockAccount +"" + "\0"
				 		+astrMarketCode +"" + "\0" 
				 		+astrOrderNo +"" + "\0" 
				 		+astrTradeDate +"" + "\0" 
				 		+astrDate +"" + "\0" 
				 		+"" + "\0" 
				 		+ "\u0001";
		byte [] sendArray = GetSendData("zc", strBody, 0, 0);
		SendData(sendArray, aTradeOpenCallBack);
	}
	
	/**
	 * 基金账户查询接口
	 * @param anExchangePlaceCode
	 * @param astrAccountNo
	 * @param astrPassword
	 * @param CreateTag
	 * @param anCurRequest : 请求类型
	 * @param anCurPage : 当前页
	 * @param aTradeOpenCallBack
	 */
	public void AskFundAccountRequest(int anExchangePlaceCode, String astrAccountNo,String astrPassword,String CreateTag,
			int anCurRequest, int anCurPage, TradeOperCallBackListener aTradeOpenCallBack){
		curRequest = anCurRequest;
		String strBody = anExchangePlaceCode+"" + "\0"
		+astrAccountNo+"" + "\0"
		+astrPassword +"" + "\0"
		+CreateTag + "" + "\0" 
		+"\u0001";
		byte [] sendArray = GetSendData("55", strBody, anCurPage, 0);
		SendData(sendArray, aTradeOpenCallBack);
	}
	
	/**
	 * 标的证券融资信息查询
	 * @param userName
	 * @param password
	 * @param currentPage
	 * @param pageSize
	 * @param tl
	 */
	public void askMaginStock(String userName, String password, int currentPage, int pageSize,
			TradeOperCallBackListener tl){
		curRequest = ASK_MARGIN_QUERY_STOCK;
		String sBody = 6 + "" + "\0"
		+ userName + "" + "\0"
		+ password + "" + "\0"
		+ "" + "\u0001";
		
		byte [] bSend = GetSendData("72", sBody, currentPage, pageSize);
		SendData(bSend, tl);
	}
	
	public void clean() {
		
		this.tradeHead.clean();
	}

}
