/*
 * Base holder for the paged adapters: it sets up its views once at construction and binds items
 * either fully or with partial payload updates.
 */
package com.belvofen.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {
    public BaseHolder(@NonNull View itemView) {
        super(itemView);
        // initView runs inside the super constructor, before subclass field initializers, so a
        // subclass field that has an initializer would overwrite whatever initView assigned to it.
        initView(itemView);
    }

    protected abstract void initView(View view);

    public abstract void bindView(RecyclerView.ViewHolder holder, T t, int pos);
    // notifyItemChanged事件，可部分局部刷新itemView
    public abstract boolean bindView(RecyclerView.ViewHolder holder, T t, int pos, List<Object> payloads);
}
