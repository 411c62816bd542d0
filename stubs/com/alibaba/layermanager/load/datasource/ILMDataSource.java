// Stand-in for Alibaba layermanager's ILMDataSource (missing from the repo): where a layer
// configuration is read from.
package com.alibaba.layermanager.load.datasource;

public interface ILMDataSource<T> {
    T data();

    void release();
}
