/*
 * Adds partial rebinding to the multi-item quick adapter. An empty payload list runs the normal
 * full bind. A non-empty one calls the payload overload of convert with the row's item, so a
 * subclass can update only the changed views.
 */
package com.melrevo.qingquvideo.util.adapter;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 为了让 BaseMultiItemQuickAdapter 支持局部刷新的适配器
 */
public abstract class BaseMultiItemExpandAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseMultiItemQuickAdapter<T, K> {

    public BaseMultiItemExpandAdapter(List<T> data) {
        super(data);
    }

    @Override
    public void onBindViewHolder(K holder, int position, List<Object> payloads) {
        if(payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Layout position counts header rows, so with one header, layout position 3 reads
            // mData index 2.
            convert(holder,mData.get(holder.getLayoutPosition()-getHeaderLayoutCount()), position, payloads);
        }
    }

    protected void convert(K helper, T item, int postion, List<Object> payloads) {}

    @Override
    public RecyclerView getRecyclerView() {
        return super.getRecyclerView();
    }
}
