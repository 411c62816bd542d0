// Stand-in for Alibaba layermanager's ICache (missing from the repo): a keyed cache.
package com.alibaba.layermanager.cache;

public interface ICache {
    void addElement(Object key, Object value);

    Object getElement(Object key);
}
