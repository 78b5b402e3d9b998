/*
 * Gives the single-layout quick adapter the same payload split: full bind without payloads, and
 * the four-argument convert when payloads are present. Subclasses pick a constructor by whether
 * they pass a layout id, a data list or both.
 */
package com.melrevo.qingquvideo.util.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 为了让 BaseQuickAdapter 支持局部刷新的适配器
 */
public abstract class BaseQuickExpandAdapter<T,K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseQuickExpandAdapter(@LayoutRes int layoutResId, @Nullable  List data) {
        super(layoutResId, data);
    }

    public BaseQuickExpandAdapter(@Nullable  List data) {
        super(data);
    }

    public BaseQuickExpandAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void onBindViewHolder(K holder, int position, List<Object> payloads) {
        if(payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            convert(holder,mData.get(holder.getLayoutPosition()-getHeaderLayoutCount()), position, payloads);
        }
    }

    /**
     * This is empty by default, so a notify carrying a payload leaves the row as it was unless a
     * subclass overrides it.
     */
    protected void convert(K helper, T item, int position, List<Object> payloads) {}
}
