/*
 * A growable array of objects whose backing array and count are both public. Elements live in
 * data[0..size-1]. Inserts and removals shift the tail with System.arraycopy, and grow enlarges
 * the array when an append or insert would overflow it.
 */
package meldalix.control.newlistctrl;

public final class MyVector{
	public Object data[];
	public int size;
	public MyVector(int initialCapacity) {
		// A non-positive capacity falls back to 10 slots.
		data = new Object[(initialCapacity>0)?(initialCapacity):10];
		size = 0;
    }
	public MyVector(MyVector tinyvector) {
		size = tinyvector.size;
		data = new Object[tinyvector.data.length];
		System.arraycopy(tinyvector.data, 0, data, 0, data.length);
	}


	public final int indexOf(Object obj,int startIndex) {
		if(obj==null)return -1;
		for (int i=startIndex;i<size;i++) 
			if (obj.equals(data[i])) //判断相等
				return i;
		return -1;
	}
	/**
	 * Searches backward from startIndex down to 0. A startIndex at or past size returns -1 at
	 * once.
	 */
	public final int lastIndexOf(Object obj,int startIndex) {
		if(startIndex>=size)return -1;
		for (int i=startIndex;i>=0;i--) 
			if (obj.equals(data[i])) //判断相等
				return i;
		return -1;
	}
	public final int removeElementAt(int indexnum)
	{
		if (indexnum >= size||indexnum<0)return -1;
		// j counts the elements after the removed slot. For example, size 5 and index 1 give j=3,
		// which moves data[2..4] down into data[1..3].
		int j = size - indexnum - 1;
		if (j > 0)
			System.arraycopy(data, indexnum + 1, data, indexnum, j);
        size--;
        data[size] = null;
        return 0;
	}	
	public final int insertElementAt(Object obj, int indexnum)
	{
		int i=size+1;
		// indexnum may equal size, in which case the element is appended.
		if(indexnum>=i)return -1;
		if (i > data.length)
		   grow(i);
		System.arraycopy(data, indexnum, data, indexnum+1, size-indexnum);
		data[indexnum]=obj;
		size++;
		return 0;
	}
	public final void addElement(Object obj)
	{
		int i=size+1;
		if (i > data.length)
			   grow(i);
		data[size++]=obj;
	}
	public final void updateElement(int index,Object obj)
	{
		if(index>=0&&index<data.length)
			data[index]=obj;
	}
	private void grow(int i)
	{
		int j = data.length;
		Object aobj[] = data;
		// Capacity doubles, or becomes i if doubling is not enough. Only the first size entries
		// are copied across.
		int k = j * 2;
		if (k < i)
			k = i;
		data = new Object[k];
		System.arraycopy(aobj, 0, data, 0, size);
	}
}
