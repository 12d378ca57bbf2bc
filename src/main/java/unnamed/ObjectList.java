/*
 * A growable list of objects that rejects null, plus a byte-array view reached through setData.
 * add doubles nothing: it grows capacity by the fixed growth step. remove finds the first equal
 * element and shifts later ones down, so order is kept. setData reuses size and growth as the
 * slice's offset and length, so that mode must not be mixed with add, get or remove.
 */
package unnamed;

public final class ObjectList {
	
	public byte[] data;
	public int size;
	public int growth;
	
	public boolean remove(Object element) {
		if (element == null) {
			throw new IllegalArgumentException("crlArrayList cannot contain null.");
		}
		
		int i = 0;
		boolean found = false;
		for (i = 0; i < this.size; i++) {
			// Matching uses equals on each stored element, and only the first match is removed.
			if (!(this.elements[i].equals(element))) {
				continue;
			}
			found = true;
			break;
		}
		
		if (found == false) {
			return false;
		}
		
		for (int j = i + 1; j < this.size; j++) {
			this.elements[(j - 1)] = this.elements[j];
		}
		
		this.size -= 1;
		return true;
	}

	
	public void add(Object element) {
		if (element == null) {
			throw new IllegalArgumentException("crlArrayList cannot contain null.");
		}
		if (this.size >= this.elements.length) {
			int capacity = this.elements.length;
			int newCapacity = capacity + this.growth;
			// A growth of zero would never add room, so capacity then grows by one; with capacity
			// 8 and growth 8 the array becomes 16.
			if (capacity == newCapacity) {
				++newCapacity;
			}
			Object[] grown = new Object[newCapacity];
			System.arraycopy(this.elements, 0, grown, 0, this.size);
			this.elements = grown;
		}
		this.elements[this.size] = element;
		this.size += 1;
	}

	
	
	/** Backing array of the list. */
	private Object[] elements;
	
	public Object get(int index) {
		// Bounds are checked against size, not capacity, so unused slots can't be read.
		if ((index < 0) || (index >= this.size)) {
			throw new IndexOutOfBoundsException(
					new StringBuffer().append("the index [").append(index)
							.append("] is not valid for this list with the size [")
							.append(this.size).append("].").toString());
		}

		return this.elements[index];
	}

	
	public void clear() {
		for (int i = 0; i < this.size; ++i) {
			// Slots are nulled to drop references, and capacity is kept.
			this.elements[i] = null;
		}
		this.size = 0;
	}

	

	public ObjectList(boolean unused) {
		this(32,32);
	}

	
	/**
	 * This constructor leaves the backing array null, so only setData is usable on it.
	 */
	public ObjectList() {
	}
	
	public ObjectList(int capacity, int growth) {
		this.elements = new Object[capacity];
		this.growth = growth;
	}
	
	public final void setData(byte[] data, int offset, int length)
	{		
		this.data = data;
		this.size = offset;
		this.growth = length;
	}

}
