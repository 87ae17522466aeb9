/*
 * run() fills the shared static dicStocks and dicVersion from the saved or bundled bytes and
 * copies them to SQLite. It then hands itself to QuoteDataEng as the receiver of the code-list
 * request. dispatch() is the reply callback: it parses a newer list, saves it to the file and the
 * table, then passes the list in use to the optional listener. search() reads the current list
 * from any thread without locking. This works because load() builds a new Vector and only then
 * swaps the reference, so a search sees either the old list or the new one whole.
 */
package solnevio.viewActivity;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import app.baseclass.QuoteDataInterface;
import app.baseclass.Stock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

import talriria.QuoteDataEng;

import util.BytesTools;
import util.Util;

/**
 * The stock code dictionary: the codes, names and pinyin initials that the code search looks in.
 * The thread loads the last copy the server sent (the app's file "quotedic"), or else the one that
 * ships as R.raw.quotedic, then asks the quote server for the code list (type 1) with that copy's
 * version and keeps and saves the list the server answers.
 * Dictionary bytes (the file, the raw resource and the reply's body alike): short version length,
 * version (ASCII), short count, then count records of CodeInfo's 33 bytes (code 6, name 24 UTF-8,
 * decimals 1, market 1, type 1) and 8 bytes of pinyin initials (ASCII), padded with zeros.
 * A reply with count 0 means the version asked for is current.
 * The list in use is also kept in table dicTab of qdic.db in the app's data folder, where the
 * watch-list download looks up the names of the codes it gets.
 */
public class QuoteDic extends Thread implements QuoteDataInterface {
	static final String FILE_NAME = "quotedic";
	/**
	 * 33 bytes of CodeInfo plus 8 pinyin bytes, so record i starts 41*i bytes after the first
	 * record.
	 */
	private static final int RECORD_LEN = 33 + 8;
	/**
	 * load replaces this reference and never changes a list in place. It starts empty, so search
	 * finds nothing until a dictionary loads.
	 */
	private static Vector<Stock> dicStocks = new Vector<Stock>();
	/**
	 * run() sends this version to the server as the one the app already has.
	 */
	private static String dicVersion = "";
	private Activity activity;
	private QuoteDataInterface listener;

	public QuoteDic(Activity activity) {
		this.activity = activity;
	}

	public void setLitener(QuoteDataInterface listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			byte[] dic = null;
			// The saved file is tried first, and dispatch writes only a list that has records to
			// it. A file with no records falls back to the raw resource. An exception while
			// reading either copy skips straight to the server request with whatever list is in
			// use.
			File f = new File(activity.getFilesDir(), FILE_NAME);
			if (f.exists()) {
				dic = readAll(new FileInputStream(f));
			}
			if (dic == null || !load(dic)) {
				load(readAll(activity.getResources().openRawResource(R.raw.quotedic)));
			}
			saveTable();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs whether or not loading worked, so the server is always asked; the version sent is
		// the one of whichever copy loaded.
		QuoteDataEng.getInstance().addCodeList(dicVersion.getBytes(),
				QuoteDataEng.getInstance().getOrderID(), this);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Takes a dictionary from b at start and returns where it ends. Returns -1 when it holds no
	 * records, and then keeps the dictionary there was.
	 */
	static int load(byte[] b, int start) {
		int pos = start;
		// With a version length of 4 at start 0, the version takes bytes 2 to 5, the count bytes 6
		// and 7, and the first record starts at 8.
		int verLen = BytesTools.bytesToShort(b, pos);
		pos += 2;
		String version = new String(b, pos, verLen);
		pos += verLen;
		int count = BytesTools.bytesToShort(b, pos);
		pos += 2;
		// A count of 0, or one read as negative, returns before dicStocks is touched, so the list
		// in use stays.
		if (count <= 0) {
			return -1;
		}
		Vector<Stock> stocks = new Vector<Stock>(count);
		for (int i = 0; i < count; i++) {
			Stock stk = new Stock();
			stk.setStockCode(Util.StringBytesToString(b, pos, 6));
			stk.setStockName(Util.StringBytesToString(b, pos + 6, 24));
			// Within a record: code at 0 to 5, name at 6 to 29, market at 31, type at 32, pinyin
			// at 33 to 40. The decimals byte at 30 is not read.
			stk.setMarketID(b[pos + 31]);
			stk.setStockType(b[pos + 32]);
			stk.setStockPinyin(Util.StringBytesToString(b, pos + 33, 8));
			stocks.add(stk);
			pos += RECORD_LEN;
		}
		// The new list and version are assigned only after every record has parsed, so a short
		// buffer throws partway and leaves the old dictionary in place.
		dicStocks = stocks;
		dicVersion = version;
		// The end is start + 4 + version length + 41*count; for example start 10, version length 4
		// and 2 records give 10+2+4+2+82 = 100. dispatch uses it to save exactly that span.
		return pos;
	}

	/** Writes the list in use to table dicTab of qdic.db. */
	private static void saveTable() {
		// The table is dropped and rebuilt inside one transaction, so a failure before
		// setTransactionSuccessful rolls back and the old table stays.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/solnevio.viewActivity/qdic.db", null);
		try {
			db.beginTransaction();
			db.execSQL("DROP TABLE IF EXISTS dicTab");
			db.execSQL("CREATE TABLE dicTab (stockCode TEXT, stockName TEXT, StockPY TEXT, stockType INTEGER, marketID INTEGER)");
			for (Stock s : dicStocks)
				db.execSQL("INSERT INTO dicTab VALUES (?, ?, ?, ?, ?)", new Object[] { s.getStockCode(),
						s.getStockName(), s.getStockPinyin(), s.getStockType(), s.getMarketID() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	private static boolean load(byte[] b) {
		// Any dictionary with at least one record ends past offset 0, so true means a list was
		// loaded.
		return load(b, 0) > 0;
	}

	/**
	 * The dictionary's stocks whose code or pinyin initials start with key (letters in any case),
	 * at most max of them, codes before pinyin; a stock that matched by its code is not listed again
	 * for its pinyin.
	 */
	public static Vector<Stock> search(String key, int max) {
		Vector<Stock> result = new Vector<Stock>();
		if (key == null || key.length() == 0)
			return result;
		// Upper-casing both sides makes letters match in any case: "pa" matches pinyin stored as
		// "PA..." or "pa...".
		String upper = key.toUpperCase();
		// The reference is taken once, so a load in dispatch during the search does not switch
		// lists partway.
		Vector<Stock> stocks = dicStocks;
		for (int pass = 0; pass < 2 && result.size() < max; pass++) {
			for (int i = 0; i < stocks.size() && result.size() < max; i++) {
				Stock stk = stocks.elementAt(i);
				String s = pass == 0 ? stk.getStockCode() : stk.getStockPinyin();
				if (s != null && s.toUpperCase().startsWith(upper)
						&& (pass == 0 || !stk.getStockCode().toUpperCase().startsWith(upper))) {
					result.add(stk);
				}
			}
		}
		return result;
	}

	@Override
	public void dispatch(int id, Object p) {
		if (p instanceof Object[]) {
			Object[] reply = (Object[]) p;
			// reply carries the bytes and the offset at which the dictionary starts within them.
			byte[] data = (byte[]) reply[0];
			int start = ((Integer) reply[1]).intValue();
			try {
				// A newer list replaces the one in use and is kept for the next start.
				int end = load(data, start);
				// A count-0 reply returns -1, so nothing is written and the list from run() stays.
				if (end > 0) {
					FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), FILE_NAME));
					// Only the dictionary's own span is written, so the file has the raw
					// resource's layout and run() can load it from offset 0 next time.
					out.write(data, start, end - start);
					out.close();
					saveTable();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The listener gets the list in use whether or not the reply replaced it, and also when p
		// is not an Object[].
		if (listener != null) {
			listener.dispatch(id, dicStocks);
		}
	}

	@Override
	public void errorReport(String str) {
		if (listener != null) {
			listener.errorReport(str);
		}
	}
}
