/*
 * Fixed-size cache that fills slots in order, then evicts with a second-chance sweep that spares,
 * once, any slot read or rewritten since the sweep last passed it; both public methods lock the
 * cache.
 */
package com.alibaba.layermanager.cache.fifo;

/**
 * 先进先出缓存
 *
 */
public final class CacheFIFO extends AbstractCache {
	private int current = 0;
	/**
	 * Field initializers run after the super constructor, so cacheArray already has its length
	 * here.
	 */
	private boolean[] tryAgain = new boolean[cacheArray.length];

	@Override
	public final synchronized void addElement(Object key, Object value) {
		Object obj = _table.get(key);
		int i;
		if (obj != null) {
			CacheEntry entry = (CacheEntry) obj;
			entry.value = value;
			entry.key = key;
			tryAgain[entry.index] = true;
		} else {
			if (!isFull()) {
				i = _numEntries;
				_numEntries++;
			} else {
				i = current;
				// Example, capacity 3 holding A, B, C in slots 0 to 2 with current 0: after
				// reading A, adding D clears slot 0's flag, evicts B from slot 1 and sets current
				// to 2.
				while (this.tryAgain[i]) {
					this.tryAgain[i] = false;
					i++;
					if (i >= this.tryAgain.length) {
						i = 0;
					}
				}
				current = i+1;
				if (current >= this.cacheArray.length) {
					current = 0;
				}

				_table.remove(cacheArray[i].key);
			}
			cacheArray[i].value = value;
			cacheArray[i].key = key;
			_table.put(key, cacheArray[i]);
		}
	}

	@Override
	public synchronized Object getElement(Object key) {
		Object obj = null;
		if ((obj = _table.get(key)) != null) {
			CacheEntry entry = (CacheEntry) obj;
			tryAgain[entry.index] = true;
			obj = entry.value;
		}

		return obj;
	}

	public CacheFIFO(int Capacity) {
		super(Capacity);
	}

	public CacheFIFO() {
		this(DEFAULT_CAPACITY);
	}
}
