// Stand-in for BaseRecyclerViewAdapterHelper's 2.x API (com.chad.library.adapter.base), called members only.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
