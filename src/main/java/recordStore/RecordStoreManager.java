/*
 * Keeps app settings as text columns of one SQLite table in a database file under the app data
 * directory, with one column per tag. getInstance lazily opens the file and creates the table.
 * insertRecord writes a tag's value, and readRecord reads it back, adding the column first when it
 * is missing. close shuts the database and drops the shared instance, so the next getInstance
 * reopens it.
 */
package recordStore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RecordStoreManager {

	private static final String DATA_NAME = "record.db";

	private static final String TAB_NAME = "recordstore";

	private static final String dataPath = "/data/data/solnevio.viewActivity";

	/**
	 * Each public tag constant is a column in the CREATE TABLE below and is passed as the tag to
	 * insertRecord and readRecord.
	 */
	public static final String USERID = "useridTab";

	public static final String TRADE_SET = "tradeTab";

	public static final String OPTION_STOCK = "optionTab";
	
	public static final String OPTION_FUND = "fundOptionTab";

	public static final String SYSTEM_SET = "systemTab";

	public static final String CONN_TYPE = "connTypeTab";

	public static final String Certificate = "certificateTab";

	public static final String Mobile = "mobileTab";

	public final static String UserType = "userTypeTab";

	public static final String QS_USERID = "QSuseridTab";
	
	public static final String QUOTE_ADD = "quoteaddTab";

	public static final String HOME_FUNCTION = "homeFunction";

	private static RecordStoreManager instance;
	
	public static final String PushMsgBandAccount = "pushMsgBandAccountTab";
	
	public static final int AUTHMODE_ANY = 0;
	public static final int AUTHMODE_PRIVATE = 1;

	private final String JIAOCHENG_TAB_NAME = "JiaoChengTab";

	private final String VERSION_NUMBER = "VersionNumber1Tab";

	private SQLiteDatabase dataBase;

	private RecordStoreManager() {
		try {
			// If opening fails, the field stays null and createTable fails inside its own catch;
			// the next insertRecord or readRecord tries the open again.
			dataBase = SQLiteDatabase.openOrCreateDatabase(dataPath + '/'
					+ DATA_NAME, null);
		} catch (Exception e) {
			dataBase = null;
		}
		createTable();
		
	}

	private void createTable() {
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TAB_NAME
				+ " (ID INTEGER PRIMARY KEY,useridTab VARCHAR,tradeTab VARCHAR,optionTab VARCHAR,fundOptionTab VARCHAR,systemTab VARCHAR,connTypeTab VARCHAR,certificateTab VARCHAR,mobileTab VARCHAR,userTypeTab VARCHAR,QSuseridTab VARCHAR,quoteaddTab VARCHAR,homeFunction VARCHAR,pushMsgBandAccountTab VARCHAR);"; // 第一个是自动增长的默认ID
		
		try {

			dataBase.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Keeps the table at one row: with no rows it inserts one holding only this column, otherwise
	 * the UPDATE has no WHERE clause and sets the column on every row. Any Throwable, including
	 * one from an unknown column, is printed and returns false.
	 */
	public boolean insertRecord(String tag, String message) {
		try {
			if (dataBase == null) {
				dataBase = SQLiteDatabase.openOrCreateDatabase(dataPath + '/'
						+ DATA_NAME, null);
			}
			Cursor localCursor = dataBase.rawQuery(
					"SELECT " + tag + " FROM " + TAB_NAME, null);
			int cursorLen = localCursor.getCount();
			String sql;
			if (cursorLen == 0) {
				sql = "insert into " + TAB_NAME + "(" + tag + ")" + " values " + "(?)";
			} else {
				sql = "update recordstore set " + tag + " = " + "?";
			}
			dataBase.execSQL(sql, new Object[] { message });
			localCursor.close();
			return true;
		} catch (Throwable e) {
			System.out.println(e.toString());
			return false;
		}

	}

	public void insertQSuserID() {

	}

	public String readRecord(String tag) {
		
		if (dataBase == null) {
			dataBase = SQLiteDatabase.openOrCreateDatabase(dataPath + '/'
					+ DATA_NAME, null);
		}
		Cursor localCursor;

		try {
			localCursor = dataBase.rawQuery("SELECT " + tag + " FROM "
					+ TAB_NAME, null);
		} catch (Exception e) {
			// 列不存在时补上该列
			dataBase.execSQL("ALTER TABLE " + TAB_NAME + " ADD " + tag);
			localCursor = dataBase.rawQuery("SELECT " + tag + " FROM "
					+ TAB_NAME, null);
		}
		int cursorLen = localCursor.getCount();

		StringBuffer result = new StringBuffer();
		// A row whose column is NULL appends the text "null" through StringBuffer.append, so a
		// column that exists but was never written reads as "null". With no rows, the two option
		// tags give "null" and all other tags give "".
		if (cursorLen != 0) {
			localCursor.moveToFirst();
			while (!localCursor.isAfterLast()) {
				int index = localCursor.getColumnIndex(tag);
				result.append(localCursor.getString(index));
				localCursor.moveToNext();
			}
			localCursor.close();

			return result.toString();
		}
		localCursor.close();
		if (OPTION_STOCK.equals(tag)||OPTION_FUND.equals(tag)) {
			return "null";
		}
		return "";
	}

	public static RecordStoreManager getInstance() {
		if (instance == null) {
			instance = new RecordStoreManager();
		}
		return instance;
	}

	public void close() {
		if (dataBase != null) {
			dataBase.close();
			dataBase = null;
		}
		instance = null;
	}

}
