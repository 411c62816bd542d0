package com.alibaba.layermanager.cache.fifo;

import com.alibaba.layermanager.cache.ICache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 缓存抽象类
 *
 */
abstract class AbstractCache implements ICache, Serializable {
	/**
	 * Maps each key to its CacheEntry slot in cacheArray, so an entry is found without scanning
	 * the array.
	 */
	HashMap<Object, Object> _table;
	CacheEntry[] cacheArray;
	/**
	 * Count of slots in use; slots fill in index order until this reaches capacity, after which
	 * slots are reused.
	 */
	int _numEntries = 0;

	/**
	 * 默认缓存大小
	 */
	protected static final int DEFAULT_CAPACITY = 50;

	/**
	 * 获取缓存大小
	 * 
	 * @return 缓存大小
	 */
	public final int capacity() {
		return cacheArray.length;
	}

	/**
	 * 判断是否满
	 * 
	 * @return {@code true} 满了
	 * @return {@code false} 没满
	 */
	public final boolean isFull() {
		return _numEntries >= cacheArray.length;
	}

	/**
	 * 获取缓存的key
	 * 
	 * @return 缓存key集合
	 */
	public final Iterator keys() {
		return _table.keySet().iterator();
	}

	/**
	 * 获取缓存大小
	 * 
	 * @return 缓存大小
	 */
	public final int size() {
		return _numEntries;
	}

	/**
	 * 抽象方法加入缓存
	 * 
	 * @param key
	 *            缓存key
	 * @param value
	 *            缓存value
	 */
	public abstract void addElement(Object key, Object value);

	/**
	 * 抽象方法从缓存中获取数据
	 * 
	 * @param key
	 *            缓存key
	 * @return 匹配到的缓存
	 */
	public abstract Object getElement(Object key);

	/**
	 * 构造方法
	 * 
	 * @param Capacity
	 *            缓存空间大小
	 */
	AbstractCache(int Capacity) {
		// Every slot is created up front, so cacheArray never holds null and an entry's index
		// always equals its array position.
		_table = new HashMap(Capacity);
		cacheArray = new CacheEntry[Capacity];
		// Counts down from Capacity-1 to 0; a capacity of 0 leaves an empty array, and isFull is
		// then always true.
		for (; --Capacity >= 0;)
			cacheArray[Capacity] = new CacheEntry(Capacity);
	}
}
