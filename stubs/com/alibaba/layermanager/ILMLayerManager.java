package com.alibaba.layermanager;

import android.content.Context;

/** Stand-in for the Alibaba layer manager: gives the container of a layer by its id. */
public interface ILMLayerManager<T> {
    T getLayerById(String layerId, Context context);
}
