/*
 * Holds trade login settings in memory, keyed by the names getTypeName gives each type, and stores
 * them as one string in the TRADE_SET column. The constructor reloads that string through
 * initialize, while addRecord, getRecord and deleteRecord work only on the map. Nothing reaches
 * storage until finalized writes the whole map back. initialize restores servers as String[], both
 * history types as String[][] and every other key as a String.
 */
package tradeData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import recordStore.RecordStoreManager;

import util.StringTools;

public class TradeRecord {

	public static final int RECORD_TYPE_USERNAME = 0; // 登录名

	public static final int RECORD_TYPE_USERTYPE = 1; // 用户类型

	public static final int RECORD_TYPE_SAVEFLAG = 2; // 是否记忆密码

	public static final int RECORD_TYPE_BROKERNAME = 3; // 经纪人名称

	public static final int RECORD_TYPE_SERVERS = 4; // 登录帐号

	public static final int RECORD_TYPE_SELECTDEPARTMENTFLAG = 5; // 是否选定营业部

	public static final int RECORD_TYPE_DEPARTMENTNAME = 6; // 营业部名称

	public static final int RECORD_TYPE_DEPARTMENTCODE = 7; // 营业部代码
	
	public static final int RECORD_LOGIN_TYPE = 8;// 登录类型(融资融券为1)

	public static final int RECORD_MARGIN_ACCOUNT = 9;// 融资融券登录帐号
	
	public static final int RECORD_TYPE_MARGINSAVEFLAG = 10;// 融资融券登录是否记录用户名
	
	public static final int RECORD_TYPE_MARGIN_USERTYPE = 11; // 融资融券用户类型
	
	public static final int RECORD_TYPE_HISTORY_USER = 12;// 普通交易历史用户
	
	public static final int RECORD_TYPE_HISTORY_MARGIN_USER = 13;// 融资融券历史用户

	private Hashtable<String, Object> hashtable = new Hashtable<String, Object>();

	private static TradeRecord instance;

	private TradeRecord() {
		String recordedStr = RecordStoreManager.getInstance().readRecord(RecordStoreManager.TRADE_SET);
		// readRecord gives "" for an empty table and "null" for a never-written column, so both
		// mean nothing is stored.
		if (recordedStr != null && recordedStr.trim().length() > 0 && !recordedStr.equals("null")) {
			initialize(recordedStr);
		}
	}

	public static TradeRecord getInstance() {
		if (instance == null) {
			instance = new TradeRecord();
		}
		return instance;
	}

	/**
	 * Drops only the shared instance: changes not yet written by finalized are lost, and the next
	 * getInstance reloads from storage.
	 */
	public void close() {
		instance = null;
	}

	public void addRecord(int type, String value) {
		hashtable.remove(getTypeName(type));
		hashtable.put(getTypeName(type), value);
	}

	public void addRecord(int type, String[] value) {
		hashtable.remove(getTypeName(type));
		hashtable.put(getTypeName(type), value);
	}

	public void addRecord(int type, String[][] value) {
		hashtable.remove(getTypeName(type));
		hashtable.put(getTypeName(type), value);
	}

	// 服务器类型返回首个服务器，历史用户返回String[][]，其余返回String
	public Object getRecord(int type) {
		Object result = null;
		if (type == RECORD_TYPE_SERVERS) {
			// For servers only the first entry comes back, so {a, b} gives "a", and an empty or
			// missing array gives null.
			String[] record = (String[]) hashtable.get(getTypeName(type));
			if (record != null && record.length > 0) {
				result = record[0];
			}

		} else if (type == RECORD_TYPE_HISTORY_USER || type == RECORD_TYPE_HISTORY_MARGIN_USER) {
			String[][] record = (String[][]) hashtable.get(getTypeName(type));
			if (record != null) {
				result = record;
			}

		} else {
			result = (String) hashtable.get(getTypeName(type));
		}
		return result;
	}

	public void deleteRecord(int type) {
		hashtable.remove(getTypeName(type));
	}

	/**
	 * Each entry ends with "|||", key and value are joined by "||", server names by "|", and
	 * history rows by "^" with their fields by "|". For example, username bob and servers {a, b}
	 * give "username||bob|||servers||a|b|||", and history {{u1,t1},{u2,t2}} gives
	 * "historyUsers||u1|t1^u2|t2|||". Values must not contain these separators, since initialize
	 * splits on them. Entry order follows Hashtable enumeration, and initialize does not rely on
	 * it.
	 */
	public void finalized() {
		Enumeration<String> keys = hashtable.keys();
		StringBuffer sb = new StringBuffer();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			// An empty array writes "key|||", a part without a value that reload skips, so the
			// next record stays separate.
			if (key.equals(getTypeName(TradeRecord.RECORD_TYPE_SERVERS))) {
				String[] temp = (String[]) hashtable.get(key);
				sb.append(key + "||");
				for (int i = 0; i < temp.length; i++) {
					if (i == temp.length - 1)
						sb.append(temp[i] + "|||");
					else
						sb.append(temp[i] + "|");
				}
				if (temp.length == 0)
					sb.append("|");
			} else if (key.equals(getTypeName(TradeRecord.RECORD_TYPE_HISTORY_USER)) || key.equals(getTypeName(TradeRecord.RECORD_TYPE_HISTORY_MARGIN_USER))) {
				String[][] temp = (String[][]) hashtable.get(key);
				sb.append(key + "||");
				for (int i = 0; i < temp.length; i++) {
					String[] t = temp[i];
					for (int j = 0; j < t.length; j++) {
						if (j == t.length - 1) {
							if (i == temp.length - 1) {
								sb.append(t[j] + "|||");
							} else {
								sb.append(t[j] + "^");
							}
						} else {
							sb.append(t[j] + "|");
						}

					}
				}
				if (temp.length == 0)
					sb.append("|");
			} else {
				String temp = (String) hashtable.get(key);
				sb.append(key + "||" + temp + "|||");
			}
		}
		String content = sb.toString();
		// The insertRecord result is ignored, so a failed write leaves the previously stored
		// string in place.
		RecordStoreManager.getInstance().insertRecord(RecordStoreManager.TRADE_SET, content);
	}

	private String getTypeName(int type) {
		// Any unlisted type maps to "other", so all such types share one map entry.
		String name = "other";
		switch (type) {
		case RECORD_TYPE_USERNAME: {
			name = "username";
			break;
		}
		case RECORD_TYPE_USERTYPE: {
			name = "usertype";
			break;
		}
		case RECORD_TYPE_SAVEFLAG: {
			name = "saveflag";
			break;
		}
		case RECORD_TYPE_BROKERNAME: {
			name = "brokername";
			break;
		}
		case RECORD_TYPE_SERVERS: {
			name = "servers";
			break;
		}
		case RECORD_TYPE_SELECTDEPARTMENTFLAG: {
			name = "savedepartmentflag";
			break;
		}
		case RECORD_TYPE_DEPARTMENTNAME: {
			name = "departmentname";
			break;
		}
		case RECORD_TYPE_DEPARTMENTCODE: {
			name = "departmentcode";
			break;
		}
		case RECORD_LOGIN_TYPE: {
			name = "logintype";
			break;
		}
		case RECORD_MARGIN_ACCOUNT: {
			name = "marginAccount";
			break;
		}
		case RECORD_TYPE_MARGINSAVEFLAG: {
			name = "saveMarginUserFlag";
			break;
		}
		case RECORD_TYPE_MARGIN_USERTYPE: {
			name = "marginusertype";
			break;
		}
		case RECORD_TYPE_HISTORY_USER: {
			name = "historyUsers";
			break;
		}
		case RECORD_TYPE_HISTORY_MARGIN_USER: {
			name = "historyMarginUsers";
			break;
		}
		}
		return name;
	}

	/**
	 * Parts that give fewer than two pieces when split on "||", such as an empty server list, are
	 * skipped, and a history row for which cutString returns null stays null in the array.
	 */
	private void initialize(String recordedStr) {
		Vector vector_part = StringTools.cutString(recordedStr, "|||");
		for (int i = 0; i < vector_part.size(); i++) {
			String part = (String) vector_part.elementAt(i);
			Vector temp = StringTools.cutString(part, "||");
			if (temp != null && temp.size() >= 2) {
				String key = (String) temp.elementAt(0);
				String value = (String) temp.elementAt(1);
				if (key.equals(getTypeName(TradeRecord.RECORD_TYPE_SERVERS))) {
					Vector v = StringTools.cutString(value, "|");
					if (v != null) {
						String[] array = new String[v.size()];
						for (int j = 0; j < v.size(); j++) {
							array[j] = (String) v.elementAt(j);
						}
						hashtable.put(key, array);
					}
				} else if (key.equals(getTypeName(TradeRecord.RECORD_TYPE_HISTORY_USER)) || key.equals(getTypeName(TradeRecord.RECORD_TYPE_HISTORY_MARGIN_USER))) {
					Vector v = StringTools.cutString(value, "^");
					if (v != null) {
						String[][] m = new String[v.size()][];
						for (int k = 0; k < v.size(); k++) {
							Vector tt = StringTools.cutString((String) v.elementAt(k), "|");
							if (tt != null) {
								String[] array = new String[tt.size()];
								for (int j = 0; j < tt.size(); j++) {
									array[j] = (String) tt.elementAt(j);
								}
								m[k] = array;
							}
						}
						hashtable.put(key, m);
					}
				} else {
					hashtable.put(key, value);
				}
			}
		}
	}
}
