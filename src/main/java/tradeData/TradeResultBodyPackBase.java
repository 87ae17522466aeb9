package tradeData;

import util.BytesTools;
import util.StringTools;

public class TradeResultBodyPackBase implements dataStructure.PackBase {

	// 返回代码
	public String m_sResultCode;

	// 返回消息
	public String m_sResultMsg;

	// 解析数据
	public String[][] m_sData;
	// 成功返回代码
	public static final String SUCCESS_CODE = "0000";

	public static final String SUCCESS_CODE1 = "0000";

	public static final String FAILD_CODE = "0001";

	// 风险评测
	public static final String RISK_EVALUATE_CODE = "6013";
	// 该营业部需要代办下单
	public static final String SHOULD_HAVE_ORDER = "5015";

	public static final String AGENT_OPEN_ACCOUNT = "6014";

	public static final String AGENT_INPUT_ID = "6015";

	public byte[] pack() {
		return null;
	}

	public void unpack(byte[] bSrc, int nStart, Object object) {
		int nStartPos = nStart;
		try {
			byte[] subData = { 0x01 };
			// 解析返回代码
			m_sResultCode = new String(BytesTools.subBytes(bSrc, nStartPos,
					4), "UTF-8");
			nStartPos = 5;

			// 解析返回消息
			int nLen = BytesTools.findSubBytesPos(bSrc, subData) - nStartPos;
			m_sResultMsg = new String(BytesTools.subBytes(bSrc, nStartPos,
					nLen), "UTF-8");
			nStartPos += nLen + 1;

			// 若报文体需要解析：检查是否还有报文体
			if (nStartPos < bSrc.length - 1) {
				nLen = bSrc.length - nStartPos;
				String body = new String(BytesTools.subBytes(bSrc, nStartPos,
						nLen), "UTF-8");
				m_sData = StringTools.split(body, Character.toString('\u0001'),
						"\0");
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public int size() {
		return 0;
	}

}
