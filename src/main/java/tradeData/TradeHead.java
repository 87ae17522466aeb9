/*
 * Builds and parses the text header of trade packets as NUL-terminated fields. pack joins the
 * fields in a fixed order and, once the server has flagged support, renews the last five session
 * digits with a rolling counter. unpack reads a reply at fixed offsets and records the session ID
 * and that flag. DepartmentId and the flag are static, so every TradeHead shares them.
 */
package tradeData;

import recordStore.RecordStoreManager;

import util.BytesTools;
import util.StringTools;

public class TradeHead implements dataStructure.PackBase {

	public TradeHead() {
		DEFAULT_SERIAlNO = "012345678901234567890123";
		m_nSessionCount = 0;
		ProtocolID = "SLUTF8";
		VersionID = "15";
		PackFlag = "C";
		PackType = "R";
		NextPages = "0";
		String number = RecordStoreManager.getInstance().readRecord(
				RecordStoreManager.Mobile);
		// Uses the stored phone number only when it has 11 characters, padding it with 13 spaces
		// to the 24 characters of DEFAULT_SERIAlNO; "" or "null" from readRecord fall back to the
		// default.
		if (number != null && number.length() == 11) {
			SerialNo = number + "             ";
		} else {
			SerialNo = DEFAULT_SERIAlNO;
		}
		RecCount = "0001";
		NextPacket = "0";
		m_nSessionCount = 0;
		SessionID = "0000000000000000";
		isLogin = false;
		m_strPreSendSession = "";
	}

	private int m_nSessionCount;

	public String ProtocolID;

	public String VersionID;

	public String PackFlag;

	public String PackType;

	public String NextPages;

	// 营业部
	public static String DepartmentId = "000000";

	public String SerialNo;

	public String TransCode;

	public String RecCount;

	public String NextPacket;

	private String SessionID;

	public String PackLen;

	private boolean isLogin;

	private String m_strPreSendSession;

	public final String DEFAULT_SERIAlNO;

	private static boolean isSupportNewProtocal = false;

	public byte[] pack() {
		String sSessionStr = SessionID;
		if (isSupportNewProtocal) {
			// The counter runs from 1 to 99999 and then wraps to 0, zero-padded to five digits; a
			// count of 42 gives the 11-character session prefix plus "00042".
			m_nSessionCount++;
			if (m_nSessionCount > 99999)
				m_nSessionCount = 0;
			String sCount = String.valueOf(m_nSessionCount);
			for (int i = sCount.length(); i < 5; i++)
				sCount = "0" + sCount;

			sSessionStr = SessionID.substring(0, 11) + sCount;

		}
		m_strPreSendSession = sSessionStr;
		// TransCode and PackLen come from callers or unpack; while they are null, the header
		// carries the text "null".
		String sPack = ProtocolID + '\0' +

		VersionID + '\0' +

		PackFlag + '\0' +

		PackType + '\0' +

		NextPages + '\0' +

		DepartmentId + '\0' +

		SerialNo + '\0' +

		TransCode + '\0' +

		RecCount + '\0'

		+ NextPacket + '\0'

		+ sSessionStr + '\0'

		+ PackLen + '\0';

		return sPack.getBytes();
	}

	public void unpack(byte[] bSrc, int nStart, Object object) {
		int nStartPos = nStart;
		// Skips ProtocolID, VersionID, PackFlag and PackType with their NUL bytes. From start 0
		// the reads land at 14 (NextPages), 23 (SerialNo), 48 (TransCode), 51, 56, 58 (session)
		// and 75 (PackLen).
		nStartPos += 6 + 4;
		nStartPos += 2 + 2;
		NextPages = new String(BytesTools.subBytes(bSrc, nStartPos, 1));
		nStartPos += 2 + 7 ;
		SerialNo = new String(BytesTools.subBytes(bSrc, nStartPos, 24));
		nStartPos += 25;
		TransCode = new String(BytesTools.subBytes(bSrc, nStartPos, 2));
		nStartPos += 3;
		RecCount = new String(BytesTools.subBytes(bSrc, nStartPos, 4));
		nStartPos += 5;
		NextPacket = new String(BytesTools.subBytes(bSrc, nStartPos, 1));
		nStartPos += 2;
		if (TransCode.equals("98") || TransCode.equals("99")) {
			nStartPos += 17;
		} else {
			String sSession = new String(BytesTools.subBytes(bSrc, nStartPos, 16));
			// The first session after login is always adopted. Later sessions replace it only when
			// index 10 is not '*', so a starred session keeps the earlier ID whose prefix pack
			// reuses.
			if (!isLogin) {
				SessionID = sSession;
				isLogin = true;
				if (sSession.length() >= 10 && sSession.indexOf("*", 10) == 10)
					isSupportNewProtocal = true;
				else
					isSupportNewProtocal = false;
			} else if (sSession.length() >= 10 && sSession.indexOf("*", 10) == 10)
				isSupportNewProtocal = true;
			else {
				SessionID = sSession;
				isSupportNewProtocal = false;
			}
			nStartPos += 17;
		}
		System.out.println("===============>unpack  TransCode "+TransCode);
		PackLen = new String(BytesTools.subBytes(bSrc, nStartPos, 4));
	}

	public void setPecCount(int sCurPage, int pageSize) {

		if (sCurPage == 1) {
			RecCount = "*" + StringTools.intToString(pageSize, 3);
		} else {
			RecCount = StringTools.intToString(sCurPage, 4);
		}
	}

	public int size() {
		return pack.length;
	}

	public void clean() {
		SessionID = "0000000000000000";
		isLogin = false;
		DepartmentId = "000000";
		isSupportNewProtocal = false;
	}

}
