/*
 * Parses one packet of trade-detail points from a byte buffer into m_DetailedPoints. It reads a
 * header, then hands each point to DetailedPoints, whose end offset becomes the start of the next
 * point, because points vary in length. setPackType and setIsIOrderFields must be called before
 * unpack, since both choose the layout it expects. With pack type 2 the header skips code info and
 * the previous close, and an existing array acts as a fixed-length window where new points push
 * out the oldest.
 */
package dataStructure;

import util.BytesTools;

public class DetailedData implements PackBase {
    public short tempCount;// 本包点的个数
    public int m_nTotalSize;// 总的个数
    public short m_nCount;// 当前的个数
    public DetailedPoints[] m_DetailedPoints;// 一系列个体的成交细节
    private int nStartPos = 0;
    public CodeInfo m_codeInfo = new CodeInfo();
    public int m_nPreCls;// 昨收盘价
    private boolean isLevel2 = false;//是否为level2
    private boolean isOrderFields = false;//是否按字段顺序解析
    byte  m_nPackType;              // 包
    public void setIsIOrderFields(boolean isOrderFields){
    	this.isOrderFields=isOrderFields;
    }
    public DetailedData(boolean isLevel2) {
		this.isLevel2 = isLevel2;

	}

    @Override
    public void unpack(byte[] bSrc, int start, Object object) {
        // m_nPackType defaults to 0, so without setPackType the 33-byte CodeInfo and the 4-byte
        // previous close are read before the counts.
        nStartPos = start;
        byte[] orderFields=null;
        //新增数据为省略pac的头
        if(m_nPackType!=2){
            m_codeInfo.unpack(bSrc, nStartPos, null);
            nStartPos += 33; // CodeInfo 的长度

            m_nPreCls = BytesTools.bytesToInt(bSrc, nStartPos);
            nStartPos += 4;
        }        

        // 点的个数
        m_nTotalSize = BytesTools.bytesToInt(bSrc, nStartPos);
        nStartPos += 4;

        // 当前包包含的点的个数
        m_nCount = BytesTools.bytesToShort(bSrc, nStartPos);
        // A negative count is clamped to 0, so no points are read from the buffer.
        if (m_nCount < 0) {
            m_nCount = 0;
        }
        tempCount=m_nCount;
        nStartPos += 2;     
		if (isOrderFields) {
			// Field-list header: one unsigned length byte (0 to 255), followed by that many
			// field-ID bytes. The same list is applied to every point in the packet.
			int length = bSrc[nStartPos] & 0xFF;
			nStartPos++;
			orderFields = new byte[length];
			for(int i=0;i<orderFields.length;i++){
				orderFields[i]=bSrc[nStartPos];
				nStartPos++;
			}

		}
        if(m_nPackType==2)
        {
            // Keeps the array length and drops the oldest entries. With length 10 and a count of
            // 3, tempStartP is 7: old entries 3..9 move to 0..6, the new points fill 7..9, and the
            // result is copied back into the same array.
            if(m_nCount>0 && m_DetailedPoints != null && m_nCount <= m_DetailedPoints.length)
            {

          		int tempStartP = m_DetailedPoints.length - m_nCount;
        		DetailedPoints[] tempDetailedPoints = new DetailedPoints[m_DetailedPoints.length];

        		System.arraycopy(m_DetailedPoints, m_nCount, tempDetailedPoints, 0,tempStartP);
                for(int i = 0; i < m_nCount; i++)
                {
                    tempDetailedPoints[i + tempStartP] = new DetailedPoints(isLevel2,isOrderFields);
                    tempDetailedPoints[i + tempStartP].unpack(bSrc, nStartPos,orderFields);
                    nStartPos =  tempDetailedPoints[i + tempStartP].getPos();
                }
                System.arraycopy(tempDetailedPoints, 0, m_DetailedPoints, 0,
                		tempDetailedPoints.length);
                m_nCount = tempCount;
            }
            else if(m_nCount>0)
            {
                // With no array, or with more points than it holds, the array is replaced by one
                // sized to this packet.
                m_DetailedPoints = new DetailedPoints[m_nCount];
                for ( int i = 0; i < m_nCount ; i++ ) {
                    m_DetailedPoints[i] = new DetailedPoints(isLevel2,isOrderFields);
                    m_DetailedPoints[i].unpack(bSrc, nStartPos,orderFields);
                    nStartPos = m_DetailedPoints[i].getPos();
                }
                m_nCount = tempCount;
            }
            else
            {
                // A count of 0 leaves the existing array untouched.
                m_nCount = tempCount;
            }
                
        }
        else
        {
            // Other pack types always allocate a fresh array, which is empty when the count is 0.
            m_DetailedPoints = new DetailedPoints[m_nCount];//成交细节列表
            for ( int i = 0; i < m_nCount ; i++ ) {
                m_DetailedPoints[i] = new DetailedPoints(isLevel2,isOrderFields);
                m_DetailedPoints[i].unpack(bSrc, nStartPos,orderFields);
                nStartPos = m_DetailedPoints[i].getPos();
            }
        }
        
    }

    public void setPackType(byte pType){
        m_nPackType=pType;
    }
    @Override
    public int size() {
        return pack.length;
    }

}
