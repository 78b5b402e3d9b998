/*
 * Base for a search result tab. The subclass supplies the adapter through createAdapter, which
 * runs while the fragment is constructed, so setSearchResultData and clearSearchResultData work
 * before any view exists. Each onCreateView makes a new vertical RecyclerView and binds the same
 * adapter to it.
 */
package com.melrevo.qingquvideo.ui.main.search.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrevo.qingquvideo.R;
import com.melrevo.qingquvideo.bean.SearchAllResultBean;

import java.util.ArrayList;

/** One tab of the search results; the adapter is made with the fragment, so results set before its view exists are kept. */
public abstract class BaseSearchResultFragment<T> extends Fragment {

    /**
     * Runs during construction, before subclass field initializers. A createAdapter override must
     * not read its own class's fields.
     */
    protected final BaseQuickAdapter<T, BaseViewHolder> adapter = createAdapter();

    protected abstract BaseQuickAdapter<T, BaseViewHolder> createAdapter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Binding comes first because the layout-id form of setEmptyView inflates into the
        // adapter's bound RecyclerView.
        adapter.bindToRecyclerView(list);
        adapter.setEmptyView(R.layout.layout_search_result_empty);
        return list;
    }

    public void setSearchResultData(SearchAllResultBean.Result<T> result, int count, String keyword) {
        // A null result or list gives an empty list. Otherwise the list is copied, so the adapter
        // holds its own list apart from the result's.
        adapter.setNewData(result == null || result.getList() == null ? new ArrayList<>() : new ArrayList<>(result.getList()));
    }

    public void clearSearchResultData() {
        adapter.setNewData(new ArrayList<>());
    }
}
