/*
 * Wraps a layer configuration source, given as a Uri or an already open stream, in an
 * LMInputStreamSource that getDataSource hands back; each load replaces the previous source.
 */
package com.alibaba.layermanager.load;

import android.net.Uri;

import com.alibaba.layermanager.exception.LMLayerConfigException;
import com.alibaba.layermanager.load.datasource.LMInputStreamSource;

import java.io.InputStream;

public class LMLayerLoader implements ILMLoader{
    private LMInputStreamSource dataSource;

    @Override
    public void load(Uri layerSource) throws LMLayerConfigException {
        // Any failure while opening the Uri surfaces as LMLayerConfigException carrying only the
        // message.
        try{
            dataSource = new LMInputStreamSource(layerSource);
        }catch (Exception e){
            throw new LMLayerConfigException(e.getMessage());
        }
    }

    @Override
    public LMInputStreamSource getDataSource(){
        return dataSource;
    }

    @Override
    public void load(InputStream inputStream){
        dataSource = new LMInputStreamSource(inputStream);
    }
}
