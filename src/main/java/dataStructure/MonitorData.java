/*
 * Decodes a 2-byte count followed by that many fixed 18-byte monitor entries into MonitorPonit
 * objects; each entry is a market byte, a state byte and two 8-byte times.
 */
package dataStructure;

import util.BytesTools;

/**盘中推送数据
 *
 */
public class MonitorData implements PackBase {
	public short m_nLen;//共多少个字段
	public MonitorPonit[] orderFields = null;
	
	@Override
	public void unpack(byte[] src, int start, Object object) {
		try{
			// A null buffer only logs, leaving orderFields from any earlier call.
			if (src == null) {
				System.out.println("data is null");
				return;
			}
			int nStartPos = start;
			m_nLen = BytesTools.bytesToShort(src, nStartPos);
			nStartPos += 2;
			orderFields = new MonitorPonit[m_nLen];
			for (int i = 0; i < orderFields.length; i++) {
				byte market = BytesTools.readByte(src, nStartPos);
				nStartPos += 1;
				byte state = BytesTools.readByte(src, nStartPos);
				nStartPos += 1;
				long startTime = BytesTools.bytesToLong(src, nStartPos);
				nStartPos += 8;
				long marketTime = BytesTools.bytesToLong(src, nStartPos);
				nStartPos += 8;
				orderFields[i] = new MonitorPonit(market, state, startTime, marketTime);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the array itself, null until unpack allocates it.
	 */
	public MonitorPonit[] getPoints() {
		return orderFields;
	}
	
	
	@Override
	public int size() {
		return pack.length;
	}
	
}
