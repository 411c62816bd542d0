/*
 * Base for layer parsers: load stores a data source and returns the parser for chaining, and
 * getParsedPlugins runs the subclass parse and caches the result. The data source is released
 * after every parse attempt, whether it succeeded or not.
 */
package com.alibaba.layermanager.parser;

import com.alibaba.layermanager.bean.LMLayerInfo;
import com.alibaba.layermanager.exception.LMLayerConfigException;
import com.alibaba.layermanager.load.datasource.ILMDataSource;
import com.alibaba.layermanager.utils.LMUtilLog;

import java.util.ArrayList;
import java.util.List;

public abstract class LMBaseLayerParser {
    protected List<LMLayerInfo> plugins = new ArrayList<LMLayerInfo>();
    protected ILMDataSource<?> mDataSource;

    public List<LMLayerInfo> getParsedPlugins() {
        try{
            // Only a non-empty list counts as cached; an empty one triggers a fresh parse.
            if(null != plugins && plugins.size() > 0){
                return plugins;
            }
            LMUtilLog.debugLog(LMBaseLayerParser.class,  "Begin parse()...");
            plugins = parse(); //解析数据并得到配置好的层
            LMUtilLog.debugLog(LMBaseLayerParser.class,  "Finish parse()...");
        }catch (LMLayerConfigException e){
            e.printStackTrace();
        }finally {
            // Runs even when parse throws; mDataSource ends null, so load must be called again
            // before another parse can read data.
            releaseDataSource();
        }
        return plugins;
    }

    protected abstract List<LMLayerInfo> parse() throws LMLayerConfigException;

    public LMBaseLayerParser load(ILMDataSource<?> dataSource ){
        mDataSource = dataSource;
        return this;
    }

    public void release(){
        releaseDataSource();
    }

    protected void releaseDataSource(){
        LMUtilLog.debugLog(LMBaseLayerParser.class,  "Release datasource.");
        if(null != mDataSource){
            mDataSource.release();
        }
        mDataSource = null;
    }
}
