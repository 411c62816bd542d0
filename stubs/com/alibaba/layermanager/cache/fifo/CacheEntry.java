// Stand-in for Alibaba layermanager's CacheEntry (missing from the repo): one slot of the FIFO
// cache, with its fixed index.
package com.alibaba.layermanager.cache.fifo;

class CacheEntry {
    final int index;
    Object key;
    Object value;

    CacheEntry(int index) {
        this.index = index;
    }
}
