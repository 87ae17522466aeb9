/*
 * Decodes order amount statistics for one security: an identity header followed by eight 8-byte
 * amounts, bid then ask, each split into little, middle, big and bigger orders. Unlike the other
 * packets, only pack type 1 reads a CodeInfo header. Every other type reads a 6-byte code as UTF-8
 * plus a market byte instead.
 */
package dataStructure;

import java.io.UnsupportedEncodingException;

import util.BytesTools;

public class L2TransStatData implements PackBase {
	public byte market;
	public CodeInfo m_CodeInfo = new CodeInfo();
	public long bidLittleVol;// 买-小单买入订单金额
	public long bidMiddleVol;// 买-中单买入订单金额
	public long bidBigVol;// 买-大单买入订单金额
	public long bidBiggerVol;// 买―特大单买入订单金额
	public long askLittleVol;// 卖-小单卖出订单金额
	public long askMiddleVol;// 卖-中单卖出订单金额
	public long askBigVol;// 卖-大单卖出订单金额
	public long askBiggerVol;// 卖-特大单卖出订单金额
	private int curPos;
	byte m_nPackType;
	public String code;
	@Override
	public int size() {
		return pack.length;
	}

	@Override
	public void unpack(byte[] src, int start, Object object) {
		curPos=start;
		if(m_nPackType==1){
			m_CodeInfo.unpack(src, curPos, null);
			curPos+=m_CodeInfo.LEN;
		}else{
			byte[] tempCode= new byte[6];
			tempCode = BytesTools.subBytes(src, curPos, tempCode.length);
			try {
				// UTF-8 is a charset every Java platform must support, so this catch is not
				// expected to run.
				code = new String(tempCode,"UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			curPos+=6;
			market=BytesTools.readByte(src, curPos);
			curPos+=1;
		}
		// The eight amounts take 64 bytes.
		bidLittleVol=BytesTools.bytesToLong(src, curPos);
		curPos+=8;
		bidMiddleVol=BytesTools.bytesToLong(src, curPos);
		curPos+=8;
		bidBigVol=BytesTools.bytesToLong(src, curPos);
		curPos+=8;
		bidBiggerVol=BytesTools.bytesToLong(src, curPos);
		curPos+=8;
		askLittleVol=BytesTools.bytesToLong(src, curPos);
		curPos+=8;
		askMiddleVol=BytesTools.bytesToLong(src, curPos);
		curPos+=8;
		askBigVol=BytesTools.bytesToLong(src, curPos);
		curPos+=8;
		askBiggerVol=BytesTools.bytesToLong(src, curPos);
		curPos+=8;
	}
	
	public L2TransStatData() {
	}
	
	public void setPackType(byte pType){
		m_nPackType=pType;
	}

}
