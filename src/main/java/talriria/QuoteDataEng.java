/*
 * Builds binary quote requests, keeps each one as an order in a shared list keyed by a short ID
 * together with its callback, and sends it over HTTP or a socket depending on the static
 * isHttpConn flag. Replies arrive through process, which splits a buffer into packets; dispathData
 * then picks a data object by request type, unpacks into it and hands it to every order whose ID
 * matches. In HTTP mode a 30-second timer resends the stored packets of auto-refreshing orders
 * during a daily time window. The update methods only swap a stored packet so the next resend
 * carries new parameters. Cancelling is two-step: cancelOrder queues IDs, and flushCancel sends
 * one cancel packet and prunes the list.
 */
package talriria;

import app.AppInfo;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.QuoteDataInterface;

import dataStructure.DataSelDirData;
import dataStructure.DetailedData;
import dataStructure.KData;
import dataStructure.L2CancleOrderQueueData;
import dataStructure.L2KLineOrder;
import dataStructure.L2KLineTranc;
import dataStructure.L2LastNTrancData;
import dataStructure.L2LastTradeOrderQueueData;
import dataStructure.L2MinOrderData;
import dataStructure.L2TransStatData;
import dataStructure.MinZipData;
import dataStructure.MonitorData;
import dataStructure.OptionPriceData;
import dataStructure.OverallRankingData;
import dataStructure.PriceData;
import dataStructure.RelInfoData;
import dataStructure.StockSlecData;

import meldalix.quoteActivity.SelectStockModelDir;

import solnevio.viewActivity.HomeViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import netEngine.NetEngine;
import netEngine.NetEngineItem;
import netEngine.ReceiveData;
import netEngine.socket.SocketReceive;
import netEngine.socket.SocketTools;

import util.BytesTools;
import util.Util;

/**
 * <p>Description:this is not a real order .
 * addKdata is a request for k data and other requests until the addOptionPrice model ,
 * are also regarded as a order. </p>
 */
public class QuoteDataEng implements SocketReceive,AppOper {
	  /**
	   * Picks the transport for sendRquest, setNull and every update method. Within this class it
	   * is written only by the constructor, and only to false when wifi is on. Because it is
	   * static, a false value carries over to instances built later by getInstance.
	   */
	  public static boolean isHttpConn = true;

	/**
	 * Lazily created by getInstance and cleared by setNull, so the next getInstance builds a fresh
	 * engine with a new list and, in HTTP mode, a new timer.
	 */
	private static QuoteDataEng instance = null;

	/**
	 * Set by addOptionPrice and updateAddOptionPrice. While true, type 32 replies go to fDataIndex
	 * instead of fData. It is a single flag for the whole engine, so the most recent option
	 * request decides how every later type 32 reply is routed.
	 */
	private boolean indexFlag = false;

	/**
	 * The HTTP resend task created by processRefresh; stopRefresh cancels it.
	 */
	private TimerTask aTimerTask;
 
	private int mRequestid;
	/**
	 * Builds every outgoing packet. setNull sets it to null, after which no request can be built
	 * on this object.
	 */
	private QuoteData quoteData;
	/**
	 * Live orders in insertion order. Every add method appends here before sending. dispathData
	 * matches replies against it by orderID. The timer and ConnOk resend the packets stored in it,
	 * and flushCancel, cancelHttpOrder and the one-shot reply types remove entries.
	 */
	private Vector<OrderObject> orderList;

	/**
	 * The reply holders below are created on the first reply of their type and reused for every
	 * later reply. All orders of that type therefore share one object, and each dispatch sees
	 * whatever was unpacked last. free resets most of them to null.
	 */
	private OptionPriceData fData;
	private OptionPriceData fDataIndex;
	private DetailedData dData;
	private L2LastTradeOrderQueueData l2LastTradeOrderQueueData;
	/**
	 * Kept separate from dData so that replies built with DetailedData(true) (type 80) never
	 * overwrite those built with DetailedData(false) (type 38).
	 */
	private DetailedData l2dData;
	/**
	 * Also passed to the type 91 and 92 holders, so their unpacking depends on a type 49 reply
	 * having arrived first.
	 */
	private KData kData;
	private L2KLineOrder l2KlineOrderData;
	private L2KLineTranc l2KlineTrancData;
	private L2MinOrderData l2MinOrderData;
	private L2TransStatData l2TransStatData;
	private PriceData priceData;
	private OverallRankingData overallRankingData;
	private StockSlecData stockSlecData;
	private L2LastNTrancData l2LastTrancData;
	private MonitorData monitorData;
	private Vector<Object[]> minDataV = new Vector<Object[]>();
	/**
	 * Pairs of {Short orderID, MinZipData}, so each type 48 order keeps its own object across
	 * replies instead of sharing one. The same layout is used for type 84 in L2CancleOrderDataV
	 * and type 44 in relInfoV. flushCancel and free clear all three.
	 */
	private Vector<Object[]> minZipDataV = new Vector<Object[]>();
	private Vector<Object[]> L2CancleOrderDataV = new Vector<Object[]>();
	private Vector<Object[]> relInfoV = new Vector<Object[]>();
	/**
	 * ID of the most recent addCodeList order; cancelOrder refuses to queue it. It starts at 0.
	 */
	private short dicRequestId = 0;
	/**
	 * The timer only resends while this is false; every RData callback resets it to false.
	 */
	private boolean isHttpRequesting = false;
	/**
	 * Reset to 0 on each send and set to the current time after each fData dispatch.
	 */
	long lastTime = 0L;
	private DataSelDirData dataSelDirData;

	/**
	 * Constructs the packet builder and an empty order list. When wifi is on, it switches the
	 * shared flag to socket mode before the check below, so the refresh timer starts only in HTTP
	 * mode.
	 */
	private QuoteDataEng() {
		quoteData = new QuoteData();
		orderList = new Vector<OrderObject>();
			if(AppInfo.wifiState){
				isHttpConn=false;
			}
		if (isHttpConn) {
			processRefresh();
		}
	}

	/**
	 * getInstance
	 * 
	 * @return QuoteDataEng
	 */
	public static QuoteDataEng getInstance() {
		// Not synchronized: the first call builds the engine. After setNull, the next call builds
		// a new one, which rereads the wifi state and may start another timer.
		if (instance == null) {
			instance = new QuoteDataEng();
		}
		return instance;
	}

	/**
	 * setNull
	 */
	public void setNull() {
		// free runs first so cached reply objects are dropped. Then either the HTTP timer is
		// stopped or the socket is closed, matching the transport in use. Finally the builder, the
		// list and the singleton are cleared, so only a fresh getInstance yields a usable engine.
		free();
		if (isHttpConn) {
			stopRefresh();
		} else {
			cleanSocketConn();
		}
		quoteData = null;
		orderList = null;
		instance = null;
	}

	/**
	 * Acts only when a socket instance already exists. It closes the connection, marks it as
	 * closed by hand, then discards the instance.
	 */
	public void cleanSocketConn() {
		if (SocketTools.instance != null)
		{
			SocketTools.getInstance(this,this).closeConn();
			SocketTools.getInstance(this,this).isHandClosed=true;// close flag true
			SocketTools.getInstance(this,this).setNull();
		}
			
	}

	// ////////////////////////////////////////////////////////////
	// //////////>>>>>>>>>>>>>>>>>>>ID>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	// ////////////////////////////////////////////////////////////
	private short orderID = (short) 1000;

	/**
	 * getOrderID
	 * 
	 * @return short
	 */
	public short getOrderID() {
		// Each call advances the counter and lets sequnce reject IDs still present in orderList.
		// Example: with the counter at 1000 and 1001 in use, the call moves to 1001, sequnce finds
		// it and calls back here, and 1002 is returned if free.
		orderID = (short) (orderID + 1);
		orderID = sequnce(orderID);
		return orderID;
	}

	/**
	 * sequnce
	 * 
	 * @return short
	 */
	private short sequnce(short orderID) {
		// Refuses to draw any ID once 32767 or more orders are live, throwing a RuntimeException
		// instead of searching further.
		if (orderList.size() >= 32767)
			throw new RuntimeException("The IDs has overd the max index!");
		if (orderID > Short.MAX_VALUE) {
			orderID = (short) 1000;
		}
		boolean isExist = false;
		// Linear scan, so each draw costs time proportional to the number of live orders.
		for (int i = 0; i < orderList.size(); i++) {
			OrderObject ooj = orderList.elementAt(i);
			if (ooj.orderID == orderID) {
				isExist = true;
				break;
			}
		}
		// an ID still in use is skipped by drawing the next one
		return isExist ? getOrderID() : orderID;
	}

	// ////////////////////////////////////////////////////////////
	// //////////>>>>>>>>>>>>>cancelOrder>>>>>>>>>>>>>>>>>>>>>>>>>
	// ////////////////////////////////////////////////////////////
	private Vector<Short> cancelIndex = new Vector<Short>();
	/**
	 * cancelIndex holds the IDs to remove from orderList. bufferCancelIndex holds the IDs to put
	 * into the next cancel packet. Both are filled by cancelOrder and emptied by flushCancel.
	 */
	private Vector<Short> bufferCancelIndex = new Vector<Short>();

	/**
	 * cancelOrder
	 * 
	 * @param orderId
	 */
	public void cancelOrder(short orderId) {
		// Queues only; nothing is sent or removed until flushCancel runs.
		cancelOrder(orderId, false);
	}

	/**
	 * cancelOrder
	 */
	public void cancelOrder(short orderID, boolean flush) {
		// Only an ID that matches a live order, and is not the code list ID, gets queued. Unknown
		// IDs are ignored silently. Calling twice for the same ID queues it twice.
		boolean isExist = false;
		for (int i = 0; i < orderList.size(); i++) {
			// the code list request is never cancelled
			if (orderID == dicRequestId)
				continue;
			if (orderID == orderList.elementAt(i).orderID) {
				cancelIndex.addElement(new Short(orderID));
				isExist = true;
				break;
			}
		}
		if (isExist) {
			bufferCancelIndex.addElement(new Short(orderID));
			if (flush)
				flushCancel();
		}
	}

	/**
	 * flushCancel
	 */
	public synchronized void flushCancel() {
		// Does nothing unless cancelIndex is non-empty. It packs every buffered ID into one cancel
		// packet through quoteData.creatCancel. If that throws an IOException, nothing is removed
		// and both queues keep their IDs.
		try {
			if (cancelIndex.size() >= 1) {
				short[] cancelSend = new short[bufferCancelIndex.size()];
				for (int i = 0; i < bufferCancelIndex.size(); i++) {
					cancelSend[i] = bufferCancelIndex.elementAt(i)
							.shortValue();
				}
				// The packet is sent only when a socket instance exists, but the local removal
				// below runs either way. In HTTP mode this still stops the timer from resending
				// the cancelled orders.
				byte[] send = quoteData.creatCancel(cancelSend);

				// flush all cancel request
				if (SocketTools.instance != null)
					sendRquest(send, false);

				// For each queued ID, the first order with that ID is removed from orderList.
				bufferCancelIndex.removeAllElements();
				for (int i = 0; i < cancelIndex.size(); i++) {
					for (int j = 0; j < orderList.size(); j++) {
						if (cancelIndex.elementAt(i).shortValue() == orderList
								.elementAt(j).orderID) {
							orderList.removeElementAt(j);
							break;
						}
					}
				}
				cancelIndex = new Vector<Short>();
				// All per-order caches are cleared, not only those of the cancelled IDs. Surviving
				// orders get new holder objects on their next reply.
				minDataV.removeAllElements();
				minZipDataV.removeAllElements();
				L2CancleOrderDataV.removeAllElements();
				relInfoV.removeAllElements();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * flashAllCancel
	 */
	public void flashAllCancel() {
		// cancelOrder only queues and never removes, so iterating the list while calling it is
		// stable. The code list order is skipped by cancelOrder, and one flush sends a single
		// packet.
		for (int i = 0; i < orderList.size(); i++) {
			cancelOrder(orderList.elementAt(i).orderID);
		}
		flushCancel();
	}

	/**
	 * addHSIndexOrder
	 * 
	 * @param callbackView
	 * @param filedIndexes
	 * @param orderID
	 */
	public synchronized void addHSIndexOrder(QuoteDataInterface callbackView,
			short[] filedIndexes, short orderID) {
		// Same shape as every add method: build the packet with mode byte 1, register the order
		// with its callback, then send. Registering first means a reply that comes back quickly
		// still finds a matching order.
		byte[] send;
		try {
			send = quoteData.createOrderHSIndexList(filedIndexes, orderID,
					(byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}
	/**
	 * updateAddHSIndexOrder
	 * 
	 * @param callbackView
	 * @param filedIndexes
	 * @param orderID
	 */
	public synchronized void updateAddHSIndexOrder(QuoteDataInterface callbackView,
			short[] filedIndexes, short orderID) {
		// HTTP only. It rebuilds the packet with mode byte 2 and replaces the stored packet of the
		// order with this ID. Nothing is sent now; the next timer tick or ConnOk carries it. If no
		// order has this ID, the new packet is dropped.
		byte[] send;
		if (isHttpConn) {
			try {
				send = quoteData.createOrderHSIndexList(filedIndexes, orderID,
						(byte) 2);
				updateSendData(send, orderID);
			} catch (IOException e) {
			}
		} 
	}
	

	/**
	 * addHKIndexOrder
	 * 
	 * @param callbackView
	 * @param filedIndexes
	 * @param orderID
	 */
	public synchronized void addHKIndexOrder(QuoteDataInterface callbackView,
			short[] filedIndexes, short orderID) {
		// Same pattern as addHSIndexOrder, with a different packet builder.
		byte[] send;
		try {
			send = quoteData.createOrderHKIndexList(filedIndexes, orderID,
					(byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * addSIFIndexOrder
	 *
	 */
	public synchronized void addSIFIndexOrder(QuoteDataInterface callbackView,
			short[] filedIndexes, short orderID) {
		// Same pattern as addHSIndexOrder; an IOException from the builder leaves the order
		// unregistered.
		byte[] send;
		try {
			send = quoteData.createOrderSIFIndexList(filedIndexes, orderID,
					(byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
			
		}
	}
	/**
	 * addRankOrder
	 * 
	 * @param blockID
	 * @param firtIndex
	 * @param length
	 * @param sortIndex
	 * @param sortMode
	 * @param filedIndex
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addRankOrder(long blockID, int firtIndex,
			short length, short sortIndex, byte sortMode, short[] filedIndex,
			QuoteDataInterface callbackView, short orderID) {
		// Unlike most add methods, it prints the stack trace when building fails; the order is
		// then not registered.
		byte[] send;
		try {
			send = quoteData.createOrderRankList(blockID, firtIndex, length,
					sortIndex, sortMode, filedIndex, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * addBoradIndexOrder
	 * 
	 * @param category
	 * @param startIndex
	 * @param length
	 * @param sortFieldIndex
	 * @param sortMode
	 * @param fieldCount
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addBoradIndexOrder(short category,
			short startIndex, short length, short sortFieldIndex,
			byte sortMode, short[] fieldCount,
			QuoteDataInterface callbackView, short orderID) {
		// Same pattern as addRankOrder, with the board index packet builder.
		byte[] send;
		try {
			send = quoteData.createOrderBoradIndexList(category, startIndex,
					length, sortFieldIndex, sortMode, fieldCount, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * addCodeList
	 * 
	 * @param version
	 * @param orderID
	 * @param callbackView
	 */
	public synchronized void addCodeList(byte[] version, short orderID,
			QuoteDataInterface callbackView) {
		// Records this ID as the code list order so cancelOrder will skip it. The order is
		// registered with an extra false argument, unlike ordinary orders.
		byte[] send;
		try {
			dicRequestId = orderID;
			send = quoteData.createCodrlist(version, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send,
					false));
			sendRquest(send, false);
		} catch (IOException e) {
		}
	}

	/**
	 * addKData
	 * 
	 * @param code
	 * @param marketID
	 * @param klineType
	 * @param startDataTime
	 * @param pageIndex
	 * @param pageSize
	 * @param filedCount
	 * @param additionalPoints
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addKData(String code, byte marketID,
			byte klineType, int startDataTime, short pageIndex, short pageSize,
			byte[] filedCount, KData.AdditionalPointOrder[] additionalPoints,
			QuoteDataInterface callbackView, short orderID) {
		// Each additional point becomes two bytes, fieldIndex then count; write(int) keeps only
		// the low 8 bits. Example: points {5,3} and {7,10} give bytes 5,3,7,10, and the point
		// count passed is 2. An empty array gives no bytes and a count of 0.
		byte[] send;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (int i = 0; i < additionalPoints.length; i++) {
				bos.write(additionalPoints[i].fieldIndex);
				bos.write(additionalPoints[i].count);
			}
			send = quoteData.createZipKData(code, marketID, klineType,
					startDataTime, pageIndex, pageSize, filedCount,
					(byte) additionalPoints.length, bos.toByteArray(), orderID, (byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * 
	 * addL2KlineTranc
	 * @param code
	 * @param marketID
	 * @param klineType
	 * @param startDataTime
	 * @param pageIndex
	 * @param pageSize
	 * @param filedCount
	 * @param additionalPoints
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addL2KlineTranc(String code, byte marketID,
			byte klineType, int startDataTime, short pageIndex, short pageSize,
			byte[] filedCount, KData.AdditionalPointOrder[] additionalPoints,
			QuoteDataInterface callbackView, short orderID) {
		// Same encoding of additional points as addKData, fed to the L2 trade K-line builder.
		byte[] send;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (int i = 0; i < additionalPoints.length; i++) {
				bos.write(additionalPoints[i].fieldIndex);
				bos.write(additionalPoints[i].count);
			}
			send = quoteData.createL2KLineTranc(code, marketID, klineType,
					startDataTime, pageIndex, pageSize, filedCount,
					(byte) additionalPoints.length, bos.toByteArray(), orderID, (byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * 
	 * addL2KlineOrder
	 * @param code
	 * @param marketID
	 * @param klineType
	 * @param startDataTime
	 * @param pageIndex
	 * @param pageSize
	 * @param filedCount
	 * @param additionalPoints
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addL2KlineOrder(String code, byte marketID,
			byte klineType, int startDataTime, short pageIndex, short pageSize,
			byte[] filedCount, KData.AdditionalPointOrder[] additionalPoints,
			QuoteDataInterface callbackView, short orderID) {
		// Same encoding as addKData, fed to the L2 order K-line builder.
		byte[] send;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (int i = 0; i < additionalPoints.length; i++) {
				bos.write(additionalPoints[i].fieldIndex);
				bos.write(additionalPoints[i].count);
			}
			send = quoteData.createL2KLineOrder(code, marketID, klineType,
					startDataTime, pageIndex, pageSize, filedCount,
					(byte) additionalPoints.length, bos.toByteArray(), orderID, (byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}
	
	/**
	 * 
	 * updateAddL2KlineTranc
	 * @param code
	 * @param marketID
	 * @param klineType
	 * @param startDataTime
	 * @param pageIndex
	 * @param pageSize
	 * @param filedCount
	 * @param additionalPoints
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void updateAddL2KlineTranc(String code, byte marketID,
			byte klineType, int startDataTime, short pageIndex, short pageSize,
			byte[] filedCount, KData.AdditionalPointOrder[] additionalPoints,
			QuoteDataInterface callbackView, short orderID) {
		// HTTP only. It encodes the points as in addKData, builds with mode byte 2, and swaps the
		// packet into the existing order without sending.
		byte[] send;
		if (isHttpConn) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				for (int i = 0; i < additionalPoints.length; i++) {
					bos.write(additionalPoints[i].fieldIndex);
					bos.write(additionalPoints[i].count);
				}
				send = quoteData.createL2KLineTranc(code, marketID, klineType,
						startDataTime, pageIndex, pageSize, filedCount,
						(byte) additionalPoints.length, bos.toByteArray(), orderID,(byte) 2);
				updateSendData(send, orderID);
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * 更新添加L2分时K线数据
	 * updateAddL2OrderKData
	 * @param code
	 * @param marketID
	 * @param klineType
	 * @param startDataTime
	 * @param pageIndex
	 * @param pageSize
	 * @param filedCount
	 * @param additionalPoints
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void updateAddL2OrderKData(String code, byte marketID,
			byte klineType, int startDataTime, short pageIndex, short pageSize,
			byte[] filedCount, KData.AdditionalPointOrder[] additionalPoints,
			QuoteDataInterface callbackView, short orderID) {
		// HTTP only. Like updateAddL2KlineTranc, but uses the L2 order K-line builder; the new
		// packet replaces the stored one.
		byte[] send;
		if (isHttpConn) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (int i = 0; i < additionalPoints.length; i++) {
				bos.write(additionalPoints[i].fieldIndex);
				bos.write(additionalPoints[i].count);
			}
			send = quoteData.createL2KLineOrder(code, marketID, klineType,
					startDataTime, pageIndex, pageSize, filedCount,
					(byte) additionalPoints.length, bos.toByteArray(), orderID,(byte) 2);
			updateSendData(send, orderID);
		} catch (IOException e) {
		}
	   }
	}
	
	/**
	 * updateAddKData
	 */
	public synchronized void updateAddKData(String code, byte marketID,
			byte klineType, int startDataTime, short pageIndex, short pageSize,
			byte[] filedCount, KData.AdditionalPointOrder[] additionalPoints,
			QuoteDataInterface callbackView, short orderID) {
		// HTTP only. It rebuilds the K-line packet with mode byte 2 for the existing order; it
		// takes effect on the next resend.
		byte[] send;
		if (isHttpConn) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				for (int i = 0; i < additionalPoints.length; i++) {
					bos.write(additionalPoints[i].fieldIndex);
					bos.write(additionalPoints[i].count);
				}
				send = quoteData.createZipKData(code, marketID, klineType,
						startDataTime, pageIndex, pageSize, filedCount,
						(byte) additionalPoints.length, bos.toByteArray(),
						orderID, (byte) 2);
				updateSendData(send, orderID);
			} catch (IOException e) {
			}
		}
	}
	/**
	 * updateAddMinData
	 */
	public synchronized void updateAddMinData(String code, byte marketID,
			short lastMinIndex, byte[] filedCount,
			QuoteDataInterface callbackView, short orderID) {
		// HTTP only. It rebuilds the minute packet with mode byte 2 and stores it on the order
		// with this ID.
		byte[] send;
		if (isHttpConn) {
			try {
				send = quoteData.createZipMin(code, marketID, lastMinIndex,
						filedCount, orderID, (byte) 2);
				updateSendData(send, orderID);
			} catch (IOException e) {
			}
		}
	}

	/**
	 * addUniTwoMin
	 * 
	 * @param alBlockID
	 * @param marketID
	 * @param alBlockID1
	 * @param marketID1
	 * @param anLastMinIndex
	 * @param field1AddReq
	 * @param callbackView
	 * @param orderID
	 * @param orderID1
	 */
	public synchronized void addUniTwoMin(String alBlockID, byte marketID,String alBlockID1, byte marketID1,
			short anLastMinIndex, byte[] field1AddReq,
			QuoteDataInterface callbackView, short orderID,short orderID1) {
		// Two minute requests for two codes share lastMinIndex and the field list but each has its
		// own ID, and they travel in one concatenated send. Both orders share one callback, which
		// tells the replies apart by the ID passed to dispatch.
		byte[] send;
		try {
			send = quoteData.createZipMin(alBlockID, marketID,
					anLastMinIndex, field1AddReq, orderID, (byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			byte[] send1 = quoteData.createZipMin(alBlockID1, marketID1, anLastMinIndex, field1AddReq, orderID1, (byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID1, send1));
			send = BytesTools.appendBytes(send, send1);
			sendRquest(send, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * addL2MinOrder
	 * 
	 * @param alBlockID
	 * @param marketID
	 * @param anLastMinIndex
	 * @param field1AddReq
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addL2MinOrder(String alBlockID, byte marketID,
			short anLastMinIndex, byte[] field1AddReq,
			QuoteDataInterface callbackView, short orderID) {
		// Same pattern as the single add methods, with the L2 minute order builder.
		byte[] send;
		try {
			send = quoteData.createL2MinOrder(alBlockID, marketID,
					anLastMinIndex, field1AddReq, orderID, (byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}


	
	/**
	 * updateAddL2MinOrderData
	 */
	public synchronized void updateAddL2MinOrderData(String code, byte marketID,
			short lastMinIndex, byte[] filedCount,
			QuoteDataInterface callbackView, short orderID) {
		// HTTP only. It replaces the stored L2 minute packet with a mode 2 version.
		byte[] send;
		if (isHttpConn) {
			try {
				send = quoteData.createL2MinOrder(code, marketID,
						lastMinIndex, filedCount, orderID, (byte) 2);
				updateSendData(send, orderID);
			} catch (IOException e) {
			}
		}
	}
	/**
	 * addUniMin
	 * 
	 * @param code
	 * @param marketID
	 * @param lastMinIndex
	 * @param filedCount
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addUniMin(String code, byte marketID,
			short lastMinIndex, byte[] filedCount, short[] field1Index,
			byte marketID2, byte marketID3,long lastTime,QuoteDataInterface callbackView,
			short orderID, short orderid2,short orderid1, short orderid3) {
		// Sends four requests in one buffer, in this order: price (orderid2), related info with
		// marketID3 (orderid3), minute data (orderID), related info with marketID2 (orderid1). The
		// lastTime parameter shadows the field of the same name. All four IDs are registered
		// before the single send.
		byte[] send;
		try {
			send = quoteData.createSinglePrice(code, marketID, field1Index,
					orderid2, (byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderid2, send));
			byte[] send3 = quoteData.createRelInfo(code, marketID, marketID3,
					lastTime, orderid3);
			orderList.addElement(new OrderObject(callbackView, orderid3, send3));
			send = BytesTools.appendBytes(send, send3);
			
			byte[] send2 = quoteData.createZipMin(code, marketID,
					lastMinIndex, filedCount, orderID, (byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send2));
			send = BytesTools.appendBytes(send, send2);
			
			byte[] send1 = quoteData.createRelInfo(code, marketID, marketID2,
					lastTime, orderid1);
			orderList.addElement(new OrderObject(callbackView, orderid1, send1));
			send = BytesTools.appendBytes(send, send1);
				
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * The boxed dicid is unboxed for the packet and the order. The type 50 reply handler removes
	 * the order after its first dispatch, so this request answers once.
	 */
	public synchronized void addHistoryMin(String code, byte marketId,
			int anLastMinIndex, short startindex, byte[] filedCount, Short dicid,
			QuoteDataInterface callbackView) {
		byte[] send;
		try {
			send = quoteData.createHistoryMin(code, marketId, anLastMinIndex,
					startindex, filedCount, dicid);
			orderList.addElement(new OrderObject(callbackView, dicid, send,
					false));
			sendRquest(send, false);
		} catch (IOException e) {
		}
	}

	/**
	 * Builds a detail packet with the first flag true and no-push false, so replies come back as
	 * type 80 data when the server follows the request type.
	 */
	public synchronized void addL2Detail(String code, byte marketID,
			int lastIndex, short length, QuoteDataInterface callbackView,
			short orderID) {
		byte[] send;
		try {
			send = quoteData.createDetail(true, code, marketID, lastIndex,
					length, orderID, false);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * addDetail
	 * 
	 * @param code
	 * @param marketID
	 * @param lastIndex
	 * @param length
	 * @param callbackView
	 * @param orderID
	 * @param nopush
	 */
	public synchronized void addDetail(String code, byte marketID,
			int lastIndex, short length, QuoteDataInterface callbackView,
			short orderID, boolean nopush) {
		// nopush goes into the packet and, inverted, into the autoRef argument of sendRquest.
		byte[] send;
		try {
			send = quoteData.createDetail(false, code, marketID, lastIndex,
					length, orderID, nopush);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, !nopush);
		} catch (IOException e) {
		}
	}

	/**
	 * 
	 * addStockSlecData
	 * @param blockID
	 * @param sortFieldIndex
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addStockSlecData(long blockID, short sortFieldIndex,
			QuoteDataInterface callbackView, short orderID) {
		// Same pattern; replies of type 112 fill the shared StockSlecData.
		byte[] send;
		try {
			send = quoteData.createDataSelStock(blockID, sortFieldIndex, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}
	/**
	 * 
	 * addStockSlecDataDir
	 * @param id
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addStockSlecDataDir(short id, 
			QuoteDataInterface callbackView, short orderID) {
		// Same pattern; replies of type 113 fill the shared DataSelDirData.
		byte[] send;
		try {
			send = quoteData.createDataSelDirList(id, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}
	/**
	 * addL2lastNTranc
	 * 
	 * @param code
	 * @param marketID
	 * @param lastTradeIndex
	 * @param lastCount
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addL2lastNTranc(String code, byte marketID,
			int lastTradeIndex, short lastCount,
			QuoteDataInterface callbackView, short orderID) {
		// Same pattern; replies of type 81 fill the shared L2LastNTrancData.
		byte[] send;
		try {
			send = quoteData.createL2LastNTranc(code, marketID, lastTradeIndex,
					lastCount, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * addL2UniZhuBi
	 * 
	 * @param code
	 * @param marketID
	 * @param lastIndex
	 * @param length
	 * @param lastTradeIndex
	 * @param lastCount
	 * @param callbackView
	 * @param orderID
	 * @param orderid2
	 * @param orderid3
	 */
	public synchronized void addL2UniZhuBi(String code, byte marketID,
			int lastIndex, short length, int lastTradeIndex, short lastCount,
			QuoteDataInterface callbackView, short orderID, short orderid2,
			short orderid3) {
		// Three requests in one send: detail with the first flag true (orderID), last N trades
		// (orderid2), and last trade order queue (orderid3). Each has its own ID so dispatch can
		// route the replies.
		byte[] send;
		try {
			send = quoteData.createDetail(true, code, marketID, lastIndex,
					length, orderID, false);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			byte[] send1 = quoteData.createL2LastNTranc(code, marketID,
					lastTradeIndex, lastCount, orderid2);
			orderList.addElement(new OrderObject(callbackView, orderid2, send1));
			send = BytesTools.appendBytes(send, send1);
			byte[] send2 = quoteData.createL2LastTradeOrderQueue(code, marketID,
					orderid3);
			orderList.addElement(new OrderObject(callbackView, orderid3, send2));
			send = BytesTools.appendBytes(send, send2);
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	
	/**
	 * addL2lastTradeOrderQueue
	 * 
	 * @param code
	 * @param marketID
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addL2lastTradeOrderQueue(String code,
			byte marketID, QuoteDataInterface callbackView, short orderID) {
		// Same pattern as the single add methods, with the trade order queue builder.
		byte[] send;
		try {
			send = quoteData.createL2LastTradeOrderQueue(code, marketID, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * addL2TransStat
	 * 
	 * @param code
	 * @param marketID
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addL2TransStat(String code, byte marketID,QuoteDataInterface callbackView, short orderID) {
		// Same pattern; type 90 replies fill the shared L2TransStatData.
		byte[] send;
		try {
			send = quoteData.createL2TransStat(code, marketID,orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}
	/**
	 * 
	 * addL2CancleOrder
	 * @param source
	 * @param direction
	 * @param code
	 * @param marketID
	 * @param lastCancleIndex
	 * @param length
	 * @param callbackView
	 * @param orderID
	 * @param orderID1
	 */
	public synchronized void addL2CancleOrder(byte source, byte direction,
			String code, byte marketID, int lastCancleIndex, short length,
			QuoteDataInterface callbackView, short orderID, short orderID1) {
		// Two requests that differ only in their leading byte, source for orderID and direction
		// for orderID1. Code, market, start index and length are the same for both, and they go
		// out in one send.
		byte[] send;
		try {
			send = quoteData.createL2CancleOrder(source, code, marketID,
					lastCancleIndex, length, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			byte[] send1 = quoteData.createL2CancleOrder(direction, code,
					marketID, lastCancleIndex, length, orderID1);
			orderList.addElement(new OrderObject(callbackView, orderID1, send1));
			send = BytesTools.appendBytes(send, send1);
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}
	/**
	 * addRelInfo
	 * 
	 * @param code
	 * @param marketID
	 * @param isBuy
	 * @param lastTime
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addRelInfo(String code, byte marketID,byte isBuy,long lastTime,
			QuoteDataInterface callbackView, short orderID) {
		// Same pattern as the single add methods, with the related info builder.
		byte[] send;
		try {
			send = quoteData.createRelInfo(code, marketID, isBuy, lastTime, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}
	/**
	 * addSinglePrice
	 * 
	 * @param code
	 * @param marketID
	 * @param fieldIndex
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addSinglePrice(String code, byte marketID,short fieldIndex[], QuoteDataInterface callbackView, short orderID) {
		// Mode byte 1, as in the other add methods; no update variant exists here for this
		// request.
		byte[] send;
		try {
			send = quoteData.createSinglePrice(code, marketID, fieldIndex,orderID,
					(byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}
	/**
	 * addOverallRanking
	 * 
	 * @param alBlockID
	 * @param anCount
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addOverallRanking(long alBlockID, int anCount,
			QuoteDataInterface callbackView, short orderID) {
		// Prints a hex dump of the packet to standard output before sending.
		byte[] send;
		try {
			send = quoteData.createOverallRanking(alBlockID, anCount, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			System.out.println("======>OverallRanking data:["
					+ BytesTools.dumpBytes(send) + "]");
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * addOptionPrice
	 * 
	 * @param cm
	 * @param fieldCount
	 * @param callbackView
	 * @param orderID
	 * @param optionAndIndex
	 */
	public synchronized void addOptionPrice(Object[][] cm, short[] fieldCount,
			QuoteDataInterface callbackView, short orderID,
			boolean optionAndIndex) {

		// The flag is set before anything is built, so even a failed build changes how later type
		// 32 replies are routed.
		byte[] send;
		this.indexFlag = optionAndIndex;
		try {
			// Each row of cm is one instrument. Element 0 is a String code turned into bytes by
			// checkStock, and every later element must be a Byte, written as one byte. Example:
			// row {code, (byte)1, (byte)2} yields checkStock(code) followed by bytes 1 and 2. Any
			// other element type throws ClassCastException.
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			for (int i = 0; i < cm.length; i++) {
				Object[] temp = cm[i];
				for (int j = 0; j < temp.length; j++) {
					if (j == 0)
						bout.write(quoteData.checkStock((String) temp[j]));
					else
						bout.write(((Byte) temp[j]).intValue());
				}
			}
			// The row count is passed as a short alongside the concatenated row bytes.
			send = quoteData.createOptionPrice((short) cm.length, bout
					.toByteArray(), fieldCount, orderID, (byte) 1);

			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * updateAddOptionPrice
	 * 
	 * @param cm
	 * @param fieldCount
	 * @param callbackView
	 * @param orderID
	 * @param optionAndIndex
	 */
	public synchronized void updateAddOptionPrice(Object[][] cm,
			short[] fieldCount, QuoteDataInterface callbackView, short orderID,
			boolean optionAndIndex) {
		// Same row encoding as addOptionPrice, but only in HTTP mode, where indexFlag is also
		// updated. The packet built with mode byte 2 replaces the stored one.
		byte[] send;
		if (isHttpConn) {
			this.indexFlag = optionAndIndex;
			try {
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				for (int i = 0; i < cm.length; i++) {
					Object[] temp = cm[i];
					for (int j = 0; j < temp.length; j++) {
						if (j == 0)
							bout.write(quoteData.checkStock((String) temp[j]));
						else
							bout.write(((Byte) temp[j]).intValue());
					}
				}
				send = quoteData.createOptionPrice((short) cm.length, bout
						.toByteArray(), fieldCount, orderID,
						(byte) 2);
				updateSendData(send, orderID);
			} catch (IOException e) {
			}
		}
	}

    /**
     * In HTTP mode every call posts a new request. In socket mode the packet is dropped unless the
     * connection is alive; the order stays in orderList, so ConnOk replays it once connected.
     */
    private void sendRquest(byte[] send, boolean autoRef) {
        lastTime = 0L;
        if (isHttpConn) {
            httpRequest(send);
        } else {
            if (SocketTools.getInstance(this, this).isAlive()) {
                lastTime = 0;
                SocketTools.getInstance(this, this).SendData(send);
            }
        }
    }

    /**
     * free
     */
    private void free() {
        // Drops shared holders and clears the per-order caches. fDataIndex and monitorData are not
        // reset here.
        fData = null;
        kData = null;
        l2KlineOrderData = null;
        l2KlineTrancData = null;
        l2MinOrderData = null;
        dData = null;
        l2dData = null;
        priceData = null;
        l2LastTrancData = null;
        l2LastTradeOrderQueueData = null;
        l2TransStatData = null;
        overallRankingData = null;
        stockSlecData = null;
        minDataV.removeAllElements();
        minZipDataV.removeAllElements();
        L2CancleOrderDataV.removeAllElements();
        relInfoV.removeAllElements();
        dataSelDirData = null;
    }

    /**
     * Packets lie back to back. The first is parsed at offset 0, and each later one is copied into
     * its own array and parsed at 0, with the offset advancing by m_nHeadLength plus 5. Example: a
     * 60-byte buffer whose first header length is 20 moves to offset 25; if the next header length
     * is 30, the offset reaches 60 and the loop stops.
     */
    public void process(byte[] data) {
        UnPackHead hPack = null;
        if (data != null) {
            int len = 0;
            try {
                hPack = new UnPackHead();
                hPack.unpack(data, len, null);

                // a response may carry several packets back to back
                len = hPack.m_nHeadLength + 5;
                dispathData(hPack);
                while (data.length > len) {
                    hPack = new UnPackHead();
                    byte[] data1 = new byte[data.length - len];
                    System.arraycopy(data, len, data1, 0, data1.length);
                    hPack.unpack(data1, 0, null);
                    len = len + hPack.m_nHeadLength + 5;
                    dispathData(hPack);
                }
            } catch (Exception e) {
                // On a parse failure, and unless the app is exiting, a fixed error text goes to
                // every order whose ID matches the last header parsed. Packets after the failure
                // are not processed.
                if(!HomeViewActivity.isExit){
                    if(orderList!=null&&hPack!=null){
              for(int i=0;i<orderList.size();i++){
                      OrderObject ojj=orderList.elementAt(i);
                          if(ojj!=null)
                          if(ojj.orderID==hPack.m_nOrderID)
                           {
                          ojj.quoteDataInterface.errorReport("数据接收错误！");
                          }
                       }
                }
               }
                e.printStackTrace();
                System.out.println("****QuoteDataEng Exception!!");
            }
        }
    }

	/**
	 * @param hPack
	 */
    private void dispathData(UnPackHead hPack) {
        // Dispatches one packet by request type. Each branch unpacks from getStartPos into a
        // shared, per-order or fresh object and calls dispatch on every order whose ID matches.
        // Unmatched types are ignored.
        try {
            // Type 41 reuses one OverallRankingData for all orders.
            if (hPack.getRequestType() == 41) {
                if (overallRankingData == null)
                    overallRankingData = new OverallRankingData();
                int tempPos = hPack.getStartPos();
                overallRankingData.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, overallRankingData);
                        }
                }
            } else
                // 错误信息
                if (hPack.getRequestType() == 16) {// 错误信息
                // Type 16 carries text that starts one byte after the start position and runs to
                // the end. Example: 50 bytes of data with start 10 give 39 bytes from index 11,
                // decoded as UTF-8 and sent to errorReport.
                byte[] bData = hPack.getData();
                int len = bData.length - hPack.getStartPos() - 1;
                byte[] b = new byte[len];
                b = BytesTools.subBytes(bData, hPack.getStartPos() + 1, b.length);
                String error = new String(b, "UTF-8");
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.errorReport(error);
                        }
                }
                // After reporting, the order is dropped in HTTP mode so the timer stops resending
                // it.
                cancelHttpOrder(hPack.m_nOrderID);

            } else
                if ((hPack.getRequestType() == 43)
                    || (hPack.getRequestType() == 32)
                    || (hPack.getRequestType() == 40)
                    || (hPack.getRequestType() == 42)
                    || (hPack.getRequestType() == 45)
                    || (hPack.getRequestType() == 46)) {
                // Option and index replies share these six types; indexFlag decides whether type
                // 32 goes to its own holder.
                if ((hPack.getRequestType() == 32) && this.indexFlag) {
                    if (fDataIndex == null)
                        fDataIndex = new OptionPriceData();
                    int tempPos = hPack.getStartPos();
                    fDataIndex.setPackType(hPack.m_nMinPackType);
                    fDataIndex.unpack(hPack.getData(), tempPos, null);
                    for (int i = 0; i < orderList.size(); i++) {
                        OrderObject ojj = orderList.elementAt(i);
                        if (ojj != null)
                            if (ojj.orderID == hPack.m_nOrderID)
                                ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, fDataIndex);
                    }

                } else {

                    if (fData == null)
                        fData = new OptionPriceData();
                    int tempPos = hPack.getStartPos();
                    // Type 40 reads a 4-byte total after 8 skipped bytes. Example: start 10 means
                    // bytes 10 to 17 are read and discarded, the total comes from 18 to 21, and
                    // unpacking begins at 22.
                    if (hPack.getRequestType() == 40) {
                        // the leading block id is skipped
                        BytesTools.bytesToLong(hPack.getData(), tempPos);
                        tempPos += 8;
                        int total = BytesTools.bytesToInt(hPack.getData(), tempPos);
                        tempPos += 4;
                        fData.totalsize = total;
                        fData.setPackType((byte) 1);
                    } else
                        if (hPack.getRequestType() == 42) {
                        // Type 42 carries a 2-byte total before the rows, and the pack type is
                        // forced to 1 as for type 40.
                        short total = BytesTools.bytesToShort(hPack.getData(), tempPos);
                        tempPos += 2;
                        fData.totalsize = total;
                        fData.setPackType((byte) 1);
                    } else {
                        fData.setPackType(hPack.m_nMinPackType);
                    }
                    fData.unpack(hPack.getData(), tempPos, null);
                    // Type 45 has no total field, so the unpacked length becomes the total.
                    if (hPack.getRequestType() == 45) {
                        fData.totalsize = fData.m_nLen;
                    }

                    for (int i = 0; i < orderList.size(); i++) {
                        OrderObject ojj = orderList.elementAt(i);
                        if (ojj != null)
                            if (hPack.m_nOrderID == ojj.orderID) {
                                ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, fData);
                            }
                    }
                    lastTime = System.currentTimeMillis();
                }
            } else
                // 单向排行榜
                if (hPack.getRequestType() == 1) {
                // Type 1 is not unpacked here. The raw bytes and the start offset are passed as an
                // Object array for the callback to parse, and the order is removed after dispatch,
                // so it answers once.
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID,
                                    new Object[]{hPack.getData(), new Integer(hPack.getStartPos())});
                            orderList.removeElementAt(i);
                        }
                }
            } else
                // 监控
                if (hPack.getRequestType() == 2) {
                // The callback receives only the points of the shared MonitorData, not the holder
                // itself.
                if (monitorData == null)
                    monitorData = new MonitorData();
                monitorData.unpack(hPack.getData(), hPack.getStartPos(), null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, monitorData.getPoints());
                        }
                }
            } else
                // 分时K线
                if (hPack.getRequestType() == 48) {
                // Looks up the MinZipData owned by this order ID, or registers a new one on its
                // first reply. Later replies for the same ID unpack into the same object.
                boolean isExit = false;
                MinZipData mData = null;
                for (int i = 0; i < minZipDataV.size(); i++) {
                    if (((Short) minZipDataV.elementAt(i)[0]).shortValue() == hPack.m_nOrderID) {
                        isExit = true;
                        mData = (MinZipData) minZipDataV.elementAt(i)[1];
                        break;
                    }
                }
                if (!isExit) {
                    minZipDataV.add(new Object[]{hPack.m_nOrderID,
                            (mData = new MinZipData())});
                }
                int tempPos = hPack.getStartPos();
                mData.setPackType(hPack.m_nMinPackType);
                mData.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, mData);
                        }
                }
            } else
                // L2撤单指数
                if (hPack.getRequestType() == 84) {
                // Same per-order lookup as type 48, with L2CancleOrderQueueData kept in
                // L2CancleOrderDataV.
                boolean isExit = false;
                L2CancleOrderQueueData mData = null;
                for (int i = 0; i < L2CancleOrderDataV.size(); i++) {
                    if (((Short) L2CancleOrderDataV.elementAt(i)[0]).shortValue() == hPack.m_nOrderID) {
                        isExit = true;
                        mData = (L2CancleOrderQueueData) L2CancleOrderDataV
                                .elementAt(i)[1];
                        break;
                    }
                }
                if (!isExit) {
                    L2CancleOrderDataV.add(new Object[]{hPack.m_nOrderID,
                            (mData = new L2CancleOrderQueueData())});
                }
                int tempPos = hPack.getStartPos();
                mData.setPackType(hPack.m_nMinPackType);
                mData.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, mData);
                        }
                }
            } else
                // 单个股票的价格指数
                if (hPack.getRequestType() == 33) {
                // Type 33 reuses one PriceData for all price orders.
                if (priceData == null)
                    priceData = new PriceData();
                int tempPos = hPack.getStartPos();
                priceData.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, priceData);
                        }
                }
            } else
                // 历史走势
                if (hPack.getRequestType() == 50) {
                // Type 50 gets a fresh MinZipData marked as history before unpacking, and the
                // order is removed after its dispatch.
                MinZipData history = new MinZipData();
                history.setIsHistoryMin();
                int tempPos = hPack.getStartPos();
                history.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, history);
                            orderList.removeElementAt(i);
                        }
                }
            } else
                // 被动推送的L1
                if (hPack.getRequestType() == 38) {
                // Type 38 uses the DetailedData built with false.
                if (dData == null) {
                    dData = new DetailedData(false);
                }
                int tempPos = hPack.getStartPos();
                dData.setPackType(hPack.m_nMinPackType);
                dData.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, dData);
                        }
                }
            } else
                // 逐笔成交
                if (hPack.getRequestType() == 80) {
                // Type 80 uses the DetailedData built with true.
                if (l2dData == null) {
                    l2dData = new DetailedData(true);
                }
                int tempPos = hPack.getStartPos();
                l2dData.setPackType(hPack.m_nMinPackType);
                l2dData.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, l2dData);
                        }
                }
            } else
                // L2最后n笔成交
                if (hPack.getRequestType() == 81) {
                // Type 81 reuses one L2LastNTrancData across orders.
                if (l2LastTrancData == null) {
                    l2LastTrancData = new L2LastNTrancData();
                }
                int tempPos = hPack.getStartPos();
                l2LastTrancData.setPackType(hPack.m_nMinPackType);
                l2LastTrancData.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, l2LastTrancData);
                        }
                }
            } else
                // l2 last trade order queue
                if (hPack.getRequestType() == 83) {
                // Type 83 reuses one L2LastTradeOrderQueueData across orders.
                if (l2LastTradeOrderQueueData == null) {
                    l2LastTradeOrderQueueData = new L2LastTradeOrderQueueData();
                }
                int tempPos = hPack.getStartPos();
                l2LastTradeOrderQueueData.setPackType(hPack.m_nMinPackType);
                l2LastTradeOrderQueueData.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, l2LastTradeOrderQueueData);
                        }
                }
            } else

                // 相关信息
                if (hPack.getRequestType() == 44) {
                // Same per-order lookup as type 48, with RelInfoData kept in relInfoV. addUniMin's
                // two related info orders therefore keep separate objects.
                boolean isExit = false;
                RelInfoData relInfo = null;
                for (int i = 0; i < relInfoV.size(); i++) {
                    if (((Short) relInfoV.elementAt(i)[0]).shortValue() == hPack.m_nOrderID) {
                        isExit = true;
                        relInfo = (RelInfoData) relInfoV.elementAt(i)[1];
                        break;
                    }
                }
                if (!isExit) {
                    relInfoV.add(new Object[]{hPack.m_nOrderID,
                            (relInfo = new RelInfoData())});
                }

                int tempPos = hPack.getStartPos();
                relInfo.setPackType(hPack.m_nMinPackType);
                relInfo.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, relInfo);
                        }
                }
            } else
                // level2按分钟分笔成交
                if (hPack.getRequestType() == 91) {
                // If a K-line reply (type 49) has been unpacked earlier, its KData is handed over
                // before unpacking; otherwise unpacking runs without it.
                if (l2KlineOrderData == null)
                    l2KlineOrderData = new L2KLineOrder();
                int tempPos = hPack.getStartPos();
                l2KlineOrderData.setPackType(hPack.m_nMinPackType);
                if(kData!=null){
                    l2KlineOrderData.setKdata(this.kData);
                }
                l2KlineOrderData.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, l2KlineOrderData);
                        }
                }
            } else
                // level2按分钟逐笔成交
                if (hPack.getRequestType() == 92) {
                // Same KData hand-over as type 91 before unpacking the trade K-line.
                if (l2KlineTrancData == null)
                    l2KlineTrancData = new L2KLineTranc();
                int tempPos = hPack.getStartPos();
                l2KlineTrancData.setPackType(hPack.m_nMinPackType);
                if(kData!=null){
                    l2KlineTrancData.setKdata(this.kData);
                }
                l2KlineTrancData.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, l2KlineTrancData);
                        }
                }
            } else
                // l2 定制委托数据
                if (hPack.getRequestType() == 93) {
                // Type 93 reuses one L2MinOrderData across orders.
                if (l2MinOrderData == null) {
                    l2MinOrderData = new L2MinOrderData();
                }
                int tempPos = hPack.getStartPos();
                l2MinOrderData.setPackType(hPack.m_nMinPackType);
                l2MinOrderData.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, l2MinOrderData);
                        }
                }
            } else
                // k线
                if (hPack.getRequestType() == 49) {
                // Type 49 reuses one KData, which the type 91 and 92 branches also read.
                if (kData == null) {
                    kData = new KData();
                }
                int tempPos = hPack.getStartPos();
                kData.setPackType(hPack.m_nMinPackType);
                kData.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, kData);
                        }
                }

            }
                // level2
                // 按分钟逐笔成交统计
                else
                    if (hPack.getRequestType() == 90) {
                // Type 90 reuses one L2TransStatData across orders.
                if (l2TransStatData == null)
                    l2TransStatData = new L2TransStatData();
                int tempPos = hPack.getStartPos();
                l2TransStatData.setPackType(hPack.m_nMinPackType);
                l2TransStatData.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, l2TransStatData);
                        }
                }
            }
                else
                    // 选股
                    if (hPack.getRequestType() == 112) {
                // Type 112 is unpacked without setting a pack type.
                if (stockSlecData == null)
                    stockSlecData = new StockSlecData();
                int tempPos = hPack.getStartPos();
                stockSlecData.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, stockSlecData);
                        }
                }
            } else
                //字典表新的接口目录部分
                if (hPack.getRequestType() == 113) {
                // Type 113 reuses one DataSelDirData, also without a pack type.
                if (dataSelDirData == null)
                    dataSelDirData = new DataSelDirData();
                int tempPos = hPack.getStartPos();
                dataSelDirData.unpack(hPack.getData(), tempPos, null);
                for (int i = 0; i < orderList.size(); i++) {
                    OrderObject ojj = orderList.elementAt(i);
                    if (ojj != null)
                        if (ojj.orderID == hPack.m_nOrderID) {
                            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, dataSelDirData);
                        }
                }
            } else if (hPack.getRequestType() == 58) {    
                // Type 58 builds a new SelectStockModelDir for each matching order and removes
                // that order after dispatch. Its own try block prints any failure.
                try {
					for (int i = 0; i < orderList.size(); i++) {
					    OrderObject ojj = orderList.elementAt(i);
					    if (ojj != null) {
					        if (ojj.orderID == hPack.m_nOrderID) {
					            int tempPos = hPack.getStartPos();            
					            SelectStockModelDir ssmd = new SelectStockModelDir();
					            ssmd.unpack(hPack.getData(), tempPos, null);
					            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, ssmd);
					            orderList.removeElementAt(i);
					        }
					    }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}     
            } else if(hPack.getRequestType() == 57){          
                	// Type 57 holds a 4-byte length and then the string bytes. Example: start 6
                	// with a length of 12 reads bytes 10 to 21 as the text. The order is removed
                	// after dispatch.
                	try {
            			for (int i = 0; i < orderList.size(); i++) {
            			    OrderObject ojj = orderList.elementAt(i);
            			    if (ojj != null)
            			        if (ojj.orderID == hPack.m_nOrderID) {
            			            int tempPos = hPack.getStartPos();
            			            int len = BytesTools.bytesToInt(hPack.getData(), tempPos);
            			            tempPos += 4;
            			            ojj.quoteDataInterface.dispatch(hPack.m_nOrderID, Util
            			                    .StringBytesToString(hPack.getData(), tempPos, len));
            			            orderList.removeElementAt(i);
            			        }
            			}
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                }      
        } catch (Exception e) {
            // A failure inside one packet is printed and swallowed, so process still moves on to
            // the next packet in the buffer.
            e.printStackTrace();
        }
    }

	/**
	 * processError
	 * 
	 * @param error
	 */
	public void processError(String error) {
        // Sends the same error to every live order, unless the app is exiting.
        if(!HomeViewActivity.isExit){
            if(orderList!=null){
              for(int i=0;i<orderList.size();i++){
                      OrderObject ojj=orderList.elementAt(i);
                      ojj.quoteDataInterface.errorReport(error);
                  }
              }
        }
	}

	/**
	 * ConnOk
	 */
	public void ConnOk() {
		// On connection, the stored packets of all orders, auto-refreshing or not, are joined in
		// list order and sent as one buffer, so every subscription is replayed.
		if ((orderList != null) && (orderList.size() > 0)) {

			byte[] sendT = orderList.elementAt(0).packge;
			for (int i = 1; i < orderList.size(); i++) {

				sendT = BytesTools.appendBytes(sendT, orderList.elementAt(i).packge);
			}
			sendRquest(sendT, false);
		}
	}

	// //////////////////////////////////////////
	// 以下为HTTP通讯部分
	// //////////////////////////////
	class RData implements ReceiveData {

		/**
		 * The busy flag is cleared before processing, and again in the catch, so the timer is
		 * unblocked even if processing throws.
		 */
		public void receiveData(byte[] rData) {
			try {
				isHttpRequesting = false;
				process(rData);
			} catch (Exception e) {
				isHttpRequesting = false;
			}
		}

		/**
		 * A timeout clears the busy flag so the next timer tick can resend.
		 */
		public void timeOut() {
			isHttpRequesting = false;
			System.out.println("Quote timeout!");
		}

		/**
		 * A cancel also clears the busy flag.
		 */
		public void cancel() {
			isHttpRequesting = false;
			System.out.println("Quote cancel!");
		}

		/**
		 * error receive package error and send package error
		 */
		public void error() {
			// Send or receive errors also clear the flag; no error goes to the orders here.
			isHttpRequesting = false;
		}

	}

    /**
     * The session query string uses the main credentials unless the user ID is empty or the
     * literal "null", or the session ID is empty; then the QS credentials are used. Any Throwable
     * is swallowed.
     */
    public void httpRequest(byte[] bSend) {

        try {
            boolean autoUpdate = false;
            String url = AppInfo.ADD_Quote;
            String ss = "userid=" + AppInfo.userid +
                        "&sessionid=" + AppInfo.SessionID +
                        "&clientversion=aj_android_aj01_1.0.0.1_001";
            if ("null".equals(AppInfo.userid) ||
                "".equals(AppInfo.userid) ||
                "".equals(AppInfo.SessionID)) {
                ss = "userid=" + AppInfo.QS_userid +
                     "&sessionid=" + AppInfo.QS_SessionID +
                     "&clientversion=aj_android_aj01_1.0.0.1_001";
            }
            // Joins the query to the base address. A base ending in "?" takes it directly, a base
            // that already has parameters gets "&", and a base without "?" gets "?". A "?" at
            // position 0 counts as absent.
            if (url.indexOf("?") > 0) {
                if (url.endsWith("?")) {
                    url += ss;
                } else {
                    url = url + "&" + ss;
                }

            } else {
                url = url + "?" + ss;
            }
            // Each request gets its own engine and item, with an RData instance as the reply
            // callback.
            NetEngineItem item = new NetEngineItem(new RData(), url, bSend, autoUpdate, true);
            NetEngine eng = new NetEngine();

            eng.setWapGateway(false);
            eng.setNetEngineItem(item);
        } catch (Throwable e) {

        }

    }

	/**
	 * Cancels only the task; a null task, as in socket mode, is skipped.
	 */
	public void stopRefresh() {
		if (aTimerTask != null)
			aTimerTask.cancel();
	}

    /**
     * Runs every 30000 ms, first after 30000 ms. Each tick is skipped while an HTTP request is
     * marked busy or outside the time window.
     */
    public void processRefresh() {
        int it = 30000;
        if (it == 0)
            return;
        Timer aTimer = new Timer();
        aTimerTask = new TimerTask() {
            public final void run() {
                if (!isHttpRequesting) {
                    if (isAutoUpdateTime()) {
                        if (orderList != null && orderList.size() > 0) {                       
                            // Example: orders A (no auto-refresh), B (auto), C (no), D (auto) give
                            // k = 1 after the scan; B is taken and k becomes 2, and the loop
                            // appends D. With no auto order, sendT stays empty and nothing is
                            // sent.
                            byte[] sendT = new byte[0];
                            int k = 0;
                            // start from the first order that refreshes automatically
                            while (k < orderList.size() && !orderList.elementAt(k).isAutoReflesh)
                                k++;
                            if (k < orderList.size()) {
                                sendT = orderList.elementAt(k).packge;
                                k++;
                            }
                            if (k>0) {
                                for (int i = k; i < orderList.size(); i++)
                                    if (orderList.elementAt(i).isAutoReflesh)
                                        sendT = BytesTools.appendBytes(sendT,
                                                orderList.elementAt(i).packge);
                                if (sendT.length > 0)
                                    sendRquest(sendT,false);                               
                            }
                        }

                    }

                }
            }
        };
        // Fixed rate, so a late tick is followed by catch-up runs rather than drifting.
        aTimer.scheduleAtFixedRate(aTimerTask, it, it);
    }

	/**
	 * Minutes since midnight are shifted by AppInfo.m_iOffsetMinute, and 1440 is added before the
	 * modulo so negative offsets stay positive. Example: 00:02 with offset -5 gives 1437. The
	 * window accepts 540 to 930, that is 09:00 to 15:30 inclusive; 14:10 with offset -5 gives 845,
	 * which is inside.
	 */
	private boolean isAutoUpdateTime() {
		boolean updateFlag = false;
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		final int tempT = 24 * 60;
		int currentMin = (hour * 60 + min + AppInfo.m_iOffsetMinute + tempT) % tempT;
		if (currentMin > (9 * 60 - 1) && currentMin < (15 * 60 + 31)) {
			updateFlag = true;
		}
		return updateFlag;
	}

	/**
	 * @param send
	 * @param orderID
	 */
	private synchronized void updateSendData(byte[] send, short orderID) {
		// Only the first order with this ID gets the new packet. An empty or missing list, or an
		// unknown ID, leaves everything unchanged.
		if ((orderList != null) && (orderList.size() > 0))
			for (int i = 0; i < orderList.size(); i++)
				if (orderID == orderList.elementAt(i).orderID) {
					orderList.elementAt(i).packge = send;
					return;
				}
	}

	/**
	 * @param cancleOrderId
	 */
	public void cancelHttpOrder(short cancleOrderId) {
        // HTTP only. It removes the matching order locally, with no cancel packet, so the timer
        // stops resending it; it returns after the first removal.
        if (isHttpConn) {
            if ((orderList != null) && (orderList.size() > 0))
                for (int i = 1; i < orderList.size(); i++)
                    if (cancleOrderId == orderList.elementAt(i).orderID) {
                        orderList.remove(i);
                        return;
                    }
        }
	}
	
	    /**
	     * Only action type 100 is handled, asking the home screen to request authorization; other
	     * types are ignored.
	     */
	    public void OnAction(BaseControl self, int type, Object arg) {
	        if(type==100)
	        {
	            HomeViewActivity.HomeInstance.requestAuth();
	        }
	        
	       
	    }
	
	/**
	 * Two directory requests, model and filter, with separate IDs, are sent in one buffer. Both
	 * orders share the callback.
	 */
	public synchronized void addStockSelDataDir(QuoteDataInterface callbackView,short orderID,short orderID2) {
		byte[] send;
		try {
			send = quoteData.createSelStockModelDir(orderID);
			orderList.addElement(new OrderObject(callbackView,
					orderID, send));

			byte[] send1 = quoteData.createSelStockModelFilterDir(orderID2);
			orderList.addElement(new OrderObject(callbackView, orderID2,
					send1));
			send = BytesTools.appendBytes(send, send1);

			sendRquest(send,true);
		} catch (IOException e) {
		}
	}
	/**
	 * Passes the model ID, the modeLong matrix and the paging and sort settings to the builder,
	 * then registers and sends as a single order.
	 */
	public synchronized void addSelStockModelList(short selectType,short modeID,long modeLong[][],int startIndex,short pageSize,
			short sortField, byte sortMode,QuoteDataInterface callbackView, short orderID) {
		byte[] send;
		try {
			send = quoteData.createSelStockModelList(selectType, modeID, modeLong, startIndex, pageSize, sortField, sortMode, orderID);
			orderList.addElement(new OrderObject(callbackView,orderID, send));
			sendRquest(send,true);
		} catch (IOException e) {}
	}
}
