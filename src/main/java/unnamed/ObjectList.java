package unnamed;

public final class ObjectList {
	
	public byte[] data;
	public int size;
	public int growth;
	
	public boolean remove(Object paramObject) {
		if (paramObject == null) {
			throw new IllegalArgumentException("crlArrayList cannot contain null.");
		}
		
		int i = 0;
		boolean bool = false;
		for (i = 0; i < this.size; i++) {
			if (!(this.elements[i].equals(paramObject))) {
				continue;
			}
			bool = true;
			break;
		}
		
		if (bool == false) {
			return false;
		}
		
		for (int j = i + 1; j < this.size; j++) {
			this.elements[(j - 1)] = this.elements[j];
		}
		
		this.size -= 1;
		return true;
	}

	
	public void add(Object paramObject) {
		if (paramObject == null) {
			throw new IllegalArgumentException("crlArrayList cannot contain null.");
		}
		if (this.size >= this.elements.length) {
			int i = this.elements.length;
			int j = i + this.growth;
			if (i == j) {
				++j;
			}
			Object[] arrayOfObject = new Object[j];
			System.arraycopy(this.elements, 0, arrayOfObject, 0, this.size);
			this.elements = arrayOfObject;
		}
		this.elements[this.size] = paramObject;
		this.size += 1;
	}

	
	
	/** Backing array of the list. */
	private Object[] elements;
	
	public Object get(int paramInt) {
		if ((paramInt < 0) || (paramInt >= this.size)) {
			throw new IndexOutOfBoundsException(
					new StringBuffer().append("the index [").append(paramInt)
							.append("] is not valid for this list with the size [")
							.append(this.size).append("].").toString());
		}

		return this.elements[paramInt];
	}

	
	public void clear() {
		for (int i = 0; i < this.size; ++i) {
			this.elements[i] = null;
		}
		this.size = 0;
	}

	

	public ObjectList(boolean paramBoolean) {
		this(32,32);
	}

	
	public ObjectList() {
	}
	
	public ObjectList(int paramInt1, int paramInt2) {
		this.elements = new Object[paramInt1];
		this.growth = paramInt2;
	}
	
	public final void setData(byte[] data, int size, int growth)
	{		
		this.data = data;
		this.size = size;
		this.growth = growth;
	}

}
