// Stand-in for Alibaba layermanager's ILMLoader (missing from the repo): loads a layer
// configuration into a data source.
package com.alibaba.layermanager.load;

import android.net.Uri;

import com.alibaba.layermanager.exception.LMLayerConfigException;
import com.alibaba.layermanager.load.datasource.ILMDataSource;

import java.io.InputStream;

public interface ILMLoader {
    void load(Uri layerSource) throws LMLayerConfigException;

    void load(InputStream inputStream);

    ILMDataSource<?> getDataSource();
}
